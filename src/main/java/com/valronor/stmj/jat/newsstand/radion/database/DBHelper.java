/*
 * Creates and opens one SQLite file that holds every table of the app's content under a single
 * schema version. The schema is a list of CREATE TABLE statements that run in order the first time
 * the database is opened on a device. Later opens find the file and skip them. All callers share
 * one helper through getInstance, so the process keeps a single connection pool.
 */
package com.valronor.stmj.jat.newsstand.radion.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: one table for each table that JBSMContentProvider reads or writes.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "jbsm.db";
    /**
     * Raising this number makes the platform call onUpgrade for existing files. onCreate runs only
     * when no database file exists yet.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Text keys make a row unique per server id. INTEGER PRIMARY KEY columns are aliases of
     * SQLite's rowid and get an id assigned when an insert leaves them out. A table added here
     * reaches only fresh installs unless the version rises and onUpgrade creates it too.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE journal (journal_id TEXT PRIMARY KEY, journal_title TEXT)",
            "CREATE TABLE issue (issue_id TEXT PRIMARY KEY, journal_id TEXT, issue_title TEXT)",
            "CREATE TABLE article (article_id TEXT PRIMARY KEY, issue_id TEXT, journal_id TEXT, article_title TEXT)",
            "CREATE TABLE journal_link (link_id INTEGER PRIMARY KEY, journal_id TEXT, title TEXT, url TEXT)",
            "CREATE TABLE society_link (link_id INTEGER PRIMARY KEY, journal_id TEXT, title TEXT, url TEXT)",
            "CREATE TABLE config (config_key TEXT PRIMARY KEY, config_value TEXT)",
            "CREATE TABLE section (section_id INTEGER PRIMARY KEY, article_id TEXT, section_title TEXT)",
            "CREATE TABLE article_media_type (media_id INTEGER PRIMARY KEY, article_id TEXT, media_type TEXT)",
            "CREATE TABLE author (author_id INTEGER PRIMARY KEY, article_id TEXT, author_name TEXT)",
            "CREATE TABLE article_date (article_id TEXT PRIMARY KEY, article_date TEXT)",
            "CREATE TABLE aim_and_scope (journal_id TEXT PRIMARY KEY, content TEXT)",
            "CREATE TABLE editors_and_board (journal_id TEXT PRIMARY KEY, content TEXT)",
            "CREATE TABLE file_size (article_id TEXT PRIMARY KEY, file_size INTEGER)",
            "CREATE TABLE new_aip_table (journal_id TEXT PRIMARY KEY, aip_count INTEGER)",
            "CREATE TABLE highlight_object (highlight_id INTEGER PRIMARY KEY, journal_id TEXT, content TEXT)",
            "CREATE TABLE announcements (announcement_id INTEGER PRIMARY KEY, journal_id TEXT, content TEXT)",
            "CREATE TABLE license (license_id INTEGER PRIMARY KEY, journal_id TEXT, content TEXT)",
            "CREATE TABLE AuthenticationTbl (auth_type TEXT PRIMARY KEY, is_authorised INTEGER)",
            "CREATE TABLE top_articles (article_id TEXT PRIMARY KEY, journal_id TEXT, rank INTEGER)",
            "CREATE TABLE dates (date_key TEXT PRIMARY KEY, date_value TEXT)",
            "CREATE TABLE open_access (journal_id TEXT PRIMARY KEY, content TEXT)",
            "CREATE TABLE feed_central_app (feed_id INTEGER PRIMARY KEY, title TEXT, url TEXT)",
            "CREATE TABLE feed_entries (entry_id INTEGER PRIMARY KEY, feed_id INTEGER, title TEXT, url TEXT)",
            "CREATE TABLE feed_central_journal (feed_id INTEGER PRIMARY KEY, journal_id TEXT, title TEXT, url TEXT)",
            "CREATE TABLE journal_themes (journal_id TEXT PRIMARY KEY, theme TEXT)",
            "CREATE TABLE app_theme (theme_id INTEGER PRIMARY KEY, theme TEXT)",
            "CREATE TABLE search_history (search_id INTEGER PRIMARY KEY, search_text TEXT)",
            "CREATE TABLE users (user_id TEXT PRIMARY KEY, user_name TEXT)",
            "CREATE TABLE journal_user (journal_id TEXT, user_id TEXT, PRIMARY KEY (journal_id, user_id))",
            "CREATE TABLE sequential_download (download_id INTEGER PRIMARY KEY, url TEXT, file_name TEXT, status INTEGER)",
            "CREATE TABLE parallel_download (download_id INTEGER PRIMARY KEY, url TEXT, file_name TEXT, status INTEGER)",
            "CREATE TABLE push_segment (segment_id TEXT PRIMARY KEY, segment_name TEXT)",
            "CREATE TABLE push_section (section_id TEXT PRIMARY KEY, section_name TEXT)"
    };

    /**
     * Created lazily and held for the whole process; guarded by the class lock of getInstance.
     */
    private static DBHelper sInstance;

    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept instead of the caller's, so the static field never
            // holds a short-lived activity that was passed in.
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // These statements run inside the transaction the platform opens around onCreate. A
        // failing statement therefore leaves no half-built schema, and the next open tries again.
        for (String createTable : CREATE_TABLES) {
            db.execSQL(createTable);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far: there is nothing to upgrade from.
    }
}
