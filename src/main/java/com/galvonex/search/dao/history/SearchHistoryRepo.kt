/*
 * Keeps per-person search history in a Room database opened through a WCDB open helper, shared
 * through one lazily created instance bound to the app context. Writes and deletes are wrapped in
 * Completable or Observable, so they run only when subscribed and on the scheduler the caller
 * chooses. The two queries return LiveData straight from the DAO. saveSearchInfo upserts by person
 * and info id: it inserts the first time and afterwards refreshes the time, keyword and info.
 */
package com.galvonex.search.dao.history

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.room.Room
import androidx.room.RoomDatabase
import com.tencent.wcdb.room.db.WCDBOpenHelperFactory
import com.galvonex.foundation.YzjFoundationEnv
import com.galvonex.search.entity.SearchInfo
import io.reactivex.Completable
import io.reactivex.Observable

class SearchHistoryRepo private constructor(context: Context) {

    companion object {
        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SearchHistoryRepo(YzjFoundationEnv.getApp())
        }
    }

    private val database: SearchHistoryDatabase = Room.databaseBuilder(
        context, SearchHistoryDatabase::class.java, "search_db"
    )
        .openHelperFactory(WCDBOpenHelperFactory())
        .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
        .build()

    fun saveSearchInfo(personId: String, keyWord: String, searchInfo: SearchInfo): Completable {
        return Completable.fromAction {
            val searchInfoId = searchInfo.getSearchInfoId(keyWord)
            // An entry whose info yields no id is dropped silently, and the Completable still
            // completes.
            if (TextUtils.isEmpty(searchInfoId)) {
                return@fromAction
            }
            val findResult = database.historyDao.findByPersonAndInfoId(personId, searchInfoId)
            // When a row exists it is refreshed instead, so repeating a search moves it forward in
            // time rather than adding a duplicate.
            if (findResult == null) {
                val history = SearchHistory(
                    null,
                    personId,
                    keyWord,
                    System.currentTimeMillis(),
                    searchInfo.searchType,
                    searchInfoId,
                    searchInfo
                )
                database.historyDao.insert(history)
            } else {
                findResult.updateTime = System.currentTimeMillis()
                findResult.keyWord = keyWord
                findResult.searchInfo = searchInfo
                database.historyDao.update(findResult)
            }
        }
    }


    fun clearAll(): Completable {
        return Completable.fromAction {
            database.historyDao.deleteAll()
        }
    }

    fun clearAllObservable(): Observable<Int> {
        return Observable.create<Int> { e ->
            database.historyDao.deleteAll()
            // The -1 carries no count; it only signals that the delete ran before completion.
            e.onNext(-1)
            e.onComplete()
        }
    }

    fun deleteObservable(list: List<SearchHistory>): Observable<Int> {
        return Observable.create<Int> { e ->
            database.historyDao.deleteList(list)
            e.onNext(-1)
            e.onComplete()
        }
    }

    fun deleteHistories(list: List<SearchHistory>): Completable {
        return Completable.fromAction {
            database.historyDao.deleteList(list)
        }
    }

    fun queryByTypes(personId: String, searchTypes: List<Int>): LiveData<List<SearchHistory>> {
        return database.historyDao.queryByTypes(personId, searchTypes)
    }

    fun queryByPerson(personId: String): LiveData<List<SearchHistory>> {
        return database.historyDao.queryByPerson(personId)
    }

}
