/*
 * Posts a JSON body to the in-group chat-record search endpoint and reads the reply into a
 * SearchResult with a plain Gson. The body is the text of paramObj each time getPureJSON is
 * called, so values added with put before sending are included.
 */
package com.galvonex.search.ingroup.model.remote;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.kdweibo.android.util.UrlUtils;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.search.entity.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupChatRecordRequest extends PureJSONRequest<SearchResult> {

    private JSONObject paramObj;

    public SearchGroupChatRecordRequest(Response.Listener<SearchResult> listener) {
        super(UrlUtils.getFullUrl("xuntong/ecLite/convers/v2/text/searchInGroup"), listener);
        paramObj = new JSONObject();
    }

    public SearchGroupChatRecordRequest(Response.Listener<SearchResult> listener, JSONObject paramObj) {
        super(UrlUtils.getFullUrl("xuntong/ecLite/convers/v2/text/searchInGroup"), listener);
        // Keeps the caller's object by reference, so later changes to it alter the body; a null
        // object makes getPureJSON throw.
        this.paramObj = paramObj;
    }

    @Override
    public String getPureJSON() throws JSONException {
        LogSdk.d("asos", "SearchGroupChatRecordRequest getPureJSON: " + paramObj.toString());
        return paramObj.toString();
    }

    @Override
    protected SearchResult parse(String json) throws ParseException {
        try {
            // An empty or null body gives a null result rather than an error, and any Gson failure
            // reaches the caller as a ParseException.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            Gson gson = new Gson();
            return gson.fromJson(json, SearchResult.class);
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
