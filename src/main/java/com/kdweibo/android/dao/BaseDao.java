/*
 * Gives the DAOs thin wrappers over the main database that DatabaseManager opens. Every call asks
 * the singleton for the writable database again rather than keeping it. query builds a
 * SupportSQLiteQuery from its pieces and wraps the rows in DaoCursor. update and insert pass
 * straight through with no conflict strategy.
 */
package com.kdweibo.android.dao;

import android.content.ContentValues;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.galvonex.android.data.DatabaseManager;
import com.tencent.wcdb.Cursor;

/**
 * Base of the DAOs on the main database (DatabaseManager). category names the subset of data a
 * DAO serves.
 */
public abstract class BaseDao<T> {

    protected final String category;

    public BaseDao(String category) {
        this.category = category;
    }

    protected SupportSQLiteDatabase getDatabase() {
        return DatabaseManager.getInstance().getOpenHelper().getWritableDatabase();
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String orderBy, String limit) {
        // null columns select every column, and a null selection, orderBy or limit adds no such
        // clause to the built SQL.
        return new DaoCursor(getDatabase().query(SupportSQLiteQueryBuilder.builder(table)
                .columns(columns)
                .selection(selection, selectionArgs)
                .orderBy(orderBy)
                .limit(limit)
                .create()));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDatabase().update(table, SQLiteDatabase.CONFLICT_NONE, values, whereClause, whereArgs);
    }

    public long insert(String table, ContentValues values) {
        return getDatabase().insert(table, SQLiteDatabase.CONFLICT_NONE, values);
    }

    /**
     * CursorWrapper forwards every call to the platform cursor; this class only adds the imported
     * Cursor interface, so query can return that type.
     */
    private static final class DaoCursor extends CursorWrapper implements Cursor {
        DaoCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
