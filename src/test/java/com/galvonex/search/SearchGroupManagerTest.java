/*
 * Tests the in-group search of SearchGroupManager against a stub server: keyword searches of chat
 * records and files, the group's latest files and the group's file filters. Each test starts a
 * fresh server with SearchTestSupport.start and then calls release on the manager singleton, so
 * lists loaded by an earlier test cannot satisfy a later wait or assertion. The search helper
 * turns the listener-based call into a blocking one. It stores the result in an AtomicReference
 * and waits with idleUntil until the reference is set. Loading the latest files reads open_token
 * from the "account_config" shared preferences, so each test writes it before calling
 * loadLatestFiles.
 */
package com.galvonex.search;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.search.base.SearchAdapter;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchResult;
import com.galvonex.search.file.filter.FilterItem;
import com.galvonex.search.ingroup.model.SearchGroupManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/** Search inside one group: chat records, files, the latest files and the file filters. */
@RunWith(RobolectricTestRunner.class)
public class SearchGroupManagerTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = SearchTestSupport.start();
        // Must run after the server starts; the last test relies on getSearchInfoList being null
        // until a load succeeds.
        SearchGroupManager.getInstance().release();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Blocks until onSuccess delivers a non-null result; a null result would leave the wait
     * unfinished.
     */
    private static SearchResult search(int type, String params) throws Exception {
        AtomicReference<SearchResult> result = new AtomicReference<>();
        SearchGroupManager.getInstance().search(type, new JSONObject(params), new Response.Listener<SearchResult>() {
            @Override
            protected void onSuccess(SearchResult r) {
                result.set(r);
            }

            @Override
            protected void onFail(NetworkException exception) {
                // A failed request throws from the callback and never sets the result, so it
                // cannot pass as an empty search.
                throw new AssertionError(exception);
            }
        });
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    private static List<String> titles(List<SearchInfo> list) {
        List<String> titles = new ArrayList<>();
        for (SearchInfo info : list) {
            titles.add(SearchAdapter.titleOf(info));
        }
        return titles;
    }

    @Test
    public void searchesTheChatRecordsAndTheFilesOfAGroup() throws Exception {
        // Type 1 returns the chat records matching "plan", here two with hasMore false; type 2
        // returns files, filtered further by senderId.
        SearchResult records = search(1, "{\"groupId\":\"g2001\",\"keyword\":\"plan\"}");
        assertEquals(2, records.count);
        assertFalse(records.hasMore);
        assertEquals(Arrays.asList("Roadmap plan for Q3 is ready", "Please review the test plan"), titles(records.infoList));
        assertEquals("Product team", records.infoList.get(0).group.groupName);

        SearchResult files = search(2, "{\"groupId\":\"g2001\",\"keyword\":\"plan\",\"senderId\":\"u1003\"}");
        assertEquals(Arrays.asList("plan-notes.txt", "Test plan.docx"), titles(files.infoList));
        assertEquals(SearchInfo.SEARCHTYPE_WEB_FILE, files.infoList.get(0).searchType);
        assertEquals("m61055", files.infoList.get(0).getSearchInfoId("plan"));
    }

    @Test
    public void loadsTheLatestFilesAndTheFileFiltersOfAGroup() {
        // commit() rather than apply() writes the token synchronously, so it is in place before
        // loadLatestFiles reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("account_config", Context.MODE_PRIVATE)
                .edit().putString("open_token", "tok-u1001").commit();
        SearchGroupManager manager = SearchGroupManager.getInstance();
        manager.loadLatestFiles("g2001");
        manager.loadFileFilters("g2001");
        // The two loads finish independently, so the wait covers both lists and stops only once
        // all four filters are present.
        idleUntil(() -> manager.getSearchInfoList() != null && manager.getFilterList() != null && manager.getFilterList().size() == 4);
        assertEquals(Arrays.asList("Q3 plan.pptx", "plan-notes.txt", "Logo.png", "Test plan.docx", "Plan overview.pdf"),
                titles(manager.getSearchInfoList()));
        List<String> filters = new ArrayList<>();
        for (FilterItem item : manager.getFilterList()) {
            filters.add(item.title + "/" + item.sender);
        }
        // Filters come out as one entry per sender followed by a final "Other/other" entry.
        assertEquals(Arrays.asList("Omar Reyes/u1002", "Mei Tanaka/u1003", "Lena Hart/u1001", "Other/other"), filters);
    }

    @Test
    public void latestFilesNeedTheAccountsToken() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("account_config", Context.MODE_PRIVATE)
                .edit().putString("open_token", "stale").commit();
        SearchGroupManager.getInstance().loadLatestFiles("g2001");
        // A rejected token leaves nothing to wait for, so the test sleeps while the request
        // returns and then idles once to run any queued callbacks before checking that the list
        // stayed null.
        Thread.sleep(500);
        idleUntil(() -> true);
        assertNull(SearchGroupManager.getInstance().getSearchInfoList());
    }
}
