/*
 * Provides the concrete search history database. It builds an open helper whose delegate creates,
 * drops, opens and validates the recent_searches table, tracks that table for invalidation, can
 * empty it, and creates the DAO lazily. RoomOpenHelper calls createAllTables when the file is
 * first created, and calls validateMigration to compare the table on disk with the expected
 * schema. onOpen stores the database and starts invalidation tracking before any registered
 * callbacks run. The two hash strings handed to RoomOpenHelper are checked against the one written
 * into room_master_table.
 */
package com.galvonex.search.dao.history;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class SearchHistoryDatabase_Impl extends SearchHistoryDatabase {
    /**
     * volatile, so a thread that sees a non-null value at the unsynchronised check in
     * getHistoryDao also sees a fully constructed DAO.
     */
    private volatile SearchHistoryDao historyDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) carries schema version 1, matching the version on SearchHistoryDatabase's
        // @Database annotation.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with a null id gets a
                // new id that is not reused after deletes; every other column accepts NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_searches` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `personId` TEXT, `keyWord` TEXT, `updateTime` INTEGER, `searchType` INTEGER, `searchInfoId` TEXT, `searchInfo` BLOB)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the identity hash in the master table; later opens compare it with the
                // hash passed to RoomOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5a3c57333cf6af5e0d5c17140092acff\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `recent_searches`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is inherited from RoomDatabase and may be null when no callbacks were
                // added, hence the check.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored and invalidation tracking set up before the callbacks
                // run, so queries they make use this connection and are tracked.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected schema: every column is nullable, only id has primary-key position 1,
                // and there are no foreign keys or indices.
                final HashMap<String, TableInfo.Column> _columnsRecentSearches = new HashMap<String, TableInfo.Column>(7);
                _columnsRecentSearches.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                _columnsRecentSearches.put("personId", new TableInfo.Column("personId", "TEXT", false, 0));
                _columnsRecentSearches.put("keyWord", new TableInfo.Column("keyWord", "TEXT", false, 0));
                _columnsRecentSearches.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0));
                _columnsRecentSearches.put("searchType", new TableInfo.Column("searchType", "INTEGER", false, 0));
                _columnsRecentSearches.put("searchInfoId", new TableInfo.Column("searchInfoId", "TEXT", false, 0));
                _columnsRecentSearches.put("searchInfo", new TableInfo.Column("searchInfo", "BLOB", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecentSearches = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecentSearches = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecentSearches = new TableInfo("recent_searches", _columnsRecentSearches, _foreignKeysRecentSearches, _indicesRecentSearches);
                final TableInfo _existingRecentSearches = TableInfo.read(_db, "recent_searches");
                // Any difference from the table on disk, such as a missing column or a changed
                // type, stops the open with an IllegalStateException that prints both schemas.
                if (!_infoRecentSearches.equals(_existingRecentSearches)) {
                    throw new IllegalStateException("Migration didn't properly handle recent_searches(com.galvonex.search.dao.history.SearchHistory).\n"
                            + " Expected:\n" + _infoRecentSearches + "\n"
                            + " Found:\n" + _existingRecentSearches);
                }
            }
        }, "5a3c57333cf6af5e0d5c17140092acff", "2cdb1c77f95fd10c1c8e8d0bd15684a3");
        // The helper comes from the configured factory, context and name, and the callback above
        // drives creation, opening and validation.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only recent_searches is tracked; a write to it notifies the LiveData queries in
        // SearchHistoryDao_Impl.
        return new InvalidationTracker(this, "recent_searches");
    }

    @Override
    public void clearAllTables() {
        // Fails when called on the main thread, because the delete, checkpoint and VACUUM all
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `recent_searches`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes logged changes into the
            // main file. VACUUM runs only when no outer transaction is still open, since SQLite
            // rejects VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SearchHistoryDao getHistoryDao() {
        // Double-checked locking: the first check skips the lock once the DAO exists, and the
        // second check inside the lock stops two threads from each creating one.
        if (historyDao != null) {
            return historyDao;
        } else {
            synchronized(this) {
                if(historyDao == null) {
                    historyDao = new SearchHistoryDao_Impl(this);
                }
                return historyDao;
            }
        }
    }
}
