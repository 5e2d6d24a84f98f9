/*
 * Drives SearchPresenter through a recording SearchView: each test configures a SearchConfig,
 * constructs the presenter, calls start, then issues a search and waits until the view receives a
 * result. The shown map keeps the latest list handed to showResult for each search type, and
 * footers records every footer state in order. Together they let tests check which types were
 * shown and how loading ended. Results for contacts arrive under type 0.
 */
package com.galvonex.search;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galvonex.search.base.contract.Presenter;
import com.galvonex.search.base.contract.SearchView;
import com.galvonex.search.entity.SearchInfo;
import com.kdweibo.android.ui.view.LoadingFooter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ApiError;
import server.StubServer;

/** SearchPresenter driven as a search screen drives it, its view recorded. */
@RunWith(RobolectricTestRunner.class)
public class SearchPresenterTest {

    private StubServer server;
    /**
     * Keyed by search type; put keeps only the latest list, and a null list still adds its key,
     * which the failure test relies on.
     */
    private final Map<Integer, List<SearchInfo>> shown = new HashMap<>();
    /**
     * Every footer state in call order, so a count of 1 shows that only one search reached the
     * footer.
     */
    private final List<LoadingFooter.State> footers = new ArrayList<>();

    private final SearchView view = new SearchView() {
        @Override
        public void setPresenter(Presenter presenter) {
        }

        @Override
        public void showResult(int searchType, List<SearchInfo> list, String from, boolean isFromLocal) {
            shown.put(searchType, list);
        }

        @Override
        public void setFooterState(LoadingFooter.State state) {
            footers.add(state);
        }

        @Override
        public void showGlobalResult(List<SearchInfo> list, String keyword) {
        }

        @Override
        public void resetView() {
            shown.clear();
        }
    };

    @Before
    public void setUp() {
        server = SearchTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> names(List<SearchInfo> list) {
        List<String> names = new ArrayList<>();
        for (SearchInfo info : list) {
            names.add(info.person.name);
        }
        return names;
    }

    /**
     * Contacts must be switched on before the presenter is built, and start must run before any
     * search.
     */
    private SearchPresenter contactsPresenter(SearchConfig config) {
        config.setContacts(true);
        SearchPresenter presenter = new SearchPresenter(view, config);
        presenter.start();
        return presenter;
    }

    @Test
    public void listsTheContactsOfOneOrganisation() {
        SearchConfig config = new SearchConfig();
        config.setOrgId("o-eng");
        contactsPresenter(config).searchContactsByOrg("o-eng");
        idleUntil(() -> shown.containsKey(0));
        assertEquals(Arrays.asList("Omar Reyes", "Mei Tanaka"), names(shown.get(0)));
        assertEquals(LoadingFooter.State.TheEnd, footers.get(footers.size() - 1));
    }

    @Test
    public void contactsLimitedByDepartmentAreThoseOfMine() {
        SearchConfig config = new SearchConfig();
        config.setLimitedByDepartment(true);
        contactsPresenter(config).searchKeyword("a");
        idleUntil(() -> shown.containsKey(0));
        // With the department limit, keyword "a" yields only Lena Hart, though Omar Reyes and Mei
        // Tanaka also contain an "a".
        assertEquals(Arrays.asList("Lena Hart"), names(shown.get(0)));
    }

    @Test
    public void aNewKeywordDropsTheResultsOfTheSearchBefore() throws Exception {
        SearchPresenter presenter = contactsPresenter(new SearchConfig());
        presenter.searchKeyword("Omar");
        // The second keyword follows at once. After the sleep lets any late reply for "Omar"
        // arrive, only Mei's result and one footer state may have reached the view.
        presenter.searchKeyword("Mei");
        idleUntil(() -> shown.containsKey(0));
        Thread.sleep(300);
        idleUntil(() -> true);
        assertEquals(Arrays.asList("Mei Tanaka"), names(shown.get(0)));
        assertEquals(1, footers.size());
    }

    @Test
    public void groupAndAccountModeSearchesTheGroupTypeToo() {
        SearchConfig config = new SearchConfig();
        config.setGroupAndAccount(true);
        SearchPresenter presenter = new SearchPresenter(view, config);
        presenter.start();
        presenter.searchKeyword("plan");
        // With group-and-account mode on, results also arrive under key 9.
        idleUntil(() -> shown.containsKey(9));
        assertEquals(1, shown.get(9).size());
    }

    @Test
    public void aFailedSearchShowsItsTypeEmptyAndEndsTheFooter() {
        // Every query now fails with a 500. The files type is then shown with a null list, the
        // footer moves to TheEnd exactly once, and no contact result appears because only files
        // were enabled.
        server.route("/search/v1/query", call -> {
            throw new ApiError(500, "search is down");
        });
        SearchConfig config = new SearchConfig();
        config.setFiles(true);
        SearchPresenter presenter = new SearchPresenter(view, config);
        presenter.start();
        presenter.searchKeyword("plan");
        idleUntil(() -> shown.containsKey(SearchInfo.SEARCHTYPE_WEB_FILE));
        assertEquals(null, shown.get(SearchInfo.SEARCHTYPE_WEB_FILE));
        assertEquals(Arrays.asList(LoadingFooter.State.TheEnd), footers);
        assertFalse(shown.containsKey(0));
    }
}
