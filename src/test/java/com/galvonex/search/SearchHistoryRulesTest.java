/*
 * Tests the rules under the search histories. Opened results are kept per user in
 * SearchHistoryRepo, newest first, capped at ten and de-duplicated by the opened item. The history
 * adapter shows only the types of the current search kind. Typed keywords live in
 * SearchHistoryStore, keyed by enterprise, type and word. The last two tests check plain
 * SearchInfo behaviour: its sort order and its HTML highlighting of matched text. The open helper
 * sleeps after every save so each row gets a distinct update time; the tests order rows by that
 * time.
 */
package com.galvonex.search;

import static com.galvonex.search.SearchTestSupport.rows;
import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galvonex.module.search.R;
import com.galvonex.search.all.history.SearchHistoryAdapter;
import com.galvonex.search.all.history.SearchHistoryPresenter;
import com.galvonex.search.all.history.SearchHistoryView;
import com.galvonex.search.dao.SearchHistoryStore;
import com.galvonex.search.dao.history.SearchHistory;
import com.galvonex.search.dao.history.SearchHistoryRepo;
import com.galvonex.search.entity.KeyWordHistory;
import com.galvonex.search.entity.SearchInfo;
import com.kingdee.eas.eclite.model.Me;
import com.kingdee.eas.eclite.model.PersonDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.schedulers.Schedulers;
import server.StubServer;

