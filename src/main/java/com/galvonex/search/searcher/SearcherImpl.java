/*
 * Each search method turns its input into a JSON body and hands it to send, which passes the body
 * and the current type to SearchApi.query. send captures the generation and type at the moment of
 * sending. The reply listener reports itself cancelled when cancel has raised the generation since
 * then, or when destroy has dropped the listener, so stale replies are not reported. A successful
 * reply clears loading and goes to the listener together with the keyword it answers.
 */
package com.galvonex.search.searcher;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.search.SearchConfig;
import com.galvonex.search.entity.SearchRequest;
import com.galvonex.search.entity.SearchResult;
import com.galvonex.search.file.SearchParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches one type (SearchInfo's type numbers) on the server through SearchApi and reports the
 * results to its listener. A search cancelled before its reply reports nothing.
 */
public class SearcherImpl implements Searcher {

    private SearchConfig config;
    private int searchType;
    private SearchApi.SearchListener listener;
    private volatile boolean loading;
    /** Raised by cancel: replies of earlier searches are dropped. */
    private int generation;

    public SearcherImpl(SearchConfig config, int searchType, SearchApi.SearchListener listener) {
        this.config = config;
        this.searchType = searchType;
        this.listener = listener;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void cancel() {
        // A search sent before this line captured the old value, so its isCancelled now returns
        // true, e.g. sent at generation 2, then cancelled to 3.
        generation++;
        loading = false;
    }

    @Override
    public void destroy() {
        cancel();
        // Nulling the listener also makes isCancelled true for every reply still pending.
        listener = null;
    }

    @Override
    public void search(SearchRequest request) {
        // Uses the request's own params object when one is given, so its filters are sent along
        // and the keys below are added to that same object.
        JSONObject body = request.params != null ? request.params : new JSONObject();
        put(body, "keyword", request.keyword);
        put(body, "page", request.page);
        put(body, "pageSize", request.pageSize);
        put(body, "orgId", request.orgId);
        send(request.keyword, body);
    }

    @Override
    public void search(String keyword, int pageSize) {
        JSONObject body = new JSONObject();
        put(body, "keyword", keyword);
        put(body, "pageSize", pageSize);
        send(keyword, body);
    }

    @Override
    public void search(SearchParams params, int pageSize) {
        JSONObject body = new JSONObject();
        put(body, "keyword", params.keyWord);
        put(body, "pageSize", pageSize);
        put(body, "from", params.from);
        put(body, "esPageIndex", params.esPageIndex);
        put(body, "fromChat", params.fromChat);
        put(body, "senderId", params.senderId);
        put(body, "timeRange", params.timeRange);
        put(body, "fileType", params.fileType);
        send(params.keyWord, body);
    }

    @Override
    public void searchByOrg(SearchRequest request) {
        search(request);
    }

    @Override
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    @Override
    public void setConfig(SearchConfig config) {
        this.config = config;
    }

    private void send(final String keyword, JSONObject body) {
        final int sentGeneration = generation;
        // Copied now, so a setSearchType call after sending does not change the type the reply is
        // reported under.
        final int type = searchType;
        SearchApi.query(body, type, new Response.Listener<SearchResult>() {
            @Override
            protected boolean isCancelled() {
                return sentGeneration != generation || listener == null;
            }

            @Override
            protected void onSuccess(SearchResult result) {
                loading = false;
                if (result == null) {
                    // A null result, which parse returns for an empty reply, is still reported: a
                    // null list with hasMore false.
                    listener.onResult(keyword, type, null, false, false);
                } else {
                    listener.onResult(keyword, type, result.infoList, result.hasMore, false);
                }
            }

            @Override
            protected void onFail(NetworkException exception) {
                listener.onError(type, exception.getMessage());
            }
        });
    }

    private static void put(JSONObject body, String key, Object value) {
        try {
            // putOpt skips null values, so unset fields such as a missing orgId never reach the
            // body, while primitives such as esPageIndex 0 are always sent.
            body.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
