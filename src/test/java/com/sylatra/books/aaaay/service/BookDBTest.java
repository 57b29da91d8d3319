/*
 * Fills the pages and contents tables of BookDB, then checks that onTruncate and onUpgrade each
 * leave both tables empty and ready for inserts. Because fill returns the row id of the page it
 * inserts, a result of 1 after each call shows that row ids start over.
 */
package com.sylatra.books.aaaay.service;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookDBTest {

    @Test
    public void truncateAndUpgradeLeaveBothTablesEmptyAndUsable() {
        BookDB bookDB = new BookDB(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = bookDB.getWritableDatabase();
        fill(db);
        // Two fills push the page row id to 2, so a later 1 proves the id count was reset, not
        // merely continued.
        fill(db);
        bookDB.onTruncate(db);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, BookDB.PAGES_TABLE));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, BookDB.CONTENTS_TABLE));
        assertEquals(1, fill(db)); // номера страниц снова с 1
        // Versions 1 to 2 are passed only to trigger the upgrade path.
        bookDB.onUpgrade(db, 1, 2);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, BookDB.PAGES_TABLE));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, BookDB.CONTENTS_TABLE));
        assertEquals(1, fill(db));
        db.close();
    }

    /**
     * Inserts one chapter and one page; insertOrThrow throws on failure instead of returning -1,
     * and the result is the new page row id.
     */
    private static long fill(SQLiteDatabase db) {
        ContentValues chapter = new ContentValues();
        chapter.put(BookDB.NAME_CHAPTER, "Chapter");
        chapter.put(BookDB.START_PAGE, 1);
        db.insertOrThrow(BookDB.CONTENTS_TABLE, null, chapter);
        ContentValues page = new ContentValues();
        page.put(BookDB.FILENAME_PART, "chapter1");
        page.put(BookDB.TYPE_PAGE, 0);
        return db.insertOrThrow(BookDB.PAGES_TABLE, null, page);
    }
}
