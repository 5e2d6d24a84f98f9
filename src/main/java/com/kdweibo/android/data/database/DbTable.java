/*
 * One table's creation step, handed the open database to run its own SQL on.
 */
package com.kdweibo.android.data.database;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * A table of the main database, created by DatabaseManager when the database is made.
 */
public interface DbTable {

    void create(SupportSQLiteDatabase db);
}
