package com.tencent.wcdb;

/**
 * Stand-in for WCDB's cursor interface (com.tencent.wcdb:wcdb-android), which extends Android's
 * cursor with nothing the callers use.
 */
public interface Cursor extends android.database.Cursor {
}
