/*
 * Holds the org, keyword and paging fields of a search request, plus an optional JSON object of
 * extra parameters.
 */
package com.galvonex.search.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchRequest {
    public String orgId;
    public String keyword;
    public int page;
    public int pageSize;

    public JSONObject params;

    /**
     * Creates params on first use. putOpt adds nothing for a null value. A JSON error is only
     * printed, and the same object is still returned.
     */
    public JSONObject putParam(@NonNull String key, @Nullable String value) {
        if (params == null) {
            params = new JSONObject();
        }
        try {
            params.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