/** The rules the histories rest on: opened results and typed keywords. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryRulesTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Also empties both histories and sets the user u1001 and enterprise e100 that the saves
        // below are filed under.
        server = SearchTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Saves an opened contact-like result for user u1001 under keyword "k". It blocks on the io
     * scheduler, so the row is stored before the next call.
     */
    private static void open(int searchType, String id, String name) throws InterruptedException {
        SearchInfo info = new SearchInfo();
        info.searchType = searchType;
        info.person = new PersonDetail();
        info.person.id = id;
        info.person.name = name;
        SearchHistoryRepo.getInstance().saveSearchInfo("u1001", "k", info).subscribeOn(Schedulers.io()).blockingAwait();
        Thread.sleep(3); // one update time each
    }

    @Test
    public void historyShowsTheTenNewestAndDropsTheRestAndAReopenedResultMovesUp() throws Exception {
        // Twelve opens followed by a reopen of p0 leave p0 on top under its new name. Persons 11
        // down to 3 follow, which makes ten rows. Persons 1 and 2 are dropped, and the old p0 row
        // is replaced, not duplicated.
        for (int i = 0; i < 12; i++) {
            open(SearchInfo.SEARCHTYPE_CONTACT, "p" + i, "Person " + i);
        }
        open(SearchInfo.SEARCHTYPE_CONTACT, "p0", "Person 0 again");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = activity.findViewById(R.id.search_history_list);
        // Each row reads as name, keyword and delete label joined by "|", for example "Person
        // 11|k|Delete".
        idleUntil(() -> history.getAdapter().getCount() == 10);
        List<String> expected = new ArrayList<>(Arrays.asList("Person 0 again|k|Delete"));
        for (int i = 11; i >= 3; i--) {
            expected.add("Person " + i + "|k|Delete");
        }
        assertEquals(expected, rows(history));
        // the two oldest are gone from the store too
        List<List<SearchHistory>> stored = new ArrayList<>();
        // The wait itself is the check: it ends only when the latest LiveData emission, observed
        // with the activity as owner, holds exactly ten stored rows.
        SearchHistoryRepo.getInstance().queryByPerson("u1001").observe(activity, stored::add);
        idleUntil(() -> !stored.isEmpty() && stored.get(stored.size() - 1).size() == 10);
    }

    @Test
    public void historyOfOneSearchKindShowsItsTypesOnly() throws Exception {
        open(SearchInfo.SEARCHTYPE_CONTACT, "p1", "Contact");
        open(SearchInfo.SEARCHTYPE_PUBLICACCOUNT, "p2", "Public account");
        // Only the contact shows in the general-search history; the public-account entry is
        // filtered out by type.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final SearchHistoryAdapter adapter = new SearchHistoryAdapter(activity, null);
        final boolean[] shown = new boolean[1];
        SearchConfig config = new SearchConfig();
        config.setGeneralSearch(true);
        new SearchHistoryPresenter().init(new SearchHistoryView() {
            @Override
            public SearchHistoryAdapter getAdapter() {
                return adapter;
            }

            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public void showHistoryLayout(boolean show) {
                shown[0] = show;
            }

            @Override
            public void updateHistoryLayout() {
            }
        }, config);
        // The presenter loads asynchronously and calls showHistoryLayout(true) once it has rows,
        // so the count is read only after that.
        idleUntil(() -> shown[0]);
        assertEquals(1, adapter.getCount());
        assertEquals(Integer.valueOf(SearchInfo.SEARCHTYPE_CONTACT), adapter.getItem(0).getSearchType());
    }

    private static List<String> keywords(List<KeyWordHistory> list) {
        List<String> words = new ArrayList<>();
        for (KeyWordHistory h : list) {
            words.add(h.keyWord + "/" + h.type);
        }
        return words;
    }

    /**
     * Trace for enterprise e100. Type 0 holds plan, re-saved last, then budget. Type 1 holds
     * budget, saved last, then team. The e200 rows never appear. A limit of 0, or a type with no
     * rows, gives null rather than an empty list.
     */
    @Test
    public void keywordsAreKeptPerEnterpriseAndTypeNewestFirst() throws Exception {
        SearchHistoryStore store = new SearchHistoryStore();
        store.saveKeyWord("plan", "0");
        Thread.sleep(3);
        store.saveKeyWord("team", "1");
        Thread.sleep(3);
        store.saveKeyWord("budget", "0");
        Thread.sleep(3);
        store.saveKeyWord("plan", "0"); // again: the same row, now the newest
        Thread.sleep(3);
        store.saveKeyWord("budget", "1"); // another type: a row of its own
        // Switching open_eid files the next two saves under another enterprise. It is switched
        // back so the queries read e100's rows.
        Me.get().open_eid = "e200";
        store.saveKeyWord("other company", "0");
        store.saveKeyWord("plan", "0"); // another company's: a row of its own
        Me.get().open_eid = "e100";

        assertEquals(Arrays.asList("plan/0", "budget/0"), keywords(store.queryHistory(10, "0")));
        assertEquals(Arrays.asList("plan/0"), keywords(store.queryHistory(1, "0")));
        assertEquals(Arrays.asList("budget/1", "team/1"), keywords(store.queryHistory(10, "1")));
        assertNull(store.queryHistory(0, "0"));

        // Deleting type 1 removes its two rows and leaves type 0's two rows untouched.
        assertEquals(2, store.deleteByType("1"));
        assertNull(store.queryHistory(10, "1"));
        assertEquals(2, store.queryHistory(10, "0").size());
    }

    @Test
    public void resultsSortByTypeAndKeepTheirOrderWithinAType() {
        List<SearchInfo> results = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            SearchInfo info = new SearchInfo();
            info.searchType = i % 2 == 0 ? SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE : SearchInfo.SEARCHTYPE_WEB_FILE;
            results.add(info);
        }
        List<SearchInfo> sorted = new ArrayList<>(results);
        Collections.sort(sorted);
        List<SearchInfo> expected = new ArrayList<>();
        for (int type : new int[]{SearchInfo.SEARCHTYPE_WEB_FILE, SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE}) {
            for (SearchInfo info : results) {
                if (info.searchType == type) expected.add(info);
            }
        }
        assertEquals(expected, sorted);
    }

    @Test
    public void matchedTextIsHighlightedAndALongLeadIsCut() {
        String em = SearchInfo.HIGHLIGHT_PATTERN_LEFT;
        assertEquals("Q3 <font color='255'>plan</font>.pptx",
                SearchInfo.getHighLightToShowForHtml(Arrays.asList(null, "Q3 " + em + "plan</em>.pptx", "ignored"), 255));
        assertEquals("...ng <font color='-16776961'>plan</font>.pdf",
                SearchInfo.getHighLightToShowForHtml(Arrays.asList("Onboarding " + em + "plan</em>.pdf"), 0xFF0000FF));
        assertNull(SearchInfo.getHighLightToShowForHtml(new ArrayList<String>(), 255));
    }
}
