/*
 * Keeps one SQLiteOpenHelper for the app, created lazily on the first getInstance call. The helper
 * builds the schema when the database is first created. When DB_VERSION is raised, it drops both
 * tables and rebuilds them, losing their rows.
 */
package com.ixvivel.libs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivel.babynurse.db.DbSchemas;

/**
 * Owns the app's one SQLite database. A new database gets the tables of DbSchemas; a newer
 * version drops and recreates them.
 */
public class DatabaseManager {
    private static final String DB_NAME = "babynurse.db";
    /**
     * Raising this value triggers onUpgrade, which discards every stored row.
     */
    private static final int DB_VERSION = 1;

    private static DatabaseManager instance;

    private final SQLiteOpenHelper helper;

    private DatabaseManager(Context context) {
        // The application context is kept so the singleton does not hold on to whichever Activity
        // first asked for it.
        helper = new OpenHelper(context.getApplicationContext());
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public SQLiteOpenHelper getSQLiteOpenHelper() {
        return helper;
    }

    /**
     * Runs each statement of a script separated by ";"; execSQL itself takes only one.
     */
    static void execScript(SQLiteDatabase db, String script) {
        for (String sql : script.split(";")) {
            // Skips pieces that are only whitespace, such as the newline after a script's last
            // ';'.
            if (sql.trim().length() > 0) {
                db.execSQL(sql);
            }
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            execScript(db, DbSchemas.AlarmNoticeTable.getCreateSQL());
            execScript(db, DbSchemas.ContactTable.getCreateSQL());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both drops run before onCreate, which then recreates the tables.
            db.execSQL(DbSchemas.AlarmNoticeTable.getDropSQL());
            db.execSQL(DbSchemas.ContactTable.getDropSQL());
            onCreate(db);
        }
    }
}
