/*
 * A mutable holder: callers fill the returned list directly and set the flag themselves, and
 * nothing here copies, limits or checks the results.
 */
package com.galvonex.search.cache;

import com.galvonex.search.entity.SearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached results of one type, and whether the server has more of them.
 */
public class CacheEntry {
    /**
     * Final and created with the entry, so getList never returns null and callers add to or clear
     * this same list in place.
     */
    private final List<SearchInfo> list = new ArrayList<>();
    private boolean hasMore;

    public List<SearchInfo> getList() {
        return list;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
