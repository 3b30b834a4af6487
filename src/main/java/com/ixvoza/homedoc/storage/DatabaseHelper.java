/*
 * Defines the SQLite database that backs cookies, preferences, polls and surveys. SQLiteOpenHelper
 * calls onCreate once, when the database file does not yet exist, so all four tables are created
 * together. CookieDao and Preferences each construct a fresh helper per call, and every helper
 * shares this one file.
 */
package com.ixvoza.homedoc.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        // Every helper instance opens the same named file, so separate instances see the same
        // tables.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key of name, domain and path lets CookieDao's replace overwrite a cookie
        // rather than duplicate it; path defaults to '/'.
        db.execSQL("CREATE TABLE cookies (" +
                "name TEXT NOT NULL, " +
                "value TEXT DEFAULT NULL, " +
                "domain TEXT NOT NULL, " +
                "path TEXT DEFAULT '/', " +
                "expires_at INTEGER DEFAULT 0, " +
                "host_only INTEGER DEFAULT 0, " +
                "http_only INTEGER DEFAULT 0, " +
                "secure INTEGER DEFAULT 0," +
                "PRIMARY KEY (name, domain, path)" +
                ");");

        // A name-keyed string store; Preferences keeps every value here as text, numbers and
        // booleans included.
        db.execSQL("CREATE TABLE " + TABLE_PREFERENCES + " (" +
                "name TEXT NOT NULL PRIMARY KEY, " +
                "value TEXT DEFAULT NULL);");

        // One row per poll keyed by id, with the yes, no and cancel answers each flattened into
        // label, cta URL, submit URL and submit answer columns.
        db.execSQL("CREATE TABLE " + TABLE_POLLS + " (" +
                "id TEXT NOT NULL PRIMARY KEY, " +
                "user_id TEXT DEFAULT NULL, " +
                "name TEXT DEFAULT NULL, " +
                "question TEXT DEFAULT NULL, " +
                "image_url TEXT DEFAULT NULL, " +
                "answer_yes_label TEXT DEFAULT NULL, " +
                "answer_yes_cta_url TEXT DEFAULT NULL, " +
                "answer_yes_submit_url TEXT DEFAULT NULL, " +
                "answer_yes_submit_answer TEXT DEFAULT NULL, " +
                "answer_no_label TEXT DEFAULT NULL, " +
                "answer_no_cta_url TEXT DEFAULT NULL, " +
                "answer_no_submit_url TEXT DEFAULT NULL, " +
                "answer_no_submit_answer TEXT DEFAULT NULL, " +
                "answer_cancel_label TEXT DEFAULT NULL, " +
                "answer_cancel_cta_url TEXT DEFAULT NULL, " +
                "answer_cancel_submit_url TEXT DEFAULT NULL, " +
                "answer_cancel_submit_answer TEXT DEFAULT NULL, " +
                "min_days_since_statistics_reset_millis INTEGER DEFAULT -1, " +
                "max_days_since_app_last_used_millis INTEGER DEFAULT -1, " +
                "min_user_actions_since_statistics_reset INTEGER DEFAULT -1);");

        // The key is question_id rather than id, so each row holds one question, and a survey with
        // several questions repeats its id and header columns across rows. The three threshold
        // columns default to -1 when no value is supplied.
        db.execSQL("CREATE TABLE " + TABLE_SURVEYS + " (" +
                "id TEXT NOT NULL, " +
                "user_id TEXT DEFAULT NULL, " +
                "title TEXT DEFAULT NULL, " +
                "submit_label TEXT DEFAULT NULL, " +
                "dismiss_label TEXT DEFAULT NULL, " +
                "icon_url TEXT DEFAULT NULL, " +
                "question_rank INTEGER DEFAULT 0, " +
                "question_id TEXT DEFAULT NULL PRIMARY KEY, " +
                "question_title TEXT DEFAULT NULL, " +
                "question_question TEXT DEFAULT NULL, " +
                "question_rating_min INTEGER DEFAULT 0, " +
                "question_rating_max INTEGER DEFAULT 10, " +
                "question_rating_step INTEGER DEFAULT 1, " +
                "question_scale_inscription TEXT DEFAULT NULL, " +
                "question_min_inscription TEXT DEFAULT NULL, " +
                "question_max_inscription TEXT DEFAULT NULL, " +
                "submit_answers_url TEXT DEFAULT NULL, " +
                "submit_dismiss_url TEXT DEFAULT NULL, " +
                "min_days_since_statistics_reset_millis INTEGER DEFAULT -1, " +
                "max_days_since_app_last_used_millis INTEGER DEFAULT -1, " +
                "min_user_actions_since_statistics_reset INTEGER DEFAULT -1);");
    }

    /**
     * SQLiteOpenHelper calls this only when DATABASE_VERSION is raised above the version stored in
     * an existing file; as written it changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "retrofit_extended";

    /**
     * Package-private so Preferences can name its table without repeating the string.
     */
    static final String TABLE_PREFERENCES = "preferences";
    static final String TABLE_POLLS = "polls";
    static final String TABLE_SURVEYS = "surveys";
}
