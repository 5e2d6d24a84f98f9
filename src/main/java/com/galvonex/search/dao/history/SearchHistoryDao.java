/*
 * Declares the Room data access methods for the recent_searches table. They cover insert and
 * update that replace on conflict, deletion of given rows or of every row, and a single-row lookup
 * by person and info id. Two LiveData queries return a person's rows newest updateTime first, one
 * of them limited to a list of search types.
 */
package com.galvonex.search.dao.history;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.io.IOException;
import java.util.List;

/**
 * SearchHistoryDao_Impl implements it: each write runs in its own transaction, and both LiveData
 * queries recompute whenever recent_searches changes.
 */
@Dao
public interface SearchHistoryDao {

    /**
     * 插入搜索历史记录
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SearchHistory history) throws IOException;

    /**
     * 更新搜索历史记录
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(SearchHistory history) throws IOException;

    /**
     * 清空搜索历史记录
     */
    @Query("DELETE FROM recent_searches")
    void deleteAll();

    /**
     * 根据人员ID和搜索信息ID查询历史记录
     */
    @Query("select * from recent_searches where personId = :personId and searchInfoId = :searchInfoId")
    SearchHistory findByPersonAndInfoId(String personId, String searchInfoId);

    /**
     * 删除搜索历史记录
     */
    @Delete
    void deleteList(List<SearchHistory> searchHistories) throws IOException;

    /**
     * 根据人员ID和搜索类型查询搜索历史并按时间降序
     *
     * @param searchTypes 搜索类型集合
     */
    @Query("select * from recent_searches where personId = :personId and searchType in(:searchTypes) order by updateTime desc")
    LiveData<List<SearchHistory>> queryByTypes(String personId, List<Integer> searchTypes);

    /**
     * 根据人员ID查询搜索历史并按时间降序
     */
    @Query("select * from recent_searches where personId = :personId order by updateTime desc")
    LiveData<List<SearchHistory>> queryByPerson(String personId);

}
