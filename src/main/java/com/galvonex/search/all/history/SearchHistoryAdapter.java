/*
 * Shows saved search-history entries in a list. Each row gets the title of the stored result and
 * the keyword it was found under, and its delete button passes that entry to the listener.
 * setHistories replaces the whole list, and the adapter holds no other state.
 */
package com.galvonex.search.all.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvonex.module.search.R;
import com.galvonex.search.base.SearchAdapter;
import com.galvonex.search.dao.history.SearchHistory;
import com.galvonex.search.entity.SearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The results opened before: each with the keyword it was found by and a delete button.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    public interface OnDeleteListener {
        void onDelete(SearchHistory history);
    }

    private final Context context;
    private final OnDeleteListener deleteListener;
    private List<SearchHistory> histories = new ArrayList<>();

    public SearchHistoryAdapter(Context context, OnDeleteListener deleteListener) {
        this.context = context;
        this.deleteListener = deleteListener;
    }

    /**
     * Keeps the given list itself and does not notify the view, so the caller refreshes it
     * afterwards; the list must not be null, since getCount reads its size.
     */
    public void setHistories(List<SearchHistory> histories) {
        this.histories = histories;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public SearchHistory getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.search_item_history, parent, false);
        final SearchHistory history = histories.get(position);
        // Only a stored SearchInfo gets a title, through SearchAdapter.titleOf; any other stored
        // object shows an empty title.
        String title = history.getSearchInfo() instanceof SearchInfo
                ? SearchAdapter.titleOf((SearchInfo) history.getSearchInfo()) : "";
        ((TextView) view.findViewById(R.id.search_history_title)).setText(title);
        ((TextView) view.findViewById(R.id.search_history_keyword)).setText(history.getKeyWord());
        // Set anew on every bind because a recycled row still carries the listener of the entry it
        // showed before; the final local ties the click to this row's entry.
        view.findViewById(R.id.search_history_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(history);
            }
        });
        return view;
    }
}
