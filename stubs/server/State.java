package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The stand-in server's data, in memory: one JSON tree of named lists ("users", "groups", "files",
 * "meetings", "apps"...) and objects ("account": the signed-in account), filled from seed files.
 */
public final class State {

    private final JsonObject root = new JsonObject();
    private long lastId = 1000;

    /** Adds a seed file from the class path: its lists are appended to the lists of the same name, its objects merged. */
    public void seed(String resource) {
        InputStream in = State.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("no seed file " + resource);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                JsonElement value = e.getValue();
                if (value.isJsonArray()) {
                    list(e.getKey()).addAll(value.getAsJsonArray());
                } else if (value.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> field : value.getAsJsonObject().entrySet()) {
                        obj(e.getKey()).add(field.getKey(), field.getValue());
                    }
                } else {
                    root.add(e.getKey(), value);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The named list, created empty when absent. */
    public JsonArray list(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    /** The named object, created empty when absent. */
    public JsonObject obj(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonObject());
        }
        return root.getAsJsonObject(name);
    }

    /** The signed-in account. */
    public JsonObject account() {
        return obj("account");
    }

    /** The first item of the list whose field has that value (compared as text), or null. */
    public JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) {
            JsonElement f = e.isJsonObject() ? e.getAsJsonObject().get(field) : null;
            if (f != null && f.isJsonPrimitive() && f.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new id, unique in this state. */
    public String newId(String prefix) {
        return prefix + (++lastId);
    }
}
