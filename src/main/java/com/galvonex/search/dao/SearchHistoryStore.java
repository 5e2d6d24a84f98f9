/*
 * Keeps a keyword search history in the SearchHistory table, scoped to the current user's open_eid
 * read from Me.get() on every call. saveKeyWord first tries to update the row with the same
 * keyword, type and eid, which refreshes its update_time, and inserts a new row only when no row
 * changed. queryHistory reads rows newest first by that text timestamp, and deleteByType removes
 * one type for the current user. SearchHistoryTable declares the four TEXT columns, and the
 * methods name them by string.
 */
package com.galvonex.search.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.kdweibo.android.dao.BaseDao;
import com.kdweibo.android.data.database.Column;
import com.kdweibo.android.data.database.DbTable;
import com.kdweibo.android.data.database.SimpleDbTable;
import com.kdweibo.android.data.database.TableContract;
import com.kdweibo.android.util.StringUtils;
import com.kingdee.eas.eclite.model.Me;
import com.tencent.wcdb.Cursor;
import com.galvonex.android.data.DatabaseManager;
import com.galvonex.search.entity.KeyWordHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryStore extends BaseDao<KeyWordHistory> {

    /**
     * Static, so all instances share it, but only deleteByType takes it; queries, updates and
     * inserts made through BaseDao do not hold it.
     */
    private static final Object lock = new Object();

    public SearchHistoryStore() {
        super("");
    }

    /**
     * 查询关键词历史数据
     *
     * @param size 数据条数
     * @param type 类型
     */
    public List<KeyWordHistory> queryHistory(int size, String type) {
        // A zero or negative size returns null rather than an empty list, the same result a query
        // with no matching rows gives.
        if (size <= 0) {
            return null;
        }
        String whereClause;
        String[] whereArgs;
        // Type "0" means every type except "1". The args become {eid, "1"}, so rows typed "0", "2"
        // or null come back and rows typed "1" do not. The explicit "type is null" is needed
        // because NULL <> '1' is not true in SQL and would drop untyped rows. Any other value
        // matches that type exactly.
        if ("0".equals(type)) {
            whereArgs = new String[]{Me.get().open_eid, "1"};
            whereClause = "eid = ? and (type <> ? or type is null)";
        } else {
            whereArgs = new String[]{Me.get().open_eid, type};
            whereClause = "eid = ? and type =  ?";
        }
        // update_time is TEXT, so this sorts by string comparison; millisecond timestamps of the
        // same digit count sort the same way as numbers.
        String orderBy = "update_time DESC";
        // The size goes in as the LIMIT text; for example size 10 returns at most the ten newest
        // rows.
        Cursor cursor = query("SearchHistory", null, whereClause, whereArgs, orderBy, String.valueOf(size));
        List<KeyWordHistory> historyList = null;
        // When no row matches, historyList stays null, so callers must handle null rather than an
        // empty list.
        if (cursor.moveToFirst()) {
            historyList = new ArrayList<>();
            while (!cursor.isAfterLast()) {

                KeyWordHistory history = new KeyWordHistory();
                history.keyWord = cursor.getString(cursor.getColumnIndex("key_word"));
                history.updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
                history.eid = cursor.getString(cursor.getColumnIndex("eid"));
                history.type = cursor.getString(cursor.getColumnIndex("type"));

                historyList.add(history);

                cursor.moveToNext();
            }
        }
        cursor.close();

        return historyList;
    }

    /**
     * 插入关键词记录
     */
    public void saveKeyWord(String keyWord, String type) {
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("key_word", keyWord);
        // Current time in milliseconds as text; re-saving an existing keyword rewrites this value,
        // which moves it to the top of queryHistory's order.
        values.put("update_time", String.valueOf(System.currentTimeMillis()));
        values.put("type", type);
        // eid is put only when open_eid is not blank, so an inserted row can end up with a NULL
        // eid.
        if (!StringUtils.isBlank(Me.get().open_eid)) {
            values.put("eid", Me.get().open_eid);
        }

        //如果更新0，插入一条数据
        // Only the row of the same keyword, type and eid is updated; other types and users keep theirs.
        if (0 >= update("SearchHistory", values, "key_word =? and type =? and eid =?",
                new String[]{keyWord, type, Me.get().open_eid})) {
            // Reached only when the update changed no row, so each keyword, type and eid
            // combination keeps a single row as long as writes go through this method.
            insert("SearchHistory", values);
        }
    }

    public int deleteByType (String type) {
        synchronized (lock) {
            // Unlike queryHistory, type "0" gets no special case here: only rows whose type equals
            // the argument exactly, for the current eid, are deleted.
            String whereClause = "eid = ? and type = ?";
            String[] whereArgs = new String[]{Me.get().open_eid, type};
            // Writes through DatabaseManager's shared writable database instead of BaseDao and
            // returns the number of rows deleted.
            return DatabaseManager.getInstance().getOpenHelper().getWritableDatabase()
                    .delete("SearchHistory", whereClause, whereArgs);
        }

    }

    public static final class SearchHistoryTable implements TableContract {

        /**
         * These names must match the string literals in the queries above; update_time is TEXT as
         * well, which is why queryHistory's ordering compares strings.
         */
        public static final DbTable TABLE = new SimpleDbTable("SearchHistory")
                .addColumn("key_word", Column.DataType.TEXT)
                .addColumn("update_time", Column.DataType.TEXT)
                .addColumn("eid", Column.DataType.TEXT)
                .addColumn("type", Column.DataType.TEXT);
    }

}
