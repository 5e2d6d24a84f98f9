/*
 * Lazily builds one process-wide open helper for the main database through WCDB's factory, using
 * the application context. A new database gets every table in TABLES created, and the helper opens
 * the file only when a database is first asked of it.
 */
package com.galvonex.android.data;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galvonex.search.dao.SearchHistoryStore;
import com.kdweibo.android.config.KdweiboApplication;
import com.kdweibo.android.data.database.DbTable;
import com.tencent.wcdb.room.db.WCDBOpenHelperFactory;

/**
 * Owns the app's main database and creates the tables of the registered contracts.
 */
public final class DatabaseManager {

    private static final String DB_NAME = "kdweibo.db";
    /**
     * Raising this number makes an existing database go through onUpgrade.
     */
    private static final int DB_VERSION = 1;

    /** The tables of every TableContract. */
    private static final DbTable[] TABLES = {
            SearchHistoryStore.SearchHistoryTable.TABLE,
    };

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile DatabaseManager instance;

    private final SupportSQLiteOpenHelper openHelper;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    private DatabaseManager() {
        openHelper = new WCDBOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(KdweiboApplication.getContext())
                .name(DB_NAME)
                .callback(new SupportSQLiteOpenHelper.Callback(DB_VERSION) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        for (DbTable table : TABLES) {
                            table.create(db);
                        }
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                        // An upgrade reruns the same table creation as a new database and ignores
                        // both version numbers.
                        onCreate(db);
                    }
                })
                .build());
    }

    public SupportSQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }
}
