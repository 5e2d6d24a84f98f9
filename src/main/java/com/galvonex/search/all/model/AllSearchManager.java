/*
 * Keeps one process-wide instance holding the all-search result cache, a notifier that feeds that
 * cache, the type last chosen through a "more" entry, and a page index. Results reach the cache
 * only through the notifier. Tabs then read them back through getResultCache and needsLimit.
 */
package com.galvonex.search.all.model;

import com.galvonex.search.cache.SearchResultCache;
import com.galvonex.search.entity.SearchInfo;

import java.util.List;

/**
 * Shared state of the all-search page and the tabs opened from it: the results it found per type
 * (so a tab shows them without searching again) and the type whose section the tab scrolls to.
 */
public final class AllSearchManager {

    /** Receives the all-search results as they arrive. */
    public interface Notifier {
        void onAllResult(int searchType, List<SearchInfo> list, boolean hasMore);
    }

    private static final AllSearchManager instance = new AllSearchManager();

    private final SearchResultCache resultCache = new SearchResultCache();
    private final Notifier notifier = new Notifier() {
        @Override
        public void onAllResult(int searchType, List<SearchInfo> list, boolean hasMore) {
            // Every delivery goes straight into the cache along with its hasMore flag, which
            // needsLimit later reads per type.
            resultCache.addResults(searchType, list, hasMore);
        }
    };
    /**
     * -1 until SearchBaseFragment records a tapped "more" entry; after that it holds the last type
     * tapped.
     */
    private int selectedType = -1;
    private int esPageIndex;

    public static AllSearchManager getInstance() {
        return instance;
    }

    public SearchResultCache getResultCache() {
        return resultCache;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /**
     * A type the server has more results of is shown a page at a time.
     */
    public boolean needsLimit(int searchType) {
        return resultCache.hasMoreResults(searchType);
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public int getEsPageIndex() {
        return esPageIndex;
    }
}
