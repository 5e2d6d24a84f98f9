/*
 * Caches search results per search type in a SparseArray keyed by type, together with a flag for
 * whether more results can be fetched. addResults appends to a type's list or creates its entry,
 * getResults and hasMoreResults read entries back, and removeResults and clearAllData drop them.
 */
package com.galvonex.search.cache;

import android.util.SparseArray;

import com.galvonex.search.entity.SearchInfo;

import java.util.List;

public class SearchResultCache {
    /**
     * Static, so adds and reads are serialized across every cache instance, not only this one.
     */
    private static final Object lock = new Object();
    private SparseArray<CacheEntry> entries;

    public SearchResultCache() {
        entries = new SparseArray<>();
    }

    /**
     * 添加某类型的数据，并设置是否可以继续搜索
     */
    public void addResults(int searchType, List<SearchInfo> results, boolean hasMore) {
        synchronized (lock) {
            // hasMore is set only when a type's entry is first created; later calls append results
            // but keep that flag. For example, addResults(t, a, true) then addResults(t, b, false)
            // leaves a followed by b, and hasMoreResults(t) stays true.
            if (entries == null || entries.get(searchType) == null) {
                CacheEntry entry = new CacheEntry();
                entry.getList().addAll(results);
                entry.setHasMore(hasMore);
                entries.append(searchType, entry);
            }else {
                entries.get(searchType).getList().addAll(results);
            }
        }
    }

    public void clearAllData(){
        if (entries != null){
            entries.clear();
        }
    }

    /**
     * 是否有更多数据可以搜索
     */
    public boolean hasMoreResults(int searchType) {
        // A type that was never added, or was removed, reports no more results.
        CacheEntry entry = entries.get(searchType);
        if (entry == null) {
            return false;
        }
        return entry.isHasMore();
    }

    /**
     * 获取某类型的搜索结果
     */
    public List<SearchInfo> getResults(int searchType) {
        synchronized (lock) {
            // Returns null rather than an empty list for an unknown type; otherwise returns the
            // entry's own list.
            if (entries == null || entries.get(searchType) == null) {
                return null;
            }
            return entries.get(searchType).getList();
        }
    }

    /**
     * 移除某类型的搜索结果
     */
    public void removeResults(int searchType) {
        if (entries != null){
            entries.remove(searchType);
        }
    }
}
