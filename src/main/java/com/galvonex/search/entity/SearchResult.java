/*
 * Holds one page of global search results. Gson builds it through SearchResultDeserializer, which
 * reads count and hasMore, then deserializes each list entry as a SearchInfo. Null entries are
 * dropped, and every kept entry gets the searchType the deserializer was created with.
 * isValueNotNull guards every field read, so missing or JSON-null keys keep the defaults.
 */
package com.galvonex.search.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 类名：SearchResult.java
 * 功能：1)在{@link SearchInfo}基础上构建，作用就是通过searchType来区别数据
 */
public class SearchResult {
    public int count;

    /**
     * Maps the JSON key "list". The deserializer swaps in a fresh empty list before reading
     * entries.
     */
    @SerializedName("list")
    public List<SearchInfo> infoList = new ArrayList<>();
    public boolean hasMore;
    public boolean loadDone = false;


    /**
     * 自定义反序列化类，过滤空数据，并为每条结果设置searchType
     */
    public static class SearchResultDeserializer implements JsonDeserializer {

        /**
         * Given to every parsed entry, so one deserializer instance serves one result kind.
         */
        private int searchType;

        public SearchResultDeserializer(int searchType) {
            this.searchType = searchType;
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parse(json, typeOfT, context);
        }

        public SearchResult parse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            SearchResult searchResult = new SearchResult();
            JsonObject result = json.getAsJsonObject();
            if (result.isJsonNull()) {
                return searchResult;
            }

            if (isValueNotNull(result, "count")) {
                searchResult.count = result.get("count").getAsInt();
            }

            if (isValueNotNull(result, "hasMore")) {
                searchResult.hasMore = result.get("hasMore").getAsBoolean();
            }

            // From here on infoList is a new empty list, so a missing or null "list" key returns
            // an empty list, not null.
            searchResult.infoList = new ArrayList<>();
            if (!isValueNotNull(result, "list") || result.get("list").isJsonNull()) {
                return searchResult;
            }

            JsonArray jsonArray = result.get("list").getAsJsonArray();
            if (jsonArray.isJsonNull()) {
                return searchResult;
            }

            for (int i = 0; i < jsonArray.size(); i++) {
                // Each entry goes through Gson's normal SearchInfo mapping. An entry that yields
                // null is skipped rather than added.
                SearchInfo info = context.deserialize(jsonArray.get(i), SearchInfo.class);
                if (info == null) {
                    continue;
                }
                info.searchType = searchType;
                searchResult.infoList.add(info);
            }

            return searchResult;
        }

    }

    /**
     * True only for a non-null key present in a non-null object whose value is not JSON null. A
     * missing key returns false instead of throwing.
     */
    public static boolean isValueNotNull(JsonObject json, String key) {
        if (key == null) {
            return false;
        }

        if (json != null && !json.isJsonNull() && json.has(key) && !json.get(key).isJsonNull()) {
            return true;
        }
        return false;
    }
}
