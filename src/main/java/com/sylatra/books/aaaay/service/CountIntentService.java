package com.sylatra.books.aaaay.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

import com.sylatra.books.aaaay.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Splits the raw book files into screen pages and stores each one as file, 1-based start character
 * and length in pages_table, plus one chapter row per file. IntentService runs this on a single
 * worker thread, one intent at a time.
 */
public class CountIntentService extends IntentService   {

    private static final String TAG = "myLogs";
    static final int myID = 1961;// id нотификации
    final String NOTIFICATION_CHANNEL_ID = "com.sylatra.books";// дополнительно для нотификации API 26+
    final String CHANNEL_NAME = "Book Background Service";// дополнительно для нотификации API 26+
    Paint paint = null; //измеритель ширины

    public CountIntentService() {
// Used to name the worker thread, important only for debugging.
        super("pagecounter");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent notificationIntent1 = new Intent();
        Notification notification;
        // пишем нотификации
        PendingIntent pendingIntent1 = PendingIntent.getActivity(this, 0, notificationIntent1, 0);
        //от Oreo надо другие коды
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification must belong to a channel, so the channel is created
            // before the notification is built. startForeground keeps the process alive while
            // counting runs.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_NONE);

// Configure the notification channel.
            mChannel.setLightColor(Color.BLUE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);

            notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentIntent(pendingIntent1)
                    .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.book_count_process)).build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(myID, notification);
        }
        else{//а здесь для младших версий андроида
            notification = new Notification.Builder(this)
                    .setContentIntent(pendingIntent1)
                    .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getResources().getString(R.string.book_count_process)).build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(myID, notification);
        }

// разбиваем по строкам, заносим фрагмент данных в БД

        Constants.countPages = true; // поднимаем флаг о том, что работаем с данными
        BookDB bookDB = new BookDB(this);
        int newLineEnd; // указатель на \n
        int tailLength; // длина строки
        int textLength; // длина еще не разобранного текста
        int firstCharPage; // указатель на след стартовый символ
        int pageLength; // счетчик длины страницы
        int lineWidth; // счетчик ширины строки
        int lineLength = 0; // длина строки
        int wordEnd; // конец очередного слова в строке
        int lineNumber; // номер строки на странице
        String word; // очередное слово

        SQLiteDatabase db = bookDB.getWritableDatabase();

        // Every run starts from empty tables, with _id starting at 1.
        bookDB.onTruncate(db); // очистить содержимое таблицы в БД
        // Text is measured with pixelSizeFont against screenWidth, so both must match the reader's
        // rendering or pages will not fit the screen.
        paint = new Paint(); // задать
        paint.setTextSize(Constants.pixelSizeFont); // размер шрифта

        // Both containers are reused; every insert puts all their columns again, so no value leaks
        // in from the previous row.
        ContentValues cv = new ContentValues();// контейнер для записи в БД страницы
        ContentValues cv1 = new ContentValues();// контейнер для записи в БД главы

        String text ="";// Содержимое файлов в raw
        String fileLine = ""; // очередная прочитанная строка файла
        String line = ""; // анализируемая строка

        int j = 0; // номер файла

        String str;
        // At the end of each file, text is empty and lineLength is 0 because the loop below
        // consumes every line, so nothing carries over into the next file.
        for (j= 0; j< Constants.meter; j++) {

//выделить содержимое файла в строку для анализа

            str= Constants.Files[j]; // имя файла в raw
            String strTitle = Constants.TitleChapter[j]; // имя заголовка

            // getIdentifier returns 0 for an unknown name and openRawResource then throws, so
            // every name in Files must exist in res/raw.
            InputStream inputStream =getResources().openRawResource(getResources().getIdentifier("raw/"+str, "raw", getPackageName()));

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                while ((fileLine = reader.readLine()) != null) {
                    // Every line gets a trailing "\n", including the last one, so each line taken
                    // below ends in "\n" and the indexOf for it never returns -1.
                    text += fileLine + "\n";
                }
            } catch (IOException e) {
                // ошибка чтения - разбираем то, что успели прочитать
            } finally {
                try {
                    reader.close();
                } catch (IOException e1) {
                    // ошибка закрытия не важна
                }
            }

