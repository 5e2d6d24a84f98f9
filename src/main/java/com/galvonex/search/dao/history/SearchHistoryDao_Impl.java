/*
 * Implements SearchHistoryDao on a RoomDatabase by binding entity fields into prepared SQL and
 * mapping cursor rows back into SearchHistory objects. The constructor builds one adapter each for
 * insert-or-replace, delete by id and update-or-replace by id, plus a reusable statement that
 * empties the table. Each write method wraps its adapter call in begin, setTransactionSuccessful
 * and end, so a failure rolls the whole call back. searchInfo passes through serializableConverter
 * as a BLOB in both directions. findByPersonAndInfoId reads one row at once, while the two list
 * queries are wrapped in ComputableLiveData that recomputes after any write to recent_searches.
 */
package com.galvonex.search.dao.history;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SearchHistoryDao_Impl implements SearchHistoryDao {
    /**
     * Every adapter, shared statement and query in this class runs against this database and its
     * transactions.
     */
    private final RoomDatabase database;

    /**
     * Used by insert; its INSERT OR REPLACE overwrites any existing row with the same id instead
     * of failing.
     */
    private final EntityInsertionAdapter insertAdapter;

    /**
     * Used by deleteList; it matches rows by id alone, so the other fields of the passed entities
     * play no part.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * Used by update; it binds all seven columns and then binds the id again for its WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Compiled once and reused across deleteAll calls; each use must acquire it and then release
     * it.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Turns searchInfo into bytes on write and back into a Serializable on read; every adapter and
     * query in this class shares this one instance.
     */
    private final SerializableConverter serializableConverter = new SerializableConverter();

    public SearchHistoryDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 7 follow this column order, and bindEntity below binds in the
                // same order; changing one without the other shifts every value into the wrong
                // column.
                return "INSERT OR REPLACE INTO `recent_searches`(`id`,`personId`,`keyWord`,`updateTime`,`searchType`,`searchInfoId`,`searchInfo`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
                bindEntity(stmt, value);
            }

            public void bindEntity(SupportSQLiteStatement stmt, SearchHistory entity) {
                // A null id binds NULL, and because id is INTEGER PRIMARY KEY AUTOINCREMENT,
                // SQLite then assigns the next id to the new row.
                if (entity.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, entity.getId());
                }
                if (entity.getPersonId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getPersonId());
                }
                if (entity.getKeyWord() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getKeyWord());
                }
                if (entity.getUpdateTime() == null) {
                    stmt.bindNull(4);
                } else {
                    // updateTime and searchType are boxed, so each is null-checked before binding;
                    // a non-null searchType widens from Integer to long without loss.
                    stmt.bindLong(4, entity.getUpdateTime());
                }
                if (entity.getSearchType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, entity.getSearchType());
                }
                if (entity.getSearchInfoId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getSearchInfoId());
                }
                final byte[] _tmp;
                // The converter returns null when serialization fails, and the column is then NULL.
                _tmp = serializableConverter.fromSerializable(entity.getSearchInfo());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindBlob(7, _tmp);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                // Only the id is bound. An entity with a null id binds NULL, and since id = NULL
                // is never true in SQL, it deletes nothing.
                return "DELETE FROM `recent_searches` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
                bindEntity(stmt, value);
            }

            public void bindEntity(SupportSQLiteStatement stmt, SearchHistory entity) {
                if (entity.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, entity.getId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 7 set the columns and placeholder 8 selects the row. Both ids
                // come from the same entity, so a row keeps its id, and an entity with a null id
                // matches no row.
                return "UPDATE OR REPLACE `recent_searches` SET `id` = ?,`personId` = ?,`keyWord` = ?,`updateTime` = ?,`searchType` = ?,`searchInfoId` = ?,`searchInfo` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
                bindEntity(stmt, value);
            }

            public void bindEntity(SupportSQLiteStatement stmt, SearchHistory entity) {
                if (entity.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, entity.getId());
                }
                if (entity.getPersonId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getPersonId());
                }
                if (entity.getKeyWord() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.getKeyWord());
                }
                if (entity.getUpdateTime() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, entity.getUpdateTime());
                }
                if (entity.getSearchType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, entity.getSearchType());
                }
                if (entity.getSearchInfoId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getSearchInfoId());
                }
                final byte[] _tmp;
                _tmp = serializableConverter.fromSerializable(entity.getSearchInfo());
                if (_tmp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindBlob(7, _tmp);
                }
                // Position 8 is the WHERE id; it is the same value bound at position 1.
                if (entity.getId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, entity.getId());
                }
            }
        };
        // SharedSQLiteStatement compiles this SQL once and hands the compiled statement out again
        // after each release.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM recent_searches";
                return _query;
            }
        };
    }

    @Override
    public void insert(SearchHistory history) throws IOException {
        // If insertAdapter throws, setTransactionSuccessful is skipped and endTransaction rolls
        // the insert back, so no partial write remains.
        database.beginTransaction();
        try {
            insertAdapter.insert(history);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(SearchHistory history) throws IOException {
        database.beginTransaction();
        try {
            // handle runs the UPDATE for this one entity; if no row has its id, nothing changes
            // and no row is added.
            updateAdapter.handle(history);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // Acquired before the transaction and released in finally, so the shared statement is
        // freed even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public SearchHistory findByPersonAndInfoId(String personId, String searchInfoId) {
        final String _sql = "select * from recent_searches where personId = ? and searchInfoId = ?";
        // Takes a pooled query object sized for two arguments; the finally block below returns it
        // to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null argument binds NULL, and personId = NULL is never true in SQL, so a null personId
        // or searchInfoId finds no row and the method returns null.
        if (personId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, personId);
        }
        _argIndex = 2;
        if (searchInfoId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, searchInfoId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            // Column positions are looked up by name once, before reading; getColumnIndexOrThrow
            // throws if the result lacks a column, so the table must keep these names.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfPersonId = _cursor.getColumnIndexOrThrow("personId");
            final int _cursorIndexOfKeyWord = _cursor.getColumnIndexOrThrow("keyWord");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
            final int _cursorIndexOfSearchType = _cursor.getColumnIndexOrThrow("searchType");
            final int _cursorIndexOfSearchInfoId = _cursor.getColumnIndexOrThrow("searchInfoId");
            final int _cursorIndexOfSearchInfo = _cursor.getColumnIndexOrThrow("searchInfo");
            final SearchHistory _result;
            // Only the first matching row is read. Any further rows with the same person and info
            // id are ignored, and with no match the result is null.
            if (_cursor.moveToFirst()) {
                final Integer _tmpId;
                // The numeric columns are checked with isNull first, so a NULL value stays null in
                // the boxed field instead of being read as a number.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }
                final String _tmpPersonId;
                // Text columns need no check, since getString returns null for a NULL column.
                _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
                final String _tmpKeyWord;
                _tmpKeyWord = _cursor.getString(_cursorIndexOfKeyWord);
                final Long _tmpUpdateTime;
                if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                    _tmpUpdateTime = null;
                } else {
                    _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                }
                final Integer _tmpSearchType;
                if (_cursor.isNull(_cursorIndexOfSearchType)) {
                    _tmpSearchType = null;
                } else {
                    _tmpSearchType = _cursor.getInt(_cursorIndexOfSearchType);
                }
                final String _tmpSearchInfoId;
                _tmpSearchInfoId = _cursor.getString(_cursorIndexOfSearchInfoId);
                final byte[] _tmp;
                _tmp = _cursor.getBlob(_cursorIndexOfSearchInfo);
                final Serializable _tmpSearchInfo;
                // The stored bytes go back through the converter to rebuild searchInfo; a NULL
                // column reaches the converter as a null array.
                _tmpSearchInfo = serializableConverter.toSerializable(_tmp);
                _result = new SearchHistory(_tmpId, _tmpPersonId, _tmpKeyWord, _tmpUpdateTime, _tmpSearchType, _tmpSearchInfoId, _tmpSearchInfo);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query here happen whether mapping succeeds or
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteList(List<SearchHistory> histories) throws IOException {
        database.beginTransaction();
        try {
            // All the listed deletes share one transaction, so either every row is removed or, if
            // one throws, none is.
            deleteAdapter.handleMultiple(histories);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<SearchHistory>> queryByTypes(String personId, List<Integer> searchTypes) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select * from recent_searches where personId = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and searchType in(");
        // searchTypes must not be null, since its size is read directly to build the SQL.
        final int _inputSize = searchTypes.size();
        // Adds one placeholder per type; for example, two types produce "in(?,?)".
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") order by updateTime desc");
        final String _sql = _stringBuilder.toString();
        // One argument for personId plus one per type; with types [1, 3] this is 3, bound at
        // positions 1, 2 and 3.
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        if (personId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, personId);
        }
        // Types are bound from position 2, after personId. A null entry binds NULL, which IN never
        // matches.
        _argIndex = 2;
        for (Integer _item : searchTypes) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The query runs on the database's query executor, not on the caller's thread; getLiveData
        // returns a LiveData that computes the list once it becomes active.
        return new ComputableLiveData<List<SearchHistory>>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<SearchHistory> compute() {
                // The observer is created and registered only on the first compute, so later
                // recomputations do not stack up more observers.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("recent_searches") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any write to recent_searches marks this data invalid, so
                            // ComputableLiveData runs compute again and posts a fresh list.
                            invalidate();
                        }
                    };
                    // Registered weakly, so the tracker does not keep the observer alive; the
                    // _observer field is what keeps it reachable while this object lives.
                    database.getInvalidationTracker().addWeakObserver(_observer);
                }
                // The same bound statement is reused on every recomputation, so it is kept for the
                // life of this object rather than released after each query.
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfPersonId = _cursor.getColumnIndexOrThrow("personId");
                    final int _cursorIndexOfKeyWord = _cursor.getColumnIndexOrThrow("keyWord");
                    final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
                    final int _cursorIndexOfSearchType = _cursor.getColumnIndexOrThrow("searchType");
                    final int _cursorIndexOfSearchInfoId = _cursor.getColumnIndexOrThrow("searchInfoId");
                    final int _cursorIndexOfSearchInfo = _cursor.getColumnIndexOrThrow("searchInfo");
                    // Sized to the row count; with no match the list is empty, never null, unlike
                    // the single-row lookup above.
                    final List<SearchHistory> _result = new ArrayList<SearchHistory>(_cursor.getCount());
                    // The cursor starts before the first row, so moveToNext visits each row once,
                    // in the updateTime-descending order set by the SQL.
                    while (_cursor.moveToNext()) {
                        final SearchHistory _item1;
                        final Integer _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        final String _tmpPersonId;
                        _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
                        final String _tmpKeyWord;
                        _tmpKeyWord = _cursor.getString(_cursorIndexOfKeyWord);
                        final Long _tmpUpdateTime;
                        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                            _tmpUpdateTime = null;
                        } else {
                            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        }
                        final Integer _tmpSearchType;
                        if (_cursor.isNull(_cursorIndexOfSearchType)) {
                            _tmpSearchType = null;
                        } else {
                            _tmpSearchType = _cursor.getInt(_cursorIndexOfSearchType);
                        }
                        final String _tmpSearchInfoId;
                        _tmpSearchInfoId = _cursor.getString(_cursorIndexOfSearchInfoId);
                        final byte[] _tmp;
                        _tmp = _cursor.getBlob(_cursorIndexOfSearchInfo);
                        final Serializable _tmpSearchInfo;
                        _tmpSearchInfo = serializableConverter.toSerializable(_tmp);
                        _item1 = new SearchHistory(_tmpId, _tmpPersonId, _tmpKeyWord, _tmpUpdateTime, _tmpSearchType, _tmpSearchInfoId, _tmpSearchInfo);
                        _result.add(_item1);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the bound statement to its pool once this object is collected, since
                // compute reuses it until then.
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public LiveData<List<SearchHistory>> queryByPerson(String personId) {
        // Same mapping as queryByTypes but filtered by personId only, so rows of every search
        // type, including a NULL type, are returned.
        final String _sql = "select * from recent_searches where personId = ? order by updateTime desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (personId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, personId);
        }
        return new ComputableLiveData<List<SearchHistory>>(database.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<SearchHistory> compute() {
                // As in queryByTypes, the observer is registered once, on the first compute, and
                // afterwards each change to recent_searches triggers another compute.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("recent_searches") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfPersonId = _cursor.getColumnIndexOrThrow("personId");
                    final int _cursorIndexOfKeyWord = _cursor.getColumnIndexOrThrow("keyWord");
                    final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
                    final int _cursorIndexOfSearchType = _cursor.getColumnIndexOrThrow("searchType");
                    final int _cursorIndexOfSearchInfoId = _cursor.getColumnIndexOrThrow("searchInfoId");
                    final int _cursorIndexOfSearchInfo = _cursor.getColumnIndexOrThrow("searchInfo");
                    // An empty result yields an empty list rather than null.
                    final List<SearchHistory> _result = new ArrayList<SearchHistory>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SearchHistory _item;
                        final Integer _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }
                        final String _tmpPersonId;
                        _tmpPersonId = _cursor.getString(_cursorIndexOfPersonId);
                        final String _tmpKeyWord;
                        _tmpKeyWord = _cursor.getString(_cursorIndexOfKeyWord);
                        final Long _tmpUpdateTime;
                        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
                            _tmpUpdateTime = null;
                        } else {
                            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                        }
                        final Integer _tmpSearchType;
                        if (_cursor.isNull(_cursorIndexOfSearchType)) {
                            _tmpSearchType = null;
                        } else {
                            _tmpSearchType = _cursor.getInt(_cursorIndexOfSearchType);
                        }
                        final String _tmpSearchInfoId;
                        _tmpSearchInfoId = _cursor.getString(_cursorIndexOfSearchInfoId);
                        final byte[] _tmp;
                        _tmp = _cursor.getBlob(_cursorIndexOfSearchInfo);
                        final Serializable _tmpSearchInfo;
                        _tmpSearchInfo = serializableConverter.toSerializable(_tmp);
                        _item = new SearchHistory(_tmpId, _tmpPersonId, _tmpKeyWord, _tmpUpdateTime, _tmpSearchType, _tmpSearchInfoId, _tmpSearchInfo);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }
}
