package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The search service of the stand-in server: keyword search per result type, a group's file filters,
 * search inside a group (chat records, files) and a group's latest files. Everything is found by
 * keyword (case-insensitive) in the state: the users and groups of seed.json and the orgs, partners,
 * messages, files, public accounts, apps and knowledge docs of search.json. The matched part of each
 * result's text comes back marked {@code <em class="highlight">...</em>}.
 */
final class SearchEndpoints {

    private static final long DAY = 24L * 3600 * 1000;
    private static final String EM_LEFT = "<em class=\"highlight\">";
    private static final String EM_RIGHT = "</em>";
    /** The extensions the file-type filter names; "OTHER#..." selects the rest. */
    private static final List<String> NAMED_TYPES = Arrays.asList("ppt", "pptx", "doc", "docx", "xls", "xlsx", "pdf");

    private SearchEndpoints() {
    }

    static void register(StubServer s) {
        s.state().seed("server/search.json");
        s.route("/search/v1/query", SearchEndpoints::query);
        s.route("/search/v1/filters", SearchEndpoints::filters);
        s.route("/xuntong/ecLite/convers/v2/text/searchInGroup", SearchEndpoints::chatRecordsInGroup);
        s.route("/xuntong/ecLite/convers/v2/fileInGroup/search.action", SearchEndpoints::filesInGroup);
        s.route("/docrest/v1/group/file/list/type", SearchEndpoints::latestGroupFiles);
    }

    /**
     * Body: keyword, searchType (SearchInfo's numbers), page (from 0), pageSize, and per type orgId /
     * limitType (contacts), senderId, timeRange, fileType (files), esPageIndex (knowledge files).
     * Reply: {count, hasMore, list}.
     */
    static Object query(Call c) {
        State state = c.state();
        int type = c.intParam("searchType", 0);
        String keyword = c.param("keyword", "").trim();
        int page = type == 7 ? c.intParam("esPageIndex", 0) : c.intParam("page", 0);
        int pageSize = c.intParam("pageSize", 20);
        List<JsonObject> found = new ArrayList<>();
        if (type == 0) {
            found = contacts(c, keyword);
        } else if (keyword.isEmpty()) {
            return page(found, page, pageSize);
        }
        switch (type) {
            case 0:
                break;
            case -1:
                for (JsonObject user : objects(state.list("users"))) {
                    if (!user.get("id").getAsString().equals(myId(state)) && sharesGroup(state, user) && matches(str(user, "name"), keyword)) {
                        found.add(person(type, user, keyword));
                    }
                }
                break;
            case 1:
            case 2:
                for (JsonObject p : objects(state.list(type == 1 ? "partners" : "externalContacts"))) {
                    if (matches(str(p, "name"), keyword)) {
                        found.add(person(type, p, keyword));
                    }
                }
                break;
            case 3:
                for (JsonObject group : myGroups(state)) {
                    if (matches(str(group, "groupName"), keyword)) {
                        found.add(result(type, "group", group(group), str(group, "groupName"), keyword));
                    }
                }
                break;
            case 4:
                for (JsonObject group : myGroups(state)) {
                    JsonArray msgs = new JsonArray();
                    for (JsonObject m : messages(state, str(group, "groupId"), keyword)) {
                        msgs.add(message(m));
                    }
                    if (msgs.size() > 0) {
                        JsonObject item = result(type, "group", group(group),
                                msgs.get(0).getAsJsonObject().get("content").getAsString(), keyword);
                        item.add("messageList", msgs);
                        item.addProperty("messageNumFound", msgs.size());
                        found.add(item);
                    }
                }
                break;
            case 35:
                for (JsonObject group : myGroups(state)) {
                    for (JsonObject m : messages(state, str(group, "groupId"), keyword)) {
                        found.add(chatRecord(state, m, keyword));
                    }
                }
                break;
            case 5:
                for (JsonObject group : myGroups(state)) {
                    for (JsonObject f : chatFiles(state, str(group, "groupId"))) {
                        if (matches(str(f, "fileName"), keyword) && passesFilters(c, f)) {
                            found.add(chatFile(f, keyword));
                        }
                    }
                }
                found.sort(Comparator.comparingLong(o -> -o.get("sendTime").getAsLong()));
                break;
            case 6:
                for (JsonObject f : objects(state.list("cloudFiles"))) {
                    if (matches(str(f, "file_name"), keyword)) {
                        found.add(result(type, "yunFile", copy(f, "file_id", "file_name"), str(f, "file_name"), keyword));
                    }
                }
                break;
            case 7:
                for (JsonObject f : objects(state.list("knowledgeFiles"))) {
                    if (matches(str(f, "fileName"), keyword)) {
                        found.add(result(type, "kdFile", copy(f, "tpFileId", "fileName", "fileExt"), str(f, "fileName"), keyword));
                    }
                }
                break;
            case 8:
                for (JsonObject account : objects(state.list("publicAccounts"))) {
                    if (matches(str(account, "groupName"), keyword)) {
                        found.add(result(type, "group", group(account), str(account, "groupName"), keyword));
                    }
                }
                break;
            case 9:
                for (JsonObject app : objects(state.list("apps"))) {
                    if (app.has("appId") && matches(str(app, "appName"), keyword)) {
                        found.add(result(type, "mAppPortalModel", copy(app, "appId", "appName"), str(app, "appName"), keyword));
                    }
                }
                break;
            case 10:
                for (JsonObject doc : objects(state.list("knowledgeDocs"))) {
                    if (matches(str(doc, "title"), keyword)) {
                        found.add(result(type, "knowledgeDocBean", copy(doc, "id", "title"), str(doc, "title"), keyword));
                    }
                }
                break;
            default:
                throw new ApiError(400, "unknown searchType " + type);
        }
        return page(found, page, pageSize);
    }

