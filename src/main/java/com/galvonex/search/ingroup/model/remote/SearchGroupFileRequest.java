/*
 * Posts a JSON body to the in-group file search endpoint and reads the reply into a SearchResult
 * with a Gson built from custom adapters. The body is the text of paramObj each time getPureJSON
 * is called, so values added with put before sending are included. parse first reads the text as a
 * JSONObject, then lets the SearchResult deserializer, set up with the web-file search type, build
 * the result, while the other registered adapters handle SearchInfo, SearchMsgInfo, Group and
 * RecMessageItem wherever those types appear inside it.
 */
package com.galvonex.search.ingroup.model.remote;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kdweibo.android.util.UrlUtils;
import com.kingdee.eas.eclite.model.Group;
import com.kingdee.eas.eclite.model.RecMessageItem;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchMsgInfo;
import com.galvonex.search.entity.SearchResult;
import com.galvonex.search.util.GroupTypeAdapter;
import com.galvonex.search.util.RecMessageItemTypeAdapter;
import com.galvonex.search.util.SearchInfoTypeAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupFileRequest extends PureJSONRequest<SearchResult> {

    private JSONObject paramObj;

    public SearchGroupFileRequest(Response.Listener<SearchResult> listener, JSONObject paramObj) {
        super(UrlUtils.getFullUrl("xuntong/ecLite/convers/v2/fileInGroup/search.action"), listener);
        // The only constructor keeps the caller's object by reference, so it must be non-null, and
        // later changes to it alter the body.
        this.paramObj = paramObj;
    }

    @Override
    public String getPureJSON() throws JSONException {
        LogSdk.d("asos", "SearchGroupFileRequest getPureJSON: " + paramObj.toString());
        return paramObj.toString();
    }

    @Override
    protected SearchResult parse(String json) throws ParseException {
        try {
            // An empty or null body gives null rather than an error.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            // Reading the text as a JSONObject first turns malformed text or a top-level array
            // into a JSONException, which the catch wraps as a ParseException.
            JSONObject jsonObject = new JSONObject(json);
            // A new builder and Gson are made on every parse call.
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson;
            // Registered for the top-level type, so this deserializer builds the SearchResult
            // while the adapters below serve the nested types.
            gsonBuilder.registerTypeAdapter(SearchResult.class,new SearchResult.SearchResultDeserializer(SearchInfo.SEARCHTYPE_WEB_FILE));
            gsonBuilder.registerTypeAdapter(SearchInfo.class, new SearchInfoTypeAdapter());
            gsonBuilder.registerTypeAdapter(SearchMsgInfo.class, new SearchInfoTypeAdapter.SearchMsgInfoTypeAdapter());
            gsonBuilder.registerTypeAdapter(Group.class, new GroupTypeAdapter());
            gsonBuilder.registerTypeAdapter(RecMessageItem.class, new RecMessageItemTypeAdapter());
            gson = gsonBuilder.create();
            return gson.fromJson(jsonObject.toString(), SearchResult.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * A JSONException, as from a null key, is only printed and the value is dropped; a null value
     * removes the key.
     */
    public void put(@Nullable String key, @Nullable String value) {
        try {
            paramObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
