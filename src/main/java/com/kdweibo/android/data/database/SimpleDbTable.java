/*
 * Collects columns through chained addColumn calls and writes them, in the order they were added,
 * into one CREATE TABLE statement.
 */
package com.kdweibo.android.data.database;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A table with an "_id" row key followed by the columns added in order.
 */
public class SimpleDbTable implements DbTable {

    private final String tableName;
    private final List<Column> columns = new ArrayList<>();

    public SimpleDbTable(String tableName) {
        this.tableName = tableName;
    }

    public SimpleDbTable addColumn(String name, Column.DataType type) {
        columns.add(new Column(name, type));
        return this;
    }

    @Override
    public void create(SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes a repeat create harmless but leaves an existing table unchanged,
        // even if columns were added since. Example: table "t" with addColumn("a", TEXT) gives
        // CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY AUTOINCREMENT, a TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Column column : columns) {
            sql.append(", ").append(column.name).append(' ').append(column.type.sqlType);
        }
        db.execSQL(sql.append(')').toString());
    }
}
