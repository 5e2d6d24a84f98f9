package com.tencent.wcdb.room.db;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

/**
 * Stand-in for WCDB's Room open-helper factory (com.tencent.wcdb:room). The real one opens the
 * database through WCDB's native SQLite library, which cannot load on this machine; this one hands
 * on to androidx.sqlite's framework helper (Android's own SQLite), with the same defaults: no
 * passphrase, no write-ahead log unless Room asks for it.
 */
public class WCDBOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {

    private final FrameworkSQLiteOpenHelperFactory delegate = new FrameworkSQLiteOpenHelperFactory();

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return delegate.create(configuration);
    }
}
