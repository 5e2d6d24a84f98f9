/*
 * A process-wide singleton that sends in-group search requests and keeps two lists loaded for a
 * group: its recent files and its file filters. search turns a numeric type into a request object
 * and hands it to NetManager, and the listener gets the result. loadLatestFiles and
 * loadFileFilters fill the fields only from their callbacks, so the getters return the previous
 * value (null or an empty list at first) until a reply arrives. release clears and nulls both
 * lists, and getFilterList then returns null until loadFileFilters succeeds again.
 */
package com.galvonex.search.ingroup.model;

import com.galvonex.base.res.R;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.galvonex.search.searcher.SearchApi;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchResult;
import com.galvonex.search.file.filter.FilterItem;
import com.galvonex.search.ingroup.model.remote.SearchGroupChatRecordRequest;
import com.galvonex.search.ingroup.model.remote.SearchGroupFileRequest;
import com.galvonex.search.ingroup.model.remote.SearchGroupLastedFileRequest;

import com.kdweibo.android.util.ResourceUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class SearchGroupManager {

    /**
     * Recent files for a group; null until loadLatestFiles succeeds, and null again after release.
     */
    private List<SearchInfo> searchInfoList;


    /**
     * Starts as an empty list; a successful loadFileFilters replaces the whole object rather than
     * adding to it.
     */
    private List<FilterItem> filterList = new ArrayList<>();


    private static final Object lock = new Object();
    /**
     * volatile so that the unlocked first check in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile SearchGroupManager instance;

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static SearchGroupManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SearchGroupManager();
                }
            }
        }
        return instance;
    }

    /**
     * When createRequest returns null, nothing is sent and the listener is never called; for
     * example, type 3 does nothing.
     */
    public void search(int type, JSONObject params, Response.Listener<SearchResult> listener) {
        Request request = createRequest(type, params, listener);
        if (request != null) {
            NetManager.getInstance().sendRequest(request);
        }
    }

    /**
     * Type 1 maps to chat-record search and type 2 to file search; every other value gives null.
     */
    private Request createRequest(int type, JSONObject params, Response.Listener<SearchResult> listener) {
        Request request = null;
        if (type == 1) {
            request = new SearchGroupChatRecordRequest(listener, params);
        } else if (type == 2) {
            request = new SearchGroupFileRequest(listener, params);

        }
        return request;
    }

    public List<SearchInfo> getSearchInfoList() {
        return searchInfoList;
    }

    public List<FilterItem> getFilterList() {
        return filterList;
    }

    /**
     * clear empties the list object itself, so a caller still holding a list from a getter sees it
     * emptied too.
     */
    public void release() {
        if (searchInfoList != null) {
            searchInfoList.clear();
            searchInfoList = null;
        }
        if (filterList != null) {
            filterList.clear();
            filterList = null;
        }
    }

    /**
     * Asks for the first page (both offsets 0) of at most 6 entries; a failure is ignored and the
     * previous list stays.
     */
    public void loadLatestFiles(String groupId) {
        SearchGroupLastedFileRequest request
                = new SearchGroupLastedFileRequest(new Response.Listener<List<SearchInfo>>() {
            @Override
            protected void onSuccess(List<SearchInfo> result) {
                searchInfoList = result;
            }

            @Override
            protected void onFail(NetworkException exception) {

            }
        });
        request.put("groupId", groupId);
        request.put("fileOffset", "0");
        request.put("folderOffset", "0");
        request.put("type", "searchDoc");
        request.put("limit", "6");
        NetManager.getInstance().sendRequest(request);
    }

    public void loadFileFilters(String groupId) {
        SearchApi.loadFilterItems(groupId, 3, new Consumer<Response<List<FilterItem>>>() {
            @Override
            public void accept(Response<List<FilterItem>> listResponse) throws Exception {
                // Only a successful, non-null result replaces the list; otherwise the previous
                // filters stay in place.
                if (listResponse.isSuccess() && listResponse.getResult() != null) {
                    filterList = listResponse.getResult();
                    // Append a trailing "other" entry after the server-provided filters
                    FilterItem filterItem = new FilterItem();
                    filterItem.title = ResourceUtils.getString(R.string.search_filter_other_text);
                    filterItem.sender = "other";
                    // This adds to the list object returned by the server call, so that list must
                    // accept additions; the sender value "other" marks the extra entry.
                    filterList.add(filterItem);
                }
            }
        });
    }
}
