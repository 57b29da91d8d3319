package com.sylatra.books.aaaay.service;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Process-wide mutable state shared by the services and the UI. Nothing here survives a process
 * restart unless it is copied to the "bookpref" preferences.
 */
public class Constants {

    public static final String APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";//метите сюда свой APP ID от AdMob
    public static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";//метите сюда свой ID блока баннерной рекламы от AdMob
    public static final String AD_REWARDED_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";//метите сюда свой ID блока для видеорекламы от AdMob

    public static final String DOMEN = "http://www.bookshelf-studio.example/allappscripts/newbooken/";//для проверки на обновление
    public static final String MARK = "markchecken.php";//для проверки на обновление
    public static final String SYLATRA = "http://books.bookshelf-studio.example/";
    public static final String PLAY_GOOGLE = "https://play.google.com/store/apps/developer?id=Bookshelf+Studio";//ссылка на наш аккаунт Google play
    public static final String POLITIC = "http://books.bookshelf-studio.example/policy.php";//ссылка на политику приватности

    public static final String APP_PREFERENCES = "bookpref";
    public static final String APP_PREFERENCES_INSTALLED = "installed";//состояние 0 - первый запуск,1 - установлено
    public static final String APP_PREFERENCES_SIZEX = "sizeX";// размер экрана Х
    public static final String APP_PREFERENCES_SIZEY = "sizeY";// размер экрана Y
    public static final String APP_PREFERENCES_NUMBERPAGES = "numberpages";// количество страниц книги
    public static final String APP_PREFERENCES_CURRENTPAGE = "currentpage";// текущая страница книги
    public static final String APP_PREFERENCES_EXTRASPACE = "extraspace";// межстрочный интервал
    public static final String APP_PREFERENCES_DAYNIGHT = "daynight";//дневной, ночной режим
    public static final String APP_PREFERENCES_FONTSIZE = "fontsize";//размер шрифта
    public static final String APP_PREFERENCES_SLEEP = "sleep";//заблокировать экран во время чтения
    public static final String APP_PREFERENCES_MARK = "mark";//оценка

    public static final int LINESPACE=1;//коэф межстрочного интервала для расчетов
    /**
     * Must hold the real width before counting starts, because words are measured against it to
     * break lines.
     */
    public static int screenWidth=0; //ширина экрана
    public static int screenHeight=0; //высота экрана
    /**
     * Indexed by indexSizeFont; the default index 3 selects 20.
     */
    public static int[] fontSize = {14, 16,18,20,22,24,26,28,30,32,36,38,40};// возможные размеры шрифта в пикселях
    /**
     * Indexed by indexSpaceExtra; the default index 1 selects 2.
     */
    public static int[] lineInterval = {1, 2,3};//возможные межстрочные интервалы для расчетов
    public static int switchDayNight = 0;// дневной, ночной режим
    public static int switchScreenLock = 0;// экран не блокируется
    /**
     * Read in parallel with TitleChapter by index 0..meter-1, so both need at least meter entries.
     * Each entry must name a resource in res/raw.
     */
    public static String[] Files; // файлы в raw - программе для разбиения на страницы
    public static int indexSizeFont = 3;// Index размеров шрифтов -> запись в set
    public static int indexSpaceExtra=1;// Index межстрочных интервалов -> запись в set
    /**
     * Last update mark accepted from the server; GetNewAdsService refreshes the ads only when the
     * server's mark differs.
     */
    public static int markCheck = 0;//сколько звезд
    /**
     * Filled from the attributes of ad.xml, and of ad1.xml for the "1" fields. A missing attribute
     * leaves null here, not "".
     */
    public static String flagAdsPage ="";
    public static String linkAd ="";
    public static String phoneAd ="";
    public static String textAd ="";
    public static String flagAdsPage1 ="";
    public static String linkAd1 ="";
    public static String phoneAd1 ="";
    public static String textAd1 ="";
    public static String[] TitleChapter;
    /**
     * Counting only adds to this, so it must be 0 when a count starts for START_PAGE to match page
     * _id values.
     */
    public static int numPages = 0; //кол-во созданных страниц
    public static int curPage = 0; //текущая страница
    public static int currentChapter = 0; // текущая глава
    public static int lineHeight; // размер шрифта в пикселях
    public static int maxLineCount= 0; // возможное количество строк на странице
    public static int pixelSizeFont; //количество пикселей на шрифт
    public static int meter= 0; // количество частей книги для разбиения на страницы
    public static boolean countPages = false; // флаг разбивки книги на страницы
    public static String formattedDate; //текущая дата
    public static boolean brCastShow = false; //флаг интерфейса между сервисом и фрагментом
    public static boolean brCastCount = false; //флаг интерфейса между сервисом и фрагментом
    public static final String ACTION_COUNTINTENTSERVICE = "com.sylatra.books.com.RESPONSE";// флаг интерфейса
    /**
     * Carries 1 after each counted file from the fourth one on, and 2 when the whole book is done.
     */
    public static final String EXTRA_KEY_OUT = "EXTRA_OUT"; // ключ данных, получаемых из сервиса
    public static InterstitialAd mInterstitialAd; // видеореклама до нажатия на кнопку
    public static RewardedAd rewardedAd; // видеореклама по кнопке
    public static boolean rewardedOk = false; // флаг для включения рекламы по кнопке
    public static String TITLE_BOOK = "title_book";//тайтл book
    public static String SERIES_BOOK = "series_book";//серия книги
    public static String AUTHOR_BOOK = "author_book";//автор книги
    /**
     * From file index 3 on, every subPartConst-th file gets an extra ad page. subPart counts
     * toward that and is set back to 0 after a completed count.
     */
    public static int subPartConst = 3;//сколько глав формировать на одну зуб часть книги
    public static int subPart = 0;

}
