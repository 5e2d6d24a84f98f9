/*
 * Pairs a column name with one of two SQL types, and SimpleDbTable writes both into its CREATE
 * TABLE statement.
 */
package com.kdweibo.android.data.database;

/**
 * A table column: its name and SQL type.
 */
public class Column {

    public enum DataType {
        INTEGER("INTEGER"),
        TEXT("TEXT");

        /**
         * Written verbatim after the column name.
         */
        public final String sqlType;

        DataType(String sqlType) {
            this.sqlType = sqlType;
        }
    }

    public final String name;
    public final DataType type;

    public Column(String name, DataType type) {
        this.name = name;
        this.type = type;
    }
}
