/*
 * Gives history code the screen's adapter and activity, and lets it show, hide or refresh the
 * history area.
 */
package com.galvonex.search.all.history;

import android.app.Activity;

/**
 * The screen that shows the search history; its activity is the LifecycleOwner the history is
 * observed with.
 */
public interface SearchHistoryView {

    SearchHistoryAdapter getAdapter();

    Activity getActivity();

    void showHistoryLayout(boolean show);

    void updateHistoryLayout();
}
