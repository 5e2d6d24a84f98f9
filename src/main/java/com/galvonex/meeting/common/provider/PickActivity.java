/*
 * One screen serves three picks, chosen by the mode extra. It builds its title, list and button in
 * code, loads that mode's rows from the server, and checks rows whose id is in the selected extra.
 * Pressing done collects the checked rows and either hands them to the listener stored by
 * pickPeople or pickGroup or, for files, sets the result intent. The listeners live in static
 * fields, so only one people pick and one group pick can wait at a time, and a new pick replaces
 * the old listener.
 */
package com.galvonex.meeting.common.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvonex.meeting.common.contact.picker.PickListener;
import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.kdweibo.android.util.UrlUtils;
import com.kingdee.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks from the server's lists: people (several, up to a limit), one of the user's files, or one
 * group chat. People and groups are handed to the listener of the pick in progress; a file comes
 * back in the result intent.
 */
public class PickActivity extends Activity {

    public static final int MODE_PEOPLE = 1;
    public static final int MODE_FILE = 2;
    public static final int MODE_GROUP = 3;

    public interface GroupListener {
        void onGroupPicked(String groupId);
    }

    /** One row: its id, the second id (a file's biz id) and its text. */
    private static class Item {
        /**
         * Matched against the selected extra for preselection; returned as the group id, or as the
         * file id.
         */
        String id;
        String bizId;
        String name;
        PersonDetail person;

        @Override
        public String toString() {
            // ArrayAdapter shows each row by this text.
            return name;
        }
    }

    private static class Items {
        List<Item> list;
    }

    /**
     * Static so the listener outlives the start of the new activity; it is cleared when done is
     * pressed.
     */
    private static PickListener peopleListener;
    private static GroupListener groupListener;

    private int mode;
    private int max;
    private ListView listView;
    private final List<Item> items = new ArrayList<>();

    /**
     * onCreate reads a missing max as 1 and a missing mode as people.
     */
    static Intent intent(Context context, int mode, String title, int max, ArrayList<String> selected) {
        return new Intent(context, PickActivity.class).putExtra("mode", mode).putExtra("title", title)
                .putExtra("max", max).putStringArrayListExtra("selected", selected);
    }

    static void pickPeople(Activity activity, int max, ArrayList<String> selected, PickListener listener) {
        peopleListener = listener;
        activity.startActivity(intent(activity, MODE_PEOPLE, null, max, selected));
    }

    static void pickGroup(Activity activity, String title, GroupListener listener) {
        groupListener = listener;
        activity.startActivity(intent(activity, MODE_GROUP, title, 1, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("mode", MODE_PEOPLE);
        max = getIntent().getIntExtra("max", 1);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        // Single mode lets at most one row stay checked, so the limit check below matters only for
        // people.
        listView.setChoiceMode(mode == MODE_PEOPLE ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText(android.R.string.ok);
        root.addView(title);
        // Height 0 with weight 1 lets the list take the space left between the title and the
        // button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picks beyond the limit are undone.
                if (listView.isItemChecked(position) && listView.getCheckedItemCount() > max) {
                    // The checked count already includes this click: with max 2, a third check
                    // makes it 3, which is above 2, so the row is unchecked.
                    listView.setItemChecked(position, false);
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPick();
            }
        });
        load();
    }

    private void load() {
        // Any mode other than people or file loads groups.
        String path = mode == MODE_PEOPLE ? "meeting/pick/people" : mode == MODE_FILE ? "meeting/pick/files" : "meeting/pick/groups";
        // The empty map body makes this a POST rather than a GET. The callback is not quiet, so
        // load errors are shown as toasts.
        ObjectJsonRequest.newRequest(UrlUtils.getFullUrl(path), new ApiCallback<Items>() {
            @Override
            protected void onSuccess(Items result) {
                // A screen already closing is left alone, and an empty reply leaves the list
                // blank.
                if (result == null || result.list == null || isFinishing()) return;
                items.clear();
                items.addAll(result.list);
                listView.setAdapter(new ArrayAdapter<>(PickActivity.this,
                        mode == MODE_PEOPLE ? android.R.layout.simple_list_item_multiple_choice
                                : android.R.layout.simple_list_item_single_choice, items));
                ArrayList<String> selected = getIntent().getStringArrayListExtra("selected");
                for (int i = 0; selected != null && i < items.size(); i++) {
                    // Rows are checked by id only after the adapter is set, since checks apply to
                    // adapter positions.
                    if (selected.contains(items.get(i).id)) listView.setItemChecked(i, true);
                }
            }
        }, Items.class, new HashMap<String, Object>()).send();
    }

    private void finishPick() {
        // Holds states only for positions that were touched; get returns false for all the others.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        List<Item> picked = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (checked != null && checked.get(i)) picked.add(items.get(i));
        }
        if (mode == MODE_PEOPLE) {
            List<PersonDetail> people = new ArrayList<>();
            // Each row's person is passed on as it is.
            for (Item item : picked) people.add(item.person);
            PickListener listener = peopleListener;
            // Cleared before the call, so a listener runs at most once.
            peopleListener = null;
            if (listener != null) listener.onSuccess(people);
        } else if (mode == MODE_GROUP) {
            GroupListener listener = groupListener;
            // Cleared even when no row is picked, so such a pick ends with no call.
            groupListener = null;
            if (listener != null && !picked.isEmpty()) listener.onGroupPicked(picked.get(0).id);
        } else if (!picked.isEmpty()) {
            // Without a checked row no result is set, and the caller sees a cancelled result.
            setResult(RESULT_OK, new Intent().putExtra(ContactPicker.KEY_BIZ_ID, picked.get(0).bizId)
                    .putExtra(ContactPicker.KEY_FILE_ID, picked.get(0).id));
        }
        finish();
    }
}
