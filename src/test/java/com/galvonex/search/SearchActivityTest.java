/*
 * Drives SearchActivity as a user would against the search data seeded by SearchTestSupport. It
 * types a keyword and fires the keyboard search action, then reads rows and titles from the list
 * of each tab fragment. The tabs are the all-search overview, files and other, at pager positions
 * 0, 1 and 2. Tests wait for all three tab fragments before searching, and use idleUntil because
 * results arrive asynchronously. Helpers find a tab's list, a section's "more" entry, open a row,
 * and pick a choice in the file filter dialog.
 */
package com.galvonex.search;

import static com.galvonex.search.SearchTestSupport.rows;
import static com.galvonex.search.SearchTestSupport.titles;
import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galvonex.module.search.R;
import com.galvonex.search.all.AllSearchFragment;
import com.galvonex.search.all.model.AllSearchManager;
import com.galvonex.search.file.SearchFileFragment;
import com.galvonex.search.file.SearchFilterDialog;
import com.galvonex.search.other.SearchOtherFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** The search screen as the user drives it: keyword, the all-search overview, a tab opened from it, history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private StubServer server;
    private SearchActivity activity;

    @Before
    public void setUp() {
        // Starts the server with the search fixtures, such as colleagues, files, cloud files,
        // knowledge docs and apps, that the titles below come from.
        server = SearchTestSupport.start();
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Setting text alone does not search. The IME search action on the box is what starts the
     * query.
     */
    private void search(String keyword) {
        EditText box = activity.findViewById(R.id.search_keyword);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Finds the fragment of the given tab class among those attached and returns its search_list.
     * A missing tab fails the test at once.
     */
    private ListView list(Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.search_list);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The "more" entry of a section of the list. */
    private static View more(ListView list, String title) {
        // Builds each row through the adapter and matches the first row whose title equals the
        // given one. It returns that row's search_item_more view, which only section-ending rows
        // are expected to have.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(R.id.search_item_title);
            if (t != null && title.contentEquals(t.getText())) {
                return row.findViewById(R.id.search_item_more);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void allSearchShowsEveryTypeAndASectionOpensItsTabFromTheCache() {
        // The three tab fragments are attached asynchronously. Searching earlier could miss a tab.
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        search("plan");
        ListView all = list(AllSearchFragment.class);
        idleUntil(() -> titles(all).containsAll(Arrays.asList("Nadia Planck", "Tomas Plana", "Product team", "Test plan.docx",
                "Marketing plan 2025.docx", "Onboarding plan.pdf", "Planning office", "Plan board", "How we plan releases")));
        List<String> rows = rows(all);
        // sections in type order under their titles, 3 results each at most, "more" under those a tab shows
        assertEquals("Partners|Nadia Planck|Nadia Planck", rows.get(0));
        assertEquals("Messages|Product team|Roadmap plan for Q3 is ready", rows.get(2));
        assertEquals(Arrays.asList("Files|Q3 plan.pptx|Q3 plan.pptx", "plan-notes.txt|plan-notes.txt",
                "Test plan.docx|Test plan.docx|More", "Cloud files|Marketing plan 2025.docx|Marketing plan 2025.docx|More"),
                rows.subList(4, 8));

        // Tapping "more" under the cloud-file section switches to the files tab, and that tab is
        // filled from the overview's cached results.
        more(all, "Marketing plan 2025.docx").performClick();
        ViewPager pager = activity.findViewById(R.id.search_pager);
        ListView files = list(SearchFileFragment.class);
        idleUntil(() -> pager.getCurrentItem() == 1 && titles(files).size() == 7);
        // every file the overview found (5), then the cloud file and the knowledge file; scrolled to the cloud file
        assertEquals(Arrays.asList("Q3 plan.pptx", "plan-notes.txt", "Test plan.docx", "Budget plan.xlsx", "Plan overview.pdf",
                "Marketing plan 2025.docx", "Onboarding plan.pdf"), titles(files));
        // The list is scrolled so that row 5, the cloud file, is visible, and it is not left at
        // the top.
        idleUntil(() -> files.getFirstVisiblePosition() > 0 && files.getFirstVisiblePosition() <= 5 && files.getLastVisiblePosition() >= 5);
        // After the jump, no type remains selected in AllSearchManager.
        assertEquals(-1, AllSearchManager.getInstance().getSelectedType());
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void aKnowledgeSectionOpensTheFileTabAtItsFilesWhenNoCloudFileMatched() {
        // With the cloud file gone, the knowledge file is the only result after the five files. It
        // lands at index 5 of a six-row list.
        server.state().list("cloudFiles").remove(0); // "Marketing plan 2025.docx"
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        search("plan");
        ListView all = list(AllSearchFragment.class);
        idleUntil(() -> titles(all).contains("Onboarding plan.pdf"));
        more(all, "Onboarding plan.pdf").performClick();
        ListView files = list(SearchFileFragment.class);
        idleUntil(() -> titles(files).size() == 6);
        assertEquals("Onboarding plan.pdf", titles(files).get(5));
        // scrolled to the knowledge file, after the five files
        idleUntil(() -> files.getFirstVisiblePosition() > 0 && files.getLastVisiblePosition() >= 5);
    }

    private static void open(ListView list, String title) {
        int i = titles(list).indexOf(title);
        // Clicks row i with position and id both i, as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    @Test
    public void openedResultsAreKeptNewestFirstAndDeletedOneOrAll() {
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        search("plan");
        ListView all = list(AllSearchFragment.class);
        ListView history = activity.findViewById(R.id.search_history_list);
        idleUntil(() -> titles(all).containsAll(Arrays.asList("Plan board", "Nadia Planck")));
        // Opening a result records it in history with the keyword used, one entry per opened
        // result.
        open(all, "Plan board");
        idleUntil(() -> history.getAdapter().getCount() == 1);
        open(all, "Nadia Planck");
        idleUntil(() -> history.getAdapter().getCount() == 2);

        ((EditText) activity.findViewById(R.id.search_keyword)).setText("");
        View historyLayout = activity.findViewById(R.id.search_history_layout);
        ViewGroup keywords = activity.findViewById(R.id.search_keywords);
        assertEquals(View.VISIBLE, historyLayout.getVisibility());
        // Newest first: Nadia Planck was opened last, so it comes first.
        assertEquals(Arrays.asList("Nadia Planck|plan|Delete", "Plan board|plan|Delete"), rows(history));
        assertEquals("plan", ((TextView) keywords.getChildAt(0)).getText().toString());

        // Row 1 is the older entry, Plan board. Deleting it leaves only Nadia Planck.
        history.getAdapter().getView(1, null, history).findViewById(R.id.search_history_delete).performClick();
        idleUntil(() -> history.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Nadia Planck|plan|Delete"), rows(history));

        activity.findViewById(R.id.search_history_clear).performClick();
        // Clearing removes both the history rows and the keyword chips, and then the whole history
        // layout is hidden.
        idleUntil(() -> history.getAdapter().getCount() == 0 && keywords.getChildCount() == 0);
        assertEquals(View.GONE, historyLayout.getVisibility());
    }

    @Test
    public void fileTabFiltersBySenderTimeAndTypeAndResets() {
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        search("plan");
        ViewPager pager = activity.findViewById(R.id.search_pager);
        pager.setCurrentItem(1);
        ListView files = list(SearchFileFragment.class);
        idleUntil(() -> titles(files).size() == 5);
        // Two levels up from the list is the tab's root, which holds the filter tags and the reset
        // button.
        View root = (View) files.getParent().getParent();
        TextView sender = root.findViewById(R.id.search_filter_condition_tag1);
        TextView time = root.findViewById(R.id.search_filter_condition_tag2);
        TextView type = root.findViewById(R.id.search_filter_condition_tag3);
        TextView reset = root.findViewById(R.id.search_filter_condition_reset);
        // Reset is disabled until a filter is set.
        assertFalse(reset.isEnabled());

        sender.performClick(); // the person picker lists the colleagues
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Omar Reyes
        idleUntil(() -> titles(files).equals(Arrays.asList("Q3 plan.pptx", "Plan overview.pdf")));
        assertEquals("Omar Reyes", sender.getText().toString());
        // An active filter is marked by tag TRUE and text colour fc6, and it enables reset.
        assertEquals(Boolean.TRUE, sender.getTag());
        assertEquals(activity.getColor(R.color.fc6), sender.getCurrentTextColor());
        assertTrue(reset.isEnabled());

        time.performClick();
        pick(0); // last week
        idleUntil(() -> titles(files).equals(Arrays.asList("Q3 plan.pptx")));
        assertEquals("Last week", time.getText().toString());

        // Reset restores the default labels, sets the tags back to FALSE, shows all five files and
        // disables itself again.
        reset.performClick();
        idleUntil(() -> titles(files).size() == 5);
        assertEquals(Arrays.asList("Sender", "Upload time", "File type"),
                Arrays.asList(sender.getText().toString(), time.getText().toString(), type.getText().toString()));
        assertEquals(Boolean.FALSE, sender.getTag());
        assertFalse(reset.isEnabled());

        type.performClick();
        pick(4); // other: none of the named types
        idleUntil(() -> titles(files).equals(Arrays.asList("plan-notes.txt")));
        assertEquals("Other", type.getText().toString());
        type.performClick();
        pick(1); // word
        idleUntil(() -> titles(files).equals(Arrays.asList("Test plan.docx")));
        // Choice 1 narrows the list to Word files, and the tag shows the extensions it matches.
        assertEquals("doc,docx", type.getText().toString());
    }

    /** Picks a choice of the filter dialog shown. */
    private void pick(int index) {
        // Waits for the dialog fragment to appear, clicks the given item, then waits for the
        // fragment to be removed. The next step therefore sees the filter applied.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(SearchFilterDialog.TAG) != null);
        SearchFilterDialog dialog = (SearchFilterDialog) activity.getSupportFragmentManager().findFragmentByTag(SearchFilterDialog.TAG);
        shadowOf((android.app.AlertDialog) dialog.getDialog()).clickOnItem(index);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(SearchFilterDialog.TAG) == null);
    }

    @Test
    public void otherTabShowsPublicAccountsAppsAndKnowledgeDocs() {
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().size() == 3);
        ViewPager pager = activity.findViewById(R.id.search_pager);
        // The other tab is selected before searching, so the keyword is applied to a tab that is
        // already showing.
        pager.setCurrentItem(2);
        search("plan");
        ListView other = list(SearchOtherFragment.class);
        // One result per type: public account, app and knowledge doc, each under its section
        // title.
        idleUntil(() -> titles(other).size() == 3);
        assertEquals(Arrays.asList("Public accounts|Planning office|Planning office", "Apps|Plan board|Plan board",
                "Knowledge docs|How we plan releases|How we plan releases"), rows(other));
    }
}