    /**
     * Colleagues: those of one org (orgId; the keyword is then the org id), else those whose name,
     * phone or email holds the keyword (limitType "department": of my department only), else all.
     */
    private static List<JsonObject> contacts(Call c, String keyword) {
        State state = c.state();
        String orgId = c.param("orgId");
        String department = null;
        if (orgId != null && !orgId.isEmpty()) {
            JsonObject org = state.find("orgs", "orgId", orgId);
            if (org == null) {
                throw new ApiError(404, "no org " + orgId);
            }
            department = str(org, "orgName");
            keyword = "";
        } else if ("department".equals(c.param("limitType"))) {
            JsonObject me = state.find("users", "id", myId(state));
            department = me != null ? str(me, "department") : "";
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : objects(state.list("users"))) {
            if (department != null && !department.equals(str(user, "department"))) {
                continue;
            }
            if (keyword.isEmpty() || matches(str(user, "name"), keyword) || matches(str(user, "phone"), keyword)
                    || matches(str(user, "email"), keyword)) {
                found.add(person(0, user, keyword));
            }
        }
        return found;
    }

    /** GET groupId, type (3: by sender): the senders of the group's files, in order of their first file. */
    static Object filters(Call c) {
        String groupId = c.require("groupId");
        if (c.intParam("type", 3) != 3) {
            throw new ApiError(400, "unknown filter type");
        }
        Map<String, JsonObject> senders = new LinkedHashMap<>();
        for (JsonObject f : chatFiles(c.state(), groupId)) {
            String sender = str(f, "senderId");
            JsonObject user = c.state().find("users", "id", sender);
            if (user != null && !senders.containsKey(sender)) {
                JsonObject item = new JsonObject();
                item.addProperty("title", str(user, "name"));
                item.addProperty("sender", sender);
                senders.put(sender, item);
            }
        }
        JsonArray list = new JsonArray();
        senders.values().forEach(list::add);
        return list;
    }

