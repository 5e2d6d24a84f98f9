/*
 * Shared setup and list readers for the search tests. start launches the stub server, signs in
 * user u1001 of enterprise e100, and clears the all-search cache, the selected type, the
 * file-search model and both history stores, so nothing from an earlier test leaks into the next.
 * rows and titles read a ListView by inflating each adapter row afresh and reducing it to strings.
 * texts walks a row's view tree and joins its visible texts with "|".
 */
package com.galvonex.search;

import static com.hszy.yzj.TestUtil.idleUntil;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.android.data.DatabaseManager;
import com.galvonex.module.search.R;
import com.galvonex.search.all.model.AllSearchManager;
import com.galvonex.search.dao.history.SearchHistoryRepo;
import com.galvonex.search.file.model.FileSearchModel;
import com.kingdee.eas.eclite.model.Me;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Shared set-up of the search tests: a fresh server, the signed-in user, empty histories. */
final class SearchTestSupport {

    private SearchTestSupport() {
    }

    static StubServer start() {
        StubServer server = StubServer.start();
        Me.get().userId = "u1001";
        Me.get().open_eid = "e100";
        AllSearchManager.getInstance().getResultCache().clearAllData();
        AllSearchManager.getInstance().setSelectedType(-1);
        FileSearchModel.getInstance().clear();
        // Blocks until the repo's rows are gone, then empties the SearchHistory table directly
        // through the database helper as well.
        SearchHistoryRepo.getInstance().clearAll().subscribeOn(io.reactivex.schedulers.Schedulers.io()).blockingAwait();
        DatabaseManager.getInstance().getOpenHelper().getWritableDatabase().delete("SearchHistory", null, null);
        return server;
    }

    /** The rows of a result or history list, each as the texts of its visible TextViews joined by "|". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) < 0) {
                continue; // the footer
            }
            // Passing null as the convertView makes the adapter build a new row for each position
            // instead of reusing one.
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** The title of each result row. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView title = row.findViewById(R.id.search_item_title);
            // Rows without a title view, such as headers or the footer, are skipped rather than
            // added as empty strings.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /**
     * A depth-first walk: a view that is not VISIBLE is skipped along with all its children.
     * Buttons count, since Button extends TextView. "|" goes only between texts, so a row with
     * "Person 3", "k" and "Delete" reads "Person 3|k|Delete".
     */
    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(((TextView) view).getText());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    static void await(java.util.function.BooleanSupplier condition) {
        idleUntil(condition);
    }
}