// нужно записать количество строк в файле и количество страниц для пункта меню
            Constants.numPages++;

// и еще заголовок главы для хранения

            cv1.put(BookDB.NAME_CHAPTER,strTitle); // заголовок главы
            // numPages always equals the number of page rows inserted so far. The increment just
            // above counts this file's last page, which is inserted after the loop with no
            // increment of its own. So this value is the _id the file's first page will get,
            // provided numPages started at 0.
            cv1.put(BookDB.START_PAGE,Constants.numPages); // с какой страницы в БД
            db.insert(BookDB.CONTENTS_TABLE, null, cv1);

// вычислить количество страниц, занести в БД с указанием количества символов для подсчета позиции начала страницы

            textLength = text.length();
            // Offsets are 1-based: the first page of a file starts at character 1.
            firstCharPage = 1;
            pageLength = 0;
            lineWidth = 0;
            lineNumber = 0; // номер строки для вычисления количества
            // Each pass takes exactly one source line, through its "\n", and lays it out. The
            // inner loop stops only when that line is used up.
            while (textLength != 0) {
// вычленяем строки и их длины

                if (lineLength == 0) {
                    // For example, text "ab cd\nef\n" yields line "ab cd\n" (6 chars) and leaves
                    // "ef\n".
                    newLineEnd = text.indexOf("\n", 0) + 1;
                    line = text.substring(0, newLineEnd);
                    lineLength = line.length();

                    text = text.substring(lineLength, textLength);
                    textLength = text.length();
                }

// Вычисляем количество строк в файле для страниц
                while (lineNumber <= Constants.maxLineCount && lineLength > 0) {
// от пробела выделяем слово или небуквенное включение
                    wordEnd = line.indexOf(" ", 0) + 1;
                    // With no space left, the last word runs through the "\n", so the newline is
                    // counted into pageLength.
                    if (wordEnd == 0) {
                        wordEnd = line.indexOf("\n", 0) + 1;
                    }
                    word = line.substring(0, wordEnd);// выделено очередное слово или небуквенное включение
//строка является картинкой

                    if (word.equals("<img> ")) {// картинка - обработка особая
                        //обрабатываем строку с текстом до <img>
                        cv.put(BookDB.NUMBER_PART, j); //номер части(файла-листинг папки raw)
                        // An image word first writes the text gathered so far as a type-0 page,
                        // even when pageLength is 0. The image is then written as its own type-1
                        // page.
                        cv.put(BookDB.FILENAME_PART, str); // имя файла
                        cv.put(BookDB.FIRST_CHAR_PAGE, firstCharPage);//номер стартового символа
                        cv.put(BookDB.LEN_PAGE,pageLength); // длина страницы в символах
                        cv.put(BookDB.LINK_IMG,"null"); // картинки нет
                        cv.put(BookDB.TYPE_PAGE,0); // тип страницы
                        db.insert(BookDB.PAGES_TABLE, null, cv); // вставляем запись и получаем ее ID
                        Constants.numPages++;

//обрабатываем строку с картинкой (1)
                        int l=word.length();
                        String restImg = line.substring(l, lineLength);
                        int linkEnd;
                        // The link is everything before the next '<'. If the line has no '<',
                        // indexOf gives -1 and substring throws.
                        linkEnd = restImg.indexOf("<",0);// Следущий символ после заканчивающей метки <img>
                        String strTextImg = restImg.substring(0,linkEnd);// адрес страницы с картинкой
                        int lenImg=strTextImg.length();
                        String restLine = restImg.substring(lenImg, restImg.length()); // остаток строки после адреса картинки

                        newLineEnd = restLine.indexOf("\n", 0) + 1;
                        tailLength = restLine.substring(0, newLineEnd).length();
                        // What follows the image line's "\n" is normally empty, since each line
                        // holds only one "\n".
                        line = restLine.substring(tailLength, restLine.length()); // выделение анализируемой строки для дальнейшего анализа
                        lineLength = line.length();

                        cv.put(BookDB.NUMBER_PART, j); //номер части(файла-листинг папки raw)
                        cv.put(BookDB.FILENAME_PART, str); // имя файла
                        cv.put(BookDB.FIRST_CHAR_PAGE, 0);//номер стартового символа
                        cv.put(BookDB.LEN_PAGE, 0); // длина страницы в символах
                        cv.put(BookDB.LINK_IMG,strTextImg); // адрес страницы с картинкой
                        cv.put(BookDB.TYPE_PAGE, 1); // тип страницы - картинка
                        db.insert(BookDB.PAGES_TABLE, null, cv); // вставляем запись
                        Constants.numPages++;
                        // Skips both the text page and the whole image line. For example, "<img>
                        // pic1<x>\n" gives l=6, lenImg=4 and tailLength=4: 14 characters, the full
                        // line.
                        firstCharPage=firstCharPage+pageLength+l+lenImg+tailLength;
                        pageLength=0;
                        lineNumber = 0;
                        lineWidth=0;
                    }
                    else{// если это обычное слово или знак перевода строки
                        int cut;
                        int wordLength = word.length();// получаем длину слова (мы уже поняли что не картинка)

                        // ceil rounds the width up. A word at least as wide as the screen is cut
                        // so that one piece fits.
                        int wordWidth = (int) Math.ceil(paint.measureText(word));// если в слове слишком много символов - обрезка
                        if(wordWidth>=Constants.screenWidth){
                            float charWidth = (float) wordWidth/wordLength; // длина 1 ого символа
                            // For example, a 30-character word measuring 600 px on a 400 px screen
                            // gives charWidth 20 and maxChars 19. The first try keeps 18
                            // characters, and each pass drops one more until it fits. The cut-off
                            // rest stays in line and becomes the next word.
                            int maxChars = (int) Math.floor(Constants.screenWidth/charWidth)-1; //долустимое количество символов
                            cut=1;
                            do {  //уменьшаем слово на максимально допустимую ширину
                                word = word.substring(0, maxChars-cut);
                                wordLength = word.length();
                                wordWidth = (int) Math.ceil(paint.measureText(word));
                                cut++;
                            } while (wordWidth >= Constants.screenWidth);// мы таки подогнали слово по ширине экрана
                        }
                        lineWidth = lineWidth + wordWidth;//подсчитываем длину строки
                        // lineWidth already includes this word. The strict < sends a word that
                        // ends exactly at the screen edge to the next line.
                        if(lineWidth < Constants.screenWidth) {// строка короче ширины экрана
                            // A word is consumed only here. In the else branch the same word is
                            // measured again on the next line or page.
                            line = line.substring(wordLength, lineLength);//режем анализируемую строку
                            lineLength=line.length();
                            pageLength = pageLength + wordLength;//считаем записываемые символы для страницы
                        }
                        else{ // первое слово, которого в строке в не хватает

                            // Overflowing the last line closes the page, and the word that did not
                            // fit opens the next page.
                            if (lineNumber == Constants.maxLineCount) { // страница заполнилась - запись в БД
                                cv.put(BookDB.NUMBER_PART, j); //номер части(файла-листинг папки raw)
                                cv.put(BookDB.FILENAME_PART, str); // имя файла
                                cv.put(BookDB.FIRST_CHAR_PAGE, firstCharPage);//номер стартового символа
                                cv.put(BookDB.LEN_PAGE, pageLength); // длина страницы в символах
                                cv.put(BookDB.LINK_IMG, "null");// ссылка на картинку
                                cv.put(BookDB.TYPE_PAGE, 0);//тип страницы
                                db.insert(BookDB.PAGES_TABLE, null, cv); // вставляем запись и получаем ее ID
                                Constants.numPages++;
                                firstCharPage = firstCharPage + pageLength;// запомнили следующую стартовую позицию для чтения символа в файле
                                pageLength = 0; // обнуляем символы читаемой страницы
                                lineNumber = 0;  // Обнуляем количество строк
                                lineWidth = 0;// обнуляем текущуюю ширину строки
                            }
                            else{// страница не заполнилась - слово переносится на следующую строку
                                lineNumber++;
                                // This also drops the wordWidth just added, since the word is
                                // measured again on the new line.
                                lineWidth = 0;
                            }
                        }
                    }
                }
                // When a source line ends on the last screen line, the page is closed here.
                // Otherwise its "\n" moves layout to the next screen line.
                if (lineNumber==Constants.maxLineCount) {// количество строк в случае картинки или рестарта от переноса строки
                    cv.put(BookDB.NUMBER_PART, j); //номер части(файла-листинг папки raw)
                    cv.put(BookDB.FILENAME_PART, str); // имя файла
                    cv.put(BookDB.FIRST_CHAR_PAGE, firstCharPage);//номер стартового символа
                    cv.put(BookDB.LEN_PAGE, pageLength); // длина страницы в символах
                    cv.put(BookDB.LINK_IMG, "null");// ссылка на картинку
                    cv.put(BookDB.TYPE_PAGE, 0);//тип страницы
                    db.insert(BookDB.PAGES_TABLE, null, cv); // вставляем запись и получаем ее ID
                    Constants.numPages++;
                    firstCharPage = firstCharPage + pageLength;// запомнили следующую стартовую позицию для чтения символа в файле
                    pageLength = 0; // обнуляем символы читаемой страницы
                    lineNumber = 0;  // Обнуляем количество строк
                }
                else{
                    if (lineLength==0) {lineNumber++;}
                }
                lineWidth = 0;// обнуляем текущуюю ширину строки для переноса слова
            }

