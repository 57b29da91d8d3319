/*
 * Runs CountIntentService directly after a MainActivity launch has filled Constants, then reads
 * BookDB back through SQL that joins columns into space-separated strings. The first test checks
 * every page row, each chapter's start page, the saved preferences, the order of broadcast codes
 * and the foreground notification text. The second shrinks the screen to force long words to be
 * cut, then checks per chapter that the page lengths still add up to the full text.
 */
package com.sylatra.books.aaaay.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylatra.books.aaaay.MainActivity;
import com.sylatra.books.aaaay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launch() {
        Robolectric.buildActivity(MainActivity.class).setup(); // Constants заполняет запуск
    }

    @Test
    public void splitsTheShippedBook() {
        // The service is kept so its last foreground notification can be read below.
        CountIntentService service = split();
        // номер части, первый символ, длина, картинка, тип
        assertEquals(Arrays.asList("0 1 413 null 0", "0 0 0 island.png 1", "0 437 182 null 0", "0 437 0 null 2",
                "1 1 455 null 0", "2 1 522 null 0", "2 1 0 null 0", "3 1 483 null 0", "3 1 0 null 0",
                "4 1 409 null 0", "4 1 0 null 0", "5 1 466 null 0", "5 1 0 null 0", "5 1 0 null 0", "0 0 0 null 0"),
                rows("SELECT " + BookDB.NUMBER_PART + "||' '||" + BookDB.FIRST_CHAR_PAGE + "||' '||" + BookDB.LEN_PAGE
                        + "||' '||" + BookDB.LINK_IMG + "||' '||" + BookDB.TYPE_PAGE + " FROM " + BookDB.PAGES_TABLE));
        // Start pages follow from the page rows: chapter 0 takes rows 1 to 4, so The Storm starts
        // on 5; after it, chapter 2 starts on 6 and takes 6 and 7, so The Letter starts on 8.
        assertEquals(Arrays.asList("The Island 1", "The Storm 5", "The Boat 6", "The Letter 8", "The Winter 10", "The Light 12"),
                rows("SELECT " + BookDB.NAME_CHAPTER + "||' '||" + BookDB.START_PAGE + " FROM " + BookDB.CONTENTS_TABLE));

        SharedPreferences sPref = app.getSharedPreferences(Constants.APP_PREFERENCES, 0);
        assertEquals(1, sPref.getInt(Constants.APP_PREFERENCES_INSTALLED, 0));
        // 15 equals the number of page rows listed above.
        assertEquals(15, sPref.getInt(Constants.APP_PREFERENCES_NUMBERPAGES, 0));
        assertEquals(Constants.screenWidth, sPref.getInt(Constants.APP_PREFERENCES_SIZEX, 0));
        List<Integer> out = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            out.add(intent.getIntExtra(Constants.EXTRA_KEY_OUT, 0));
        }
        // Three progress codes, then a single final 2, the code that makes MainActivity show the
        // total.
        assertEquals(Arrays.asList(1, 1, 1, 2), out);
        assertEquals(app.getString(R.string.book_count_process),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
    }

    @Test
    public void wordsWiderThanTheScreenAreCutAndNoTextIsLost() {
        // A 10 px width and 3 lines per page force words wider than a line to be split.
        Constants.screenWidth = 10;
        Constants.maxLineCount = 3;
        split();
        // все символы глав (в первой без строки картинки из 23 символов) попали на страницы
        assertEquals(Arrays.asList("595", "455", "522", "483", "409", "466", "0"),
                rows("SELECT sum(" + BookDB.LEN_PAGE + ") FROM " + BookDB.PAGES_TABLE + " GROUP BY " + BookDB.FILENAME_PART
                        + " ORDER BY min(" + BookDB.NUMBER_PAGE + ")"));
        // Each page must hold under (3 + 1) * 10 = 40 characters, so even cut words stay bounded.
        List<String> longest = rows("SELECT max(" + BookDB.LEN_PAGE + ") FROM " + BookDB.PAGES_TABLE);
        assertTrue(Integer.parseInt(longest.get(0)) < (Constants.maxLineCount + 1) * Constants.screenWidth);
    }

    /**
     * handleIntent runs the work synchronously on the test thread, and get returns the service
     * instance.
     */
    private CountIntentService split() {
        return Robolectric.buildIntentService(CountIntentService.class, new Intent()).create().handleIntent().get();
    }

    /**
     * Each row's first column is returned as a string; the cursor is closed by the try block
     * before the database is closed.
     */
    private List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = new BookDB(app).getReadableDatabase();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        db.close();
        return rows;
    }
}
