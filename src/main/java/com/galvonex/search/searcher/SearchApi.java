/*
 * Builds the server's search requests and turns their replies into SearchInfo lists. query is the
 * shared path. A QueryRequest adds searchType to the JSON body, sends it to the query endpoint,
 * and parses the reply with Gson set up with this module's adapters. searchAll and searchOnline
 * build their own bodies and route the reply through ListListener, which turns failures into empty
 * lists; SearcherImpl calls query directly with its own cancellable listener. loadFilterItems is
 * separate: a GET to the filters endpoint whose parsed response goes to the consumer through the
 * network manager's reactive call.
 */
package com.galvonex.search.searcher;

import android.text.TextUtils;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.networksdk.request.Request;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchMsgInfo;
import com.galvonex.search.entity.SearchResult;
import com.galvonex.search.file.filter.FilterItem;
import com.galvonex.search.util.GroupTypeAdapter;
import com.galvonex.search.util.RecMessageItemTypeAdapter;
import com.galvonex.search.util.SearchInfoTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.kdweibo.android.util.UrlUtils;
import com.kingdee.eas.eclite.model.Group;
import com.kingdee.eas.eclite.model.RecMessageItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

/**
 * The server's search API: one search per type, the search-all of the all-search page, the online
 * search, and a group's file filters.
 */
public class SearchApi {

    /**
     * Hears the results of one searcher. from is the keyword searched.
     */
    public interface SearchListener {
        /**
         * hasMore is copied from the server's reply; SearcherImpl passes false for isFromLocal on
         * every server reply.
         */
        void onResult(String from, int searchType, List<SearchInfo> list, boolean hasMore, boolean isFromLocal);

        /**
         * Called with the type that failed and the exception's message, which may be null.
         */
        void onError(int searchType, String errorMsg);
    }

    /** Public accounts: the kind no searcher serves. */
    private static final int SEARCH_ALL_TYPE = SearchInfo.SEARCHTYPE_PUBLICACCOUNT;
    private static final int ONLINE_TYPE = SearchInfo.SEARCHTYPE_CHAT;
    private static final int ONLINE_PAGE_SIZE = 20;

    /**
     * Searches one type: body keyword, searchType, page, pageSize and the type's filters; the reply
     * is a SearchResult whose items all get that type.
     */
    static void query(JSONObject body, int searchType, Response.Listener<SearchResult> listener) {
        // Package-private so SearcherImpl can send with its own listener; the body object is
        // changed in place when the request adds searchType to it.
        NetManager.getInstance().sendRequest(new QueryRequest(body, searchType, listener));
    }

    public void searchAll(String keyword, int page, Consumer<List<SearchInfo>> consumer) {
        JSONObject body = new JSONObject();
        // A JSONException here is only printed, so the request still goes out with whatever keys
        // were put.
        try {
            body.put("keyword", keyword);
            body.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No pageSize is put here, unlike searchOnline; only keyword and page go out, along with
        // the type.
        query(body, SEARCH_ALL_TYPE, new ListListener(consumer));
    }

    public void searchOnline(String keyword, Consumer<List<SearchInfo>> consumer) {
        JSONObject body = new JSONObject();
        try {
            body.put("keyword", keyword);
            body.put("pageSize", ONLINE_PAGE_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        query(body, ONLINE_TYPE, new ListListener(consumer));
    }

    /**
     * The file filters of a group (type 3: by sender), handed on as the response.
     */
    public static void loadFilterItems(String groupId, int type, final Consumer<Response<List<FilterItem>>> consumer) {
        FilterItemsRequest request = new FilterItemsRequest(groupId, type);
        NetManager.getInstance().rxRequest(request).subscribe(consumer);
    }

    /** Hands the results on, an empty list when the search failed. */
    private static final class ListListener extends Response.Listener<SearchResult> {
        private final Consumer<List<SearchInfo>> consumer;

        ListListener(Consumer<List<SearchInfo>> consumer) {
            this.consumer = consumer;
        }

        @Override
        protected void onSuccess(SearchResult result) {
            // A null result, which parse returns for an empty reply, becomes an empty list; a
            // non-null result's infoList is passed on as it is.
            accept(result != null ? result.infoList : new ArrayList<SearchInfo>());
        }

        @Override
        protected void onFail(NetworkException exception) {
            accept(new ArrayList<SearchInfo>());
        }

        /**
         * Consumer.accept declares Exception, so a checked failure is rethrown unchecked inside
         * the network callback.
         */
        private void accept(List<SearchInfo> list) {
            try {
                consumer.accept(list);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Sends the caller's JSON body to the query endpoint and parses the reply with this module's
     * Gson adapters.
     */
    static final class QueryRequest extends PureJSONRequest<SearchResult> {
        private final JSONObject body;
        private final int searchType;

        QueryRequest(JSONObject body, int searchType, Response.Listener<SearchResult> listener) {
            super(UrlUtils.getFullUrl("search/v1/query"), listener);
            this.body = body;
            this.searchType = searchType;
        }

        @Override
        public String getPureJSON() throws JSONException {
            // Adds searchType to the caller's own body object, so the body passed in ends up
            // holding it too; a body reused for another type has the value replaced.
            body.put("searchType", searchType);
            return body.toString();
        }

        @Override
        protected SearchResult parse(String json) throws ParseException {
            try {
                // An empty reply parses to null rather than failing.
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                // A new Gson is built for each reply, because the SearchResult deserializer is
                // constructed around this request's searchType.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(SearchResult.class, new SearchResult.SearchResultDeserializer(searchType))
                        .registerTypeAdapter(SearchInfo.class, new SearchInfoTypeAdapter())
                        .registerTypeAdapter(SearchMsgInfo.class, new SearchInfoTypeAdapter.SearchMsgInfoTypeAdapter())
                        .registerTypeAdapter(Group.class, new GroupTypeAdapter())
                        .registerTypeAdapter(RecMessageItem.class, new RecMessageItemTypeAdapter())
                        .create();
                return gson.fromJson(json, SearchResult.class);
            } catch (Exception e) {
                // Any Gson or adapter failure, including a reply that is not JSON, is wrapped as a
                // ParseException for the network layer.
                throw new ParseException(e);
            }
        }
    }

    /**
     * A GET request whose query parameters are the group id and the filter type, parsed into a
     * list of FilterItem.
     */
    static final class FilterItemsRequest extends Request<List<FilterItem>> {
        private final Map<String, String> params = new HashMap<>();

        FilterItemsRequest(String groupId, int type) {
            // Passes null as the listener; loadFilterItems reads the result through rxRequest
            // instead.
            super(GET, UrlUtils.getFullUrl("search/v1/filters"), null);
            params.put("groupId", groupId);
            params.put("type", String.valueOf(type));
        }

        @Override
        public Map<String, String> getParams() {
            return params;
        }

        @Override
        protected List<FilterItem> parse(String json) throws ParseException {
            try {
                List<FilterItem> list = new Gson().fromJson(json, new TypeToken<ArrayList<FilterItem>>() {
                }.getType());
                // A reply of JSON null or empty text yields null from Gson, which is turned into
                // an empty list here.
                return list != null ? list : new ArrayList<FilterItem>();
            } catch (Exception e) {
                throw new ParseException(e);
            }
        }
    }
}