    /** Body: groupId, keyword, page, pageSize. The group's messages holding the keyword, newest first. */
    static Object chatRecordsInGroup(Call c) {
        State state = c.state();
        String groupId = c.require("groupId");
        requireMember(state, groupId);
        String keyword = c.param("keyword", "").trim();
        List<JsonObject> found = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (JsonObject m : messages(state, groupId, keyword)) {
                found.add(chatRecord(state, m, keyword));
            }
        }
        return page(found, c.intParam("page", 0), c.intParam("pageSize", 20));
    }

    /**
     * Body: groupId, keyword, senderId ("other": senders no longer in the group), page, pageSize.
     * The group's files whose name holds the keyword (every file without one), newest first.
     */
    static Object filesInGroup(Call c) {
        State state = c.state();
        String groupId = c.require("groupId");
        JsonObject group = requireMember(state, groupId);
        String keyword = c.param("keyword", "").trim();
        String sender = c.param("senderId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : chatFiles(state, groupId)) {
            boolean senderOk = sender == null || sender.isEmpty()
                    || ("other".equals(sender) ? !contains(group.getAsJsonArray("members"), str(f, "senderId")) : sender.equals(str(f, "senderId")));
            if (senderOk && (keyword.isEmpty() || matches(str(f, "fileName"), keyword))) {
                found.add(chatFile(f, keyword));
            }
        }
        return page(found, c.intParam("page", 0), c.intParam("pageSize", 20));
    }

    /** GET groupId, fileOffset, limit; header openToken of the signed-in account. Reply {content: [...]}. */
    static Object latestGroupFiles(Call c) {
        State state = c.state();
        String token = c.header("openToken");
        if (token == null || !token.equals(str(state.account(), "openToken"))) {
            throw new ApiError(401, "invalid openToken");
        }
        String groupId = c.require("groupId");
        requireMember(state, groupId);
        int offset = c.intParam("fileOffset", 0);
        int limit = c.intParam("limit", 20);
        List<JsonObject> files = chatFiles(state, groupId);
        JsonArray content = new JsonArray();
        for (int i = offset; i < files.size() && content.size() < limit; i++) {
            content.add(copy(files.get(i), "fileId", "fileName", "fileExt", "msgId"));
        }
        JsonObject reply = new JsonObject();
        reply.add("content", content);
        return reply;
    }

    private static JsonObject page(List<JsonObject> found, int page, int pageSize) {
        int size = pageSize > 0 ? pageSize : 20;
        int from = Math.max(page, 0) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            list.add(found.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", found.size());
        reply.addProperty("hasMore", found.size() > from + size);
        reply.add("list", list);
        return reply;
    }

    private static boolean passesFilters(Call c, JsonObject file) {
        String sender = c.param("senderId");
        if (sender != null && !sender.isEmpty() && !sender.equals(str(file, "senderId"))) {
            return false;
        }
        String timeRange = c.param("timeRange");
        if (timeRange != null && !timeRange.isEmpty()) {
            long age = file.get("daysAgo").getAsLong();
            switch (timeRange) {
                case "4":
                    if (age > 7) return false;
                    break;
                case "8":
                    if (age > 30) return false;
                    break;
                case "90":
                    if (age > 90) return false;
                    break;
                case "91":
                    if (age <= 90) return false;
                    break;
                default:
                    throw new ApiError(400, "bad timeRange " + timeRange);
            }
        }
        String fileType = c.param("fileType");
        if (fileType != null && !fileType.isEmpty()) {
            String ext = str(file, "fileExt").toLowerCase(Locale.ROOT);
            boolean other = fileType.startsWith("OTHER#");
            if (other ? NAMED_TYPES.contains(ext) : !Arrays.asList(fileType.toLowerCase(Locale.ROOT).split(",")).contains(ext)) {
                return false;
            }
        }
        return true;
    }

    private static String myId(State state) {
        return str(state.account(), "id");
    }

    private static List<JsonObject> myGroups(State state) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonObject group : objects(state.list("groups"))) {
            if (contains(group.getAsJsonArray("members"), myId(state))) {
                groups.add(group);
            }
        }
        return groups;
    }

    private static JsonObject requireMember(State state, String groupId) {
        JsonObject group = state.find("groups", "groupId", groupId);
        if (group == null || !contains(group.getAsJsonArray("members"), myId(state))) {
            throw new ApiError(404, "no group " + groupId);
        }
        return group;
    }

    private static boolean sharesGroup(State state, JsonObject user) {
        for (JsonObject group : myGroups(state)) {
            if (contains(group.getAsJsonArray("members"), user.get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The group's messages holding the keyword, newest first. */
    private static List<JsonObject> messages(State state, String groupId, String keyword) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : objects(state.list("messages"))) {
            if (groupId.equals(str(m, "groupId")) && matches(str(m, "content"), keyword)) {
                found.add(m);
            }
        }
        found.sort(Comparator.comparingLong(m -> m.get("daysAgo").getAsLong()));
        return found;
    }

    /** The group's files, newest first. */
    private static List<JsonObject> chatFiles(State state, String groupId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject f : objects(state.list("chatFiles"))) {
            if (groupId.equals(str(f, "groupId"))) {
                found.add(f);
            }
        }
        found.sort(Comparator.comparingLong(f -> f.get("daysAgo").getAsLong()));
        return found;
    }

    private static JsonObject person(int type, JsonObject p, String keyword) {
        return result(type, "person", copy(p, "id", "wbUserId", "name", "photoUrl"), str(p, "name"), keyword);
    }

    private static JsonObject group(JsonObject g) {
        return copy(g, "groupId", "groupName");
    }

    private static JsonObject message(JsonObject m) {
        JsonObject msg = copy(m, "msgId", "content");
        msg.addProperty("sendTime", sendTime(m));
        return msg;
    }

    private static JsonObject chatRecord(State state, JsonObject m, String keyword) {
        JsonObject item = result(35, "message", copy(m, "msgId"), str(m, "content"), keyword);
        item.add("group", group(state.find("groups", "groupId", str(m, "groupId"))));
        JsonArray list = new JsonArray();
        list.add(message(m));
        item.add("messageList", list);
        return item;
    }

    private static JsonObject chatFile(JsonObject f, String keyword) {
        JsonObject item = result(5, "kdFile", copy(f, "fileName", "fileExt"), str(f, "fileName"), keyword);
        item.getAsJsonObject("kdFile").addProperty("tpFileId", str(f, "fileId"));
        item.add("message", copy(f, "msgId"));
        item.addProperty("sendTime", sendTime(f));
        return item;
    }

    private static JsonObject result(int type, String field, JsonObject value, String text, String keyword) {
        JsonObject item = new JsonObject();
        item.addProperty("searchType", type);
        item.add(field, value);
        if (!keyword.isEmpty() && matches(text, keyword)) {
            JsonArray highlight = new JsonArray();
            highlight.add(highlight(text, keyword));
            item.add("highlight", highlight);
        }
        return item;
    }

    /** The text with its first match of the keyword marked. */
    static String highlight(String text, String keyword) {
        int at = text.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
        return text.substring(0, at) + EM_LEFT + text.substring(at, at + keyword.length()) + EM_RIGHT
                + text.substring(at + keyword.length());
    }

    private static long sendTime(JsonObject o) {
        return System.currentTimeMillis() - o.get("daysAgo").getAsLong() * DAY;
    }

    private static boolean matches(String text, String keyword) {
        return !keyword.isEmpty() && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static boolean contains(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject copy(JsonObject from, String... fields) {
        JsonObject to = new JsonObject();
        for (String field : fields) {
            if (from.has(field)) {
                to.add(field, from.get(field));
            }
        }
        return to;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }
}
