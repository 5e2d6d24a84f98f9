/*
 * The contract of a per-type searcher. Callers set its type and configuration, start searches by
 * request, by keyword or by file parameters, and stop them with cancel or destroy.
 */
package com.galvonex.search.searcher;

import com.galvonex.search.SearchConfig;
import com.galvonex.search.entity.SearchRequest;
import com.galvonex.search.file.SearchParams;

/**
 * Searches one type of result and reports to its listener.
 */
public interface Searcher {

    void setLoading(boolean loading);

    /** Drops the results of the searches under way. */
    void cancel();

    /** Cancels and reports nothing more. */
    void destroy();

    void search(SearchRequest request);

    void search(String keyword, int pageSize);

    void search(SearchParams params, int pageSize);

    void searchByOrg(SearchRequest request);

    void setSearchType(int searchType);

    void setConfig(SearchConfig config);
}
