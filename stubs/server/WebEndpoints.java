package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the light-app, workbench and watermark services: access tickets, hybrid packages, the
 * user's workbench apps and the company watermark, answered from the "apps", "workbench",
 * "watermarks" and "tickets" of the state (seeded from server/web.json).
 */
final class WebEndpoints {

    private WebEndpoints() {
    }

    static void register(StubServer s) {
        s.state().seed("server/web.json");
        s.route("/gateway/ticket/terminal/lappAccess", WebEndpoints::ticket);
        s.route("/gateway/hybrid/package", WebEndpoints::hybridPackage);
        s.route("/appservice/threeTerminal/comApp/user/clientHomeAppList", WebEndpoints::homeAppList);
        s.route("/openaccess/openadmin/json/getWatermark", WebEndpoints::watermark);
        s.route("/lightapp/*", WebEndpoints::page);
    }

    private static JsonObject app(Call call, String appId) {
        JsonObject app = call.state().find("apps", "appId", appId);
        if (app == null) {
            throw new ApiError(404, "no such app: " + appId);
        }
        return app;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A new ticket for the app: its page url (or the one asked for) with the ticket, and its title colours. */
    private static Object ticket(Call call) {
        JsonObject app = app(call, call.require("appId"));
        String url = call.param("urlParam");
        if (url == null || url.isEmpty()) {
            url = "http://" + call.header("Host") + str(app, "appUrl");
        }
        String ticket = call.state().newId("tk");
        JsonObject record = new JsonObject();
        record.addProperty("ticket", ticket);
        record.addProperty("appId", str(app, "appId"));
        record.addProperty("userId", str(call.state().account(), "id"));
        call.state().list("tickets").add(record);

        JsonObject reply = new JsonObject();
        reply.addProperty("url", url + (url.contains("?") ? "&" : "?") + "ticket=" + ticket);
        reply.addProperty("titleBgColor", str(app, "titleBgColor"));
        reply.addProperty("titlePbColor", str(app, "titlePbColor"));
        return reply;
    }

    /** The app's hybrid package: its config, the app's title info and the package files. */
    private static Object hybridPackage(Call call) {
        JsonObject app = app(call, call.require("appId"));
        JsonObject hybrid = app.getAsJsonObject("hybrid");
        if (hybrid == null) {
            throw new ApiError(404, "not a hybrid app: " + str(app, "appId"));
        }
        JsonObject config = hybrid.deepCopy();
        config.remove("files");
        JsonObject info = new JsonObject();
        info.addProperty("appName", str(app, "appName"));
        info.addProperty("titleBgColor", str(app, "titleBgColor"));
        info.addProperty("titlePbColor", str(app, "titlePbColor"));

        JsonObject reply = new JsonObject();
        reply.add("config", config);
        reply.add("appInfo", info);
        reply.add("files", hybrid.get("files"));
        return reply;
    }

    /** The signed-in user's workbench: one or two lines, and the apps in the user's order. */
    private static Object homeAppList(Call call) {
        JsonObject bench = call.state().obj("workbench").getAsJsonObject(str(call.state().account(), "id"));
        JsonObject reply = new JsonObject();
        JsonArray apps = new JsonArray();
        reply.addProperty("singleLine", bench == null || bench.get("singleLine").getAsBoolean());
        if (bench != null) {
            for (JsonElement id : bench.getAsJsonArray("apps")) {
                JsonObject app = call.state().find("apps", "appId", id.getAsString());
                if (app != null) {
                    JsonObject item = new JsonObject();
                    for (String field : new String[]{"appId", "appName", "appUrl", "logoUrl", "appType", "pid"}) {
                        if (app.has(field)) {
                            item.add(field, app.get(field));
                        }
                    }
                    apps.add(item);
                }
            }
        }
        reply.add("apps", apps);
        return reply;
    }

    /** The company's watermark lines; none set gives an empty answer. Signed requests only. */
    private static Object watermark(Call call) {
        if (call.header("signature") == null || call.header("appkey") == null) {
            throw new ApiError(401, "unsigned request");
        }
        JsonObject mark = call.state().find("watermarks", "eid", call.require("eid"));
        return mark == null ? new JsonObject() : mark;
    }

    /** An app's page, opened with a ticket the server gave. */
    private static Object page(Call call) {
        String[] parts = call.path().split("/");
        JsonObject app = app(call, parts.length > 2 ? parts[2] : "");
        String ticket = call.param("ticket", "");
        if (call.state().find("tickets", "ticket", ticket) == null) {
            throw new ApiError(403, "no valid ticket");
        }
        String html = "<html><head><title>" + str(app, "appName") + "</title></head><body><h1>"
                + str(app, "appName") + "</h1></body></html>";
        return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
