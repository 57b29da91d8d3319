/*
 * Defines the SQLite schema that stores a paginated book: one table of page records, each pointing
 * at a character range of a named part file or at an image link, and one table of chapter titles
 * with the page they start on. The helper creates both tables on first open, and both onUpgrade
 * and onTruncate drop and rebuild them, so every stored row is lost in either case.
 */
package com.sylatra.books.aaaay.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class BookDB extends SQLiteOpenHelper  {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "book_db.db";
    public static final String PAGES_TABLE = "pages_table";
    public static final String CONTENTS_TABLE = "contents_table";
    /**
     * Both key constants resolve to "_id"; each is the autoincrement key of its own table, so the
     * same column name appears in both tables.
     */
    public static final String NUMBER_PAGE = BaseColumns._ID; // Имя столбца c первичным ключом
    public static final String NUMBER_PART = "number_part";
    public static final String FILENAME_PART = "filename_part";
    public static final String FIRST_CHAR_PAGE = "first_char_page";
    public static final String LEN_PAGE = "len_page";
    public static final String LINK_IMG = "link_img";
    public static final String TYPE_PAGE = "type_page";

    public static final String NUMBER_CHAPTER = BaseColumns._ID;
    public static final String NAME_CHAPTER = "name_chapter";
    public static final String START_PAGE = "start_page";

    /**
     * Opens book_db.db at version 1; raising DATABASE_VERSION sends the next open through
     * onUpgrade, which wipes both tables.
     */
    public BookDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQL-запрос на создание Таблицы
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_ENTRIES1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
// Удаляем старую таблицу, если она есть
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_DELETE_ENTRIES1);
// Создаем новую
        onCreate(db);
    }

    /**
     * Rebuilds both tables empty on an already open database without a version change; dropping an
     * AUTOINCREMENT table also drops its sequence, so new rows start again at _id 1.
     */
    public void onTruncate(SQLiteDatabase db) {
// Удаляем старую таблицу, если она есть
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_DELETE_ENTRIES1);
// Создаем новую
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_ENTRIES1);

    }

    // SQL-запросы на создание  таблицы
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + PAGES_TABLE + " (" +
                    NUMBER_PAGE + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    NUMBER_PART + " INTEGER," +
                    FILENAME_PART + " TEXT," +
                    FIRST_CHAR_PAGE + " INTEGER," +
                    LEN_PAGE + " INTEGER," +
                    LINK_IMG + " TEXT," +
                    TYPE_PAGE + " INTEGER);";

    private static final String SQL_CREATE_ENTRIES1 =
            "CREATE TABLE " + CONTENTS_TABLE + " (" +
                    NUMBER_CHAPTER + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    NAME_CHAPTER + " TEXT," +
                    START_PAGE + " INTEGER);";


    // SQL-запросы на удаление таблицы
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + PAGES_TABLE;

    private static final String SQL_DELETE_ENTRIES1 =
            "DROP TABLE IF EXISTS " + CONTENTS_TABLE;

}
