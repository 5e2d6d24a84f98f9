/*
 * Declares the calls a search screen makes on its presenter: setting its configuration, keyword
 * and organization searches, searches by SearchParams, refresh, start and teardown.
 */
package com.galvonex.search.base.contract;

import com.galvonex.search.SearchConfig;
import com.galvonex.search.file.SearchParams;

/**
 * What a search screen asks of its presenter.
 */
public interface Presenter {

    void setSearchOption(SearchConfig searchOption);

    void refreshSearch(SearchParams params);

    void doSearch(SearchParams params);

    void destroy(boolean isRelease);

    void start();

    void searchKeyword(String keyword);

    void searchContactsByOrg(String orgId);
}
