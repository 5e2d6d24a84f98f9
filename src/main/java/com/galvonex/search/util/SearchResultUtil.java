/*
 * A helper that caps a result list for display without changing the caller's list.
 */
package com.galvonex.search.util;

import com.galvonex.search.entity.SearchInfo;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultUtil {

    private SearchResultUtil() {
    }

    /**
     * The first max results (a new list), or the list itself when it is shorter or max is 0 or less.
     */
    public static List<SearchInfo> limit(List<SearchInfo> list, int max) {
        if (list == null || max <= 0 || list.size() <= max) {
            return list;
        }
        // For example, 8 results with max 3 give a new 3-item list; the copy is detached from the
        // source list.
        return new ArrayList<>(list.subList(0, max));
    }
}
