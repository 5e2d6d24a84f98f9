/*
 * Sends a GET request to the group file list endpoint, with the parameters as a string map and the
 * account's openToken as a header, and turns the reply's "content" array into a list of
 * SearchInfo. Parameters are gathered with put before the request is sent. parse decodes the array
 * into SearchFileInfo objects with Gson, converts each one with transformToSearchInfo and keeps
 * only the non-null results.
 */
package com.galvonex.search.ingroup.model.remote;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kdweibo.android.util.StringUtils;
import com.kdweibo.android.util.UrlUtils;
import com.kingdee.emp.data.account.AccountConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.ingroup.model.entity.SearchFileInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGroupLastedFileRequest extends Request<List<SearchInfo>> {

    private HashMap<String, String> paramObj;

    public SearchGroupLastedFileRequest(Response.Listener<List<SearchInfo>> listener) {
        super(GET, UrlUtils.getFullUrl("docrest/v1/group/file/list/type"), listener);
        paramObj = new HashMap<>();
    }

    @Override
    public Map<String, String> getHeaders() {
        // The token is read from AccountConfig on every call, so the header carries whatever token
        // the account holds when the headers are built.
        Map<String, String> headers = super.getHeaders();
        headers.put("openToken", AccountConfig.getInstance().getOpenToken());
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        // Returns the map itself, not a copy, so a put after this call also reaches the request.
        return paramObj;
    }

    @Override
    protected List<SearchInfo> parse(String json) throws ParseException {
        try {
            // A blank body makes parse return null rather than an empty list.
            if (StringUtils.isBlank(json)) {
                return null;
            }
            // A missing "content" key leaves the array null and the result an empty list; for
            // example, {} and {"content":[]} both give an empty list, while non-JSON text becomes
            // a ParseException.
            JSONArray jsonArray = new JSONObject(json).optJSONArray("content");
            List<SearchFileInfo> searchFileInfoList = null;
            if (jsonArray != null) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // SearchFileInfo objects rather than maps.
                Type type = new TypeToken<ArrayList<SearchFileInfo>>() {
                }.getType();
                searchFileInfoList = gson.fromJson(jsonArray.toString(), type);
            }
            List<SearchInfo> list = new ArrayList<>();
            if (searchFileInfoList != null && searchFileInfoList.size() > 0) {
                for (SearchFileInfo searchFileInfo : searchFileInfoList) {
                    SearchInfo searchInfo = searchFileInfo.transformToSearchInfo();
                    // Null conversions are skipped, so the list can be shorter than the array: 6
                    // entries with one null conversion give 5.
                    if (searchInfo != null) {
                        list.add(searchInfo);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    public void put(@Nullable String key, @Nullable String value) {
        // A HashMap accepts null keys and values, and putting the same key again replaces the
        // earlier value.
        paramObj.put(key, value);
    }

}
