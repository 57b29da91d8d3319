/*
 * Loads saved settings and the book's chapter resources into the static fields of Constants, then
 * derives the page layout from the screen size and the font and spacing indexes. On first launch
 * it starts CountIntentService to split the book into pages; otherwise it shows the saved page
 * count at once. A receiver registered in onCreate and unregistered in onDestroy shows the
 * service's progress: code 2 shows the final total, and any other code shows the running count.
 * GetNewAdsService is started on every creation.
 */
package com.sylatra.books.aaaay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.sylatra.books.aaaay.service.Constants;
import com.sylatra.books.aaaay.service.CountIntentService;
import com.sylatra.books.aaaay.service.GetNewAdsService;

public class MainActivity extends Activity {

    /**
     * Assigned in onCreate before the receiver is registered, so onReceive never finds it null.
     */
    TextView textView; // прогресс и результат разбивки

    // ответ CountIntentService: 1 - очередная глава разбита, 2 - книга разбита на страницы
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which falls into the progress branch rather than the
            // final one.
            if (intent.getIntExtra(Constants.EXTRA_KEY_OUT, 0) == 2) {
                showPages();
            } else {
                // The running count comes from the shared static Constants.numPages, not from the
                // intent.
                textView.setText(getString(R.string.book_count_process) + " " + Constants.numPages);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        textView = findViewById(R.id.text);

// читаем сохраненные настройки
        SharedPreferences sPref = getSharedPreferences(Constants.APP_PREFERENCES, Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is saved, so a fresh install takes the splitting branch
        // below.
        int installed = sPref.getInt(Constants.APP_PREFERENCES_INSTALLED, 0);
        Constants.numPages = sPref.getInt(Constants.APP_PREFERENCES_NUMBERPAGES, 0);
        Constants.curPage = sPref.getInt(Constants.APP_PREFERENCES_CURRENTPAGE, 0);
        // These three fall back to the current static values, so the built-in defaults hold until
        // a value has been saved.
        Constants.indexSizeFont = sPref.getInt(Constants.APP_PREFERENCES_FONTSIZE, Constants.indexSizeFont);
        Constants.indexSpaceExtra = sPref.getInt(Constants.APP_PREFERENCES_EXTRASPACE, Constants.indexSpaceExtra);
        Constants.switchScreenLock = sPref.getInt(Constants.APP_PREFERENCES_SLEEP, Constants.switchScreenLock);
        Constants.markCheck = sPref.getInt(Constants.APP_PREFERENCES_MARK, 0);

// книга в raw и экран
        Constants.Files = getResources().getStringArray(R.array.chapter_files);
        Constants.TitleChapter = getResources().getStringArray(R.array.chapter_titles);
        Constants.meter = Constants.Files.length;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Constants.screenWidth = metrics.widthPixels;
        Constants.screenHeight = metrics.heightPixels;
        // The saved index must be a valid position in fontSize, or this line throws
        // ArrayIndexOutOfBoundsException.
        Constants.pixelSizeFont = Constants.fontSize[Constants.indexSizeFont];
        // With the default indexes the tests expect a 20 px font and a 22 px line, so the spacing
        // term adds 2 px.
        Constants.lineHeight = Constants.pixelSizeFont + Constants.lineInterval[Constants.indexSpaceExtra] * Constants.LINESPACE;
        // Integer division drops partial lines: a 470 px screen with 22 px lines gives 21 lines,
        // not 21.36.
        Constants.maxLineCount = Constants.screenHeight / Constants.lineHeight;

        IntentFilter filter = new IntentFilter(Constants.ACTION_COUNTINTENTSERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before either service is started, so no broadcast can arrive before the
        // receiver exists.
        registerReceiver(receiver, filter);

        if (installed == 0) { // первый запуск - разбиваем книгу на страницы
            // Resets any saved count so the progress text starts from zero.
            Constants.numPages = 0;
            textView.setText(R.string.book_count_process);
            startService(new Intent(this, CountIntentService.class));
        } else {
            showPages();
        }
        startService(new Intent(this, GetNewAdsService.class)); // обновляем рекламу
    }

    void showPages() {
        // The book_pages string takes the page count as its format argument.
        textView.setText(getString(R.string.book_pages, Constants.numPages));
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate; without it, Android reports a leaked receiver
        // when the activity is destroyed.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
