/*
 * A Gson deserializer that builds a RecMessageItem holding only msgId; every other field in the
 * reply is ignored.
 */
package com.galvonex.search.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.kingdee.eas.eclite.model.RecMessageItem;

import java.lang.reflect.Type;

/**
 * Reads the message of a search result.
 */
public class RecMessageItemTypeAdapter implements JsonDeserializer<RecMessageItem> {
    @Override
    public RecMessageItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Anything that is not an object, JSON null included, yields null.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject obj = json.getAsJsonObject();
        RecMessageItem item = new RecMessageItem();
        // A missing or JSON-null msgId stays null, and a number is read as its text.
        item.msgId = SearchInfoTypeAdapter.string(obj, "msgId");
        return item;
    }
}
