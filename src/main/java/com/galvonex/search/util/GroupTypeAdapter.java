/*
 * A Gson deserializer that builds a Group holding only its id and name; SearchApi's query parser
 * registers it.
 */
package com.galvonex.search.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.kingdee.eas.eclite.model.Group;

import java.lang.reflect.Type;

/**
 * Reads the group of a search result: its id and name.
 */
public class GroupTypeAdapter implements JsonDeserializer<Group> {
    @Override
    public Group deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // JSON null, a missing element or a non-object value gives a null group instead of an
        // error.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject obj = json.getAsJsonObject();
        Group group = new Group();
        group.groupId = SearchInfoTypeAdapter.string(obj, "groupId");
        group.groupName = SearchInfoTypeAdapter.string(obj, "groupName");
        return group;
    }
}
