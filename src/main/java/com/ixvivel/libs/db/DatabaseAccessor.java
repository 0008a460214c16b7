package com.ixvivel.libs.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Hands out the database of an open helper for reading or writing.
 */
public class DatabaseAccessor {
    private final SQLiteOpenHelper helper;

    public DatabaseAccessor(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public SQLiteDatabase getDb(boolean writable) {
        return writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }
}