// Выход из цикла - записываем последнюю страницу главы
            cv.put(BookDB.NUMBER_PART, j); //номер части
            cv.put(BookDB.FILENAME_PART, str); // имя файла
            cv.put(BookDB.FIRST_CHAR_PAGE, firstCharPage);//номер стартового символа
            cv.put(BookDB.LEN_PAGE, pageLength); // длина страницы в символах
            cv.put(BookDB.LINK_IMG, "null");// ссылка на картинку
            cv.put(BookDB.TYPE_PAGE, 0);//тип страницы
            // Written even when empty; an empty file gives one page with pageLength 0. Its
            // numPages increment happens at the start of the next file, or just before the
            // trailing row.
            db.insert(BookDB.PAGES_TABLE, null, cv); // вставляем запись и получаем ее ID

// добавить страницы глав + ссылка на чать книги

            if (j==0){
                // Only the first file gets a type-2 title page with an ad, and the second gets no
                // extra page. Files from the third on get a type-0 ad page of length 0.
                Constants.numPages++;
// это вставляем страницу для первой главы c рекламой
                cv.put(BookDB.NUMBER_PART, j); //номер части
                cv.put(BookDB.FILENAME_PART, str); // имя файла
                cv.put(BookDB.FIRST_CHAR_PAGE, firstCharPage);//номер стартового символа
                cv.put(BookDB.LEN_PAGE, 0); // длина страницы в символах
                cv.put(BookDB.LINK_IMG,"null");
                cv.put(BookDB.TYPE_PAGE,2);// страница заголовка главы с рекламой
                db.insert(BookDB.PAGES_TABLE, null, cv); // вставляем запись и получаем ее ID
            }
            if (j >1) {
                Constants.numPages++;
// это вставляем страницу c рекламой
                cv.put(BookDB.NUMBER_PART, j); //номер части
                cv.put(BookDB.FILENAME_PART, str); // имя файла
                cv.put(BookDB.FIRST_CHAR_PAGE, firstCharPage);//номер стартового символа
                cv.put(BookDB.LEN_PAGE, 0); // длина страницы в символах
                cv.put(BookDB.LINK_IMG, "null");
                cv.put(BookDB.TYPE_PAGE, 0);// страница с рекламой
                db.insert(BookDB.PAGES_TABLE, null, cv); // вставляем запись и получаем ее ID
            }

            // subPart counts files from index 3. With subPartConst 3, extra ad pages follow files
            // 5, 8, 11 and so on.
            if (j >2) {
                Constants.subPart++;
                if (Constants.subPart == Constants.subPartConst){
                    Constants.subPart = 0;
// это вставляем страницу c рекламой
                    Constants.numPages++;
                    cv.put(BookDB.NUMBER_PART, j); //номер части
                    cv.put(BookDB.FILENAME_PART, str); // имя файла
                    cv.put(BookDB.FIRST_CHAR_PAGE, firstCharPage);//номер стартового символа
                    cv.put(BookDB.LEN_PAGE, 0); // длина страницы в символах
                    cv.put(BookDB.LINK_IMG, "null");
                    cv.put(BookDB.TYPE_PAGE, 0);// страница с рекламой
                    db.insert(BookDB.PAGES_TABLE, null, cv); // вставляем запись и получаем ее ID
                }}

            // Progress is broadcast only from the fourth file on.
            if (j >2){// главы с 3 (четвертой)
                Intent intent2 = new Intent();
                intent2.setAction(Constants.ACTION_COUNTINTENTSERVICE);
                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                intent2.putExtra(Constants.EXTRA_KEY_OUT, 1);//сообщаем, что очередная глава разбита
                sendBroadcast(intent2);}
        }

        // Trailing empty row after the last chapter. numPages counts it, so the stored page count
        // equals the number of rows.
        Constants.numPages++;
        cv.put(BookDB.NUMBER_PART, 0); //номер части
        cv.put(BookDB.FILENAME_PART, ""); // имя файла
        cv.put(BookDB.FIRST_CHAR_PAGE, 0);//номер стартового символа
        cv.put(BookDB.LEN_PAGE, 0); // длина страницы в символах
        cv.put(BookDB.LINK_IMG, "null");// ссылка на картинку
        cv.put(BookDB.TYPE_PAGE, 0);//тип страницы
        db.insert(BookDB.PAGES_TABLE, null, cv); // вставляем запись и получаем ее ID

