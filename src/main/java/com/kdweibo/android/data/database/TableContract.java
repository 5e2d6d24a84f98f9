package com.kdweibo.android.data.database;

/**
 * Marks a holder of a table definition ({@code public static final DbTable TABLE}); DatabaseManager
 * lists the contracts whose tables it creates.
 */
public interface TableContract {
}
