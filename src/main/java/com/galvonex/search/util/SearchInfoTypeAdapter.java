/*
 * Reads a SearchInfo field by field from a JSON object and hands each nested value to the context.
 * Group, RecMessageItem and SearchMsgInfo therefore use the adapters SearchApi registers, while
 * the other nested types go through Gson's default reflection. The static string helper is shared
 * with the group and message adapters.
 */
package com.galvonex.search.util;

import com.galvonex.search.entity.KnowledgeDocBean;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchMsgInfo;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.kdweibo.android.domain.KdFileInfo;
import com.kdweibo.android.domain.YunFileBean;
import com.kingdee.eas.eclite.model.Group;
import com.kingdee.eas.eclite.model.PersonDetail;
import com.kingdee.eas.eclite.model.PortalModel;
import com.kingdee.eas.eclite.model.RecMessageItem;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Reads a search result of the server; its nested group, message and message list go through the
 * adapters registered for them.
 */
public class SearchInfoTypeAdapter implements JsonDeserializer<SearchInfo> {

    /**
     * Type tokens are built once, so the list fields keep their element type through
     * context.deserialize.
     */
    private static final Type MESSAGE_LIST = new TypeToken<List<SearchMsgInfo>>() {
    }.getType();
    private static final Type STRING_LIST = new TypeToken<List<String>>() {
    }.getType();

    @Override
    public SearchInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject obj = json.getAsJsonObject();
        SearchInfo info = new SearchInfo();
        if (obj.has("searchType")) {
            // searchType keeps its default when the key is missing; a JSON-null value makes
            // getAsInt throw, which QueryRequest.parse turns into a ParseException.
            info.searchType = obj.get("searchType").getAsInt();
        }
        // context.deserialize returns null for a missing key, so absent nested objects stay null.
        info.person = context.deserialize(obj.get("person"), PersonDetail.class);
        info.group = context.deserialize(obj.get("group"), Group.class);
        info.message = context.deserialize(obj.get("message"), RecMessageItem.class);
        info.kdFile = context.deserialize(obj.get("kdFile"), KdFileInfo.class);
        info.yunFile = context.deserialize(obj.get("yunFile"), YunFileBean.class);
        info.messageList = context.deserialize(obj.get("messageList"), MESSAGE_LIST);
        if (obj.has("messageNumFound")) {
            info.messageNumFound = obj.get("messageNumFound").getAsInt();
        }
        info.highlight = context.deserialize(obj.get("highlight"), STRING_LIST);
        // The portal model and the knowledge document go through setters; the portal model is read
        // from the key mAppPortalModel.
        info.setAppPortalModel(context.deserialize(obj.get("mAppPortalModel"), PortalModel.class));
        info.setKnowledgeDocBean(context.deserialize(obj.get("knowledgeDocBean"), KnowledgeDocBean.class));
        return info;
    }

    /**
     * One matched message of a group.
     */
    public static class SearchMsgInfoTypeAdapter implements JsonDeserializer<SearchMsgInfo> {
        @Override
        public SearchMsgInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || !json.isJsonObject()) {
                return null;
            }
            JsonObject obj = json.getAsJsonObject();
            SearchMsgInfo info = new SearchMsgInfo();
            // msgId and content may come back null; a missing sendTime leaves it at 0.
            info.msgId = string(obj, "msgId");
            info.content = string(obj, "content");
            if (obj.has("sendTime")) {
                info.sendTime = obj.get("sendTime").getAsLong();
            }
            return info;
        }
    }

    static String string(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        // Returns null for a missing key or JSON null; primitives such as numbers come back as
        // their text, and an object value throws from getAsString.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
