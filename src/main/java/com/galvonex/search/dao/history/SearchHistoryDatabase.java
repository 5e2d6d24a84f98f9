/*
 * Declares the Room database for the SearchHistory entity at schema version 1, and exposes its
 * DAO.
 */
package com.galvonex.search.dao.history;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {SearchHistory.class}, version = 1)
public abstract class SearchHistoryDatabase extends RoomDatabase {

    public abstract SearchHistoryDao getHistoryDao();

}
