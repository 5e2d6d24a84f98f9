/*
 * Provides one process-wide SearchApi and a person picker. selectPerson runs a contact search with
 * an empty keyword and a page of up to 200. It keeps the results that carry a person and lists
 * their names in a dialog, whose choice goes to the callback.
 */
package com.galvonex.search.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvonex.module.search.R;
import com.galvonex.search.SearchConfig;
import com.galvonex.search.base.callback.PersonSelectCallback;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.searcher.SearchApi;
import com.galvonex.search.searcher.SearcherImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The search module's shared services: the server search API and the person picker.
 */
public final class SearchManager {

    private static final SearchManager instance = new SearchManager();
    private static final int PICKER_PAGE_SIZE = 200;

    private final SearchApi searchApi = new SearchApi();

    public static SearchManager getInstance() {
        return instance;
    }

    public SearchApi getSearchApi() {
        return searchApi;
    }

    /**
     * Lists the colleagues (a contact search without keyword) and hands on the one picked.
     */
    public void selectPerson(final Activity activity, final PersonSelectCallback callback) {
        // A fresh config means default settings; the searcher is not kept in any field, so nothing
        // here can cancel or destroy it.
        new SearcherImpl(new SearchConfig(), SearchInfo.SEARCHTYPE_CONTACT, new SearchApi.SearchListener() {
            @Override
            public void onResult(String from, int searchType, List<SearchInfo> list, boolean hasMore, boolean isFromLocal) {
                // A finished activity or a null list ends the call here, so no dialog is built on
                // a closing window.
                if (activity == null || activity.isFinishing() || list == null) {
                    return;
                }
                // persons and names are filled in step, so the dialog index "which" picks the
                // matching person; results without a person are left out of both.
                final List<SearchInfo> persons = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (SearchInfo info : list) {
                    if (info.person != null) {
                        persons.add(info);
                        names.add(info.person.name);
                    }
                }
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.search_filter_sender_text)
                        .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onPersonSelected(persons.get(which).person);
                            }
                        })
                        .show();
            }

            // On error nothing is shown and the callback is never called.
            @Override
            public void onError(int searchType, String errorMsg) {
            }
        }).search("", PICKER_PAGE_SIZE);
    }
}
