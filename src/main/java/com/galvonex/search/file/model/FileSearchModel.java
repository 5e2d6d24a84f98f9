/*
 * Keeps one shared SearchParams for the file tab and starts a search through a given Searcher
 * whenever a filter changes. Each setter writes its field and then calls search. search quietly
 * skips the call while there is no keyword or no searcher, so filters set before a keyword only
 * take effect on the next search. resetParams clears the filters without searching. clear swaps in
 * a new SearchParams, so objects returned by earlier getParams calls are no longer the live ones.
 */
package com.galvonex.search.file.model;

import android.content.Context;
import android.text.TextUtils;

import com.galvonex.module.search.R;
import com.galvonex.search.file.SearchParams;
import com.galvonex.search.searcher.Searcher;

/**
 * The file search of the file tab: its keyword and filters. Setting a filter searches again.
 */
public final class FileSearchModel {

    private static final FileSearchModel instance = new FileSearchModel();
    /**
     * The page size passed on every search started from this model.
     */
    private static final int PAGE_SIZE = 10;

    private SearchParams params = new SearchParams();

    public static FileSearchModel getInstance() {
        return instance;
    }

    public SearchParams getParams() {
        return params;
    }

    /**
     * The label of the time filter set (codes 4, 8, 90, 91), "" for none.
     */
    public String getTimeText(Context context) {
        if ("4".equals(params.timeRange)) {
            return context.getString(R.string.search_filter_time_text1);
        } else if ("8".equals(params.timeRange)) {
            return context.getString(R.string.search_filter_time_text2);
        } else if ("90".equals(params.timeRange)) {
            return context.getString(R.string.search_filter_time_text3);
        } else if ("91".equals(params.timeRange)) {
            return context.getString(R.string.search_filter_time_text4);
        }
        return "";
    }

    public void setSender(Searcher searcher, String uid, String name) {
        params.senderId = uid;
        params.senderName = name;
        search(searcher);
    }

    public void setTimeRange(Searcher searcher, int timeCode) {
        // Stores the code as text, e.g. 90 becomes "90", which is the form getTimeText compares
        // against.
        params.timeRange = String.valueOf(timeCode);
        search(searcher);
    }

    public void setFileType(Searcher searcher, String fileType) {
        params.fileType = fileType;
        search(searcher);
    }

    /** Drops the filters, keeps the keyword. */
    public void resetParams() {
        params.senderId = null;
        params.senderName = null;
        params.timeRange = null;
        params.fileType = null;
    }

    /** Searches the keyword with the filters set; without a keyword there is nothing to search. */
    public void search(Searcher searcher) {
        if (searcher == null || TextUtils.isEmpty(params.keyWord)) {
            return;
        }
        // Marks the searcher as loading before sending; SearcherImpl clears the flag when a reply
        // arrives successfully or when the search is cancelled.
        searcher.setLoading(true);
        searcher.search(params, PAGE_SIZE);
    }

    /** Drops keyword and filters. */
    public void clear() {
        params = new SearchParams();
    }
}
