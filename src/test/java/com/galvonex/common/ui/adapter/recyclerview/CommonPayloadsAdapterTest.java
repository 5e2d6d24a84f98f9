/*
 * Puts a NameAdapter over a mutable list of three names into a RecyclerView in a bare
 * FragmentActivity, lays it out by hand and reads row text through the view holders. NameAdapter
 * records every payload passed to convertPayloads and adds a trailing star to rows rebound that
 * way, so a full bind can be told from a partial one. One test checks binding and a payload
 * rebind; the other checks item clicks and removal.
 */
package com.galvonex.common.ui.adapter.recyclerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.hszy.yzj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The adapter family as the meeting lists use it: rows bound from a list, partial rebinds, taps. */
@RunWith(RobolectricTestRunner.class)
public class CommonPayloadsAdapterTest {

    /** Rows of the platform's two-line list item. */
    static class NameAdapter extends CommonPayloadsAdapter<String> {
        /**
         * Collects the payloads of every partial rebind, in order.
         */
        final List<Object> payloads = new ArrayList<>();

        NameAdapter(FragmentActivity context, List<String> names) {
            super(context, android.R.layout.simple_list_item_2, names);
        }

        @Override
        protected void convert(ViewHolder holder, String item, int position) {
            // A full bind sets both lines; the partial bind below touches only the first.
            holder.setText(android.R.id.text1, item)
                    .setTextRes(android.R.id.text2, R.string.platform_colleague_hint);
        }

        @Override
        protected void convertPayloads(ViewHolder holder, String item, int position, List<Object> payloads) {
            // Only rows rebound with payloads get the star, so a full bind would leave the title
            // without it.
            this.payloads.addAll(payloads);
            holder.setText(android.R.id.text1, item + " *");
        }
    }

    private RecyclerView list;
    private NameAdapter adapter;
    private final List<String> names = new ArrayList<>(Arrays.asList("Ann", "Bo", "Cy"));

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new NameAdapter(activity, names);
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(720, 1280));
        layout();
    }

    /**
     * Runs pending main-looper work, then measures and lays out with an exact 4000 px height, so
     * every row is bound and has a view holder.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }

    private String title(int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void bindsEachRowAndRebindsWithAPayload() {
        assertEquals(3, list.getChildCount());
        assertEquals("Ann", title(0));
        assertEquals("Cy", title(2));

        // The adapter reads from the same list it was given, so changing that list in place and
        // notifying with a payload rebinds row 1 through convertPayloads.
        names.set(1, "Bea");
        adapter.notifyItemChanged(1, "PAYLOAD_NAME");
        layout();
        assertEquals("Bea *", title(1));
        assertEquals(Arrays.<Object>asList("PAYLOAD_NAME"), adapter.payloads);
    }

    @Test
    public void tapAndRemoveWorkOnTheRowsPosition() {
        final List<Integer> tapped = new ArrayList<>();
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.SimpleOnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                tapped.add(position);
            }
        });
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Arrays.asList(2), tapped);

        // remove(0) updates the adapter's data list; after layout, the row that was at position 1
        // is at position 0.
        adapter.remove(0);
        layout();
        assertEquals(Arrays.asList("Bo", "Cy"), adapter.getDataList());
        assertEquals("Bo", title(0));
    }
}