// данные о книге в файл файл настроек, включая количество страниц

        db.close();

        SharedPreferences sPref;
        SharedPreferences.Editor ed;

        // apply() writes to disk asynchronously, but the new values are visible at once to readers
        // of the same preferences.
        sPref = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        ed = sPref.edit();
        // 1 marks the book as counted, so the split is not repeated at the next launch.
        ed.putInt(Constants.APP_PREFERENCES_INSTALLED, 1);//устанавливена, перечитали
        ed.putInt(Constants.APP_PREFERENCES_SIZEX, Constants.screenWidth);
        ed.putInt(Constants.APP_PREFERENCES_SIZEY,Constants.screenHeight);
        ed.putInt(Constants.APP_PREFERENCES_NUMBERPAGES,Constants.numPages);//количество полученных страниц
        ed.putInt(Constants.APP_PREFERENCES_CURRENTPAGE,Constants.curPage); // установить текущую страницу
        ed.putInt(Constants.APP_PREFERENCES_FONTSIZE, Constants.indexSizeFont); //размер шрифта
        ed.putInt(Constants.APP_PREFERENCES_EXTRASPACE, Constants.indexSpaceExtra);//межстрочный интервал
        ed.putInt(Constants.APP_PREFERENCES_SLEEP, Constants.switchScreenLock); // блокировка экрана
        ed.putInt(Constants.APP_PREFERENCES_MARK,Constants.markCheck); //проставление оценок
        ed.apply();
        // Sent after the preferences are written, so a receiver already sees the new page count.
        Intent intent2 = new Intent();
        intent2.setAction(Constants.ACTION_COUNTINTENTSERVICE);
        intent2.addCategory(Intent.CATEGORY_DEFAULT);
        intent2.putExtra(Constants.EXTRA_KEY_OUT, 2);// сообщаем, что книга разбита на страницы
        sendBroadcast(intent2);
        // Both flags are reset only on normal completion; an exception above leaves countPages
        // true.
        Constants.countPages = false;
        Constants.subPart = 0;
        // false leaves the notification shown after the service leaves the foreground state.
        stopForeground(false);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
