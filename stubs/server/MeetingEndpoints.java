package server;

import com.galvonex.config.EnvConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the meeting service: each meeting's state in the "meetings" list (members, host,
 * mode, mute flags, hands, shares, pages, comments, settings), changed by the calls and answered
 * from. The caller is the signed-in account; meetings name users by their wbUserId.
 * Tests may change a meeting through {@link #room}/{@link #save} to stand for the other members.
 */
public final class MeetingEndpoints {

    /** At most this many members are on the mic at once. */
    static final int MIKE_LIMIT = 6;
    /** A meeting's related group chats take at most this many people. */
    static final int RELATE_LIMIT = 10;

    private static final Gson GSON = new Gson();

    private MeetingEndpoints() {
    }

    /** One meeting. */
    public static final class Room {
        public String roomId;
        public String title;
        public int meetingType;
        public String hostUserId;
        public int mode;
        public long createTime;
        public boolean ended;
        public String providerRoomId;
        public String token;
        public String relateGroupId;
        public List<String> relatedPersons = new ArrayList<>();
        public List<Member> members = new ArrayList<>();
        public String shareScreenUserId;
        public String shareScreenUid;
        public String fileBizId;
        public String shareFileUserId;
        public int index;
        public String mainScreenUserId;
        public String mainScreenUid;
        public int mainScreenCameraStatus = 1;
        public boolean muteAll;
        public int privacy;
        public int forward = 1;
        public int displayConnect = 1;
        public int phoneTips;
        public int messageTips;
        public List<FileItem> files = new ArrayList<>();
        public List<JsonObject> comments = new ArrayList<>();

        public Member member(String userId) {
            for (Member m : members) {
                if (m.userId.equals(userId)) return m;
            }
            return null;
        }

        /** The member, added (not yet online) when absent. */
        public Member add(String userId) {
            Member m = member(userId);
            if (m == null) {
                m = new Member();
                m.id = "r" + (members.size() + 1);
                m.userId = userId;
                m.uid = "uid-" + userId;
                members.add(m);
            }
            return m;
        }

        int mikeCount() {
            int count = 0;
            for (Member m : members) {
                if (m.online && m.conMikeStatus == 1) count++;
            }
            return count;
        }
    }

    /** One member of a meeting: invited, in the room (online) or gone. */
    public static final class Member {
        public String id;
        public String userId;
        public String uid;
        public boolean online;
        public long lastJoinTime;
        public long inviteTime;
        public int cameraStatus;
        public int mikeStatus;
        public int conMikeStatus;
        public boolean applyMike;
        public boolean calling;
        public boolean droppedFromMike;
        public boolean locked;
    }

    /** An uploaded share file. */
    public static final class FileItem {
        public String id;
        public String userId;
        public String fileName;
        public int status;
        public int pages;
    }

    static void register(StubServer s) {
        s.route("/meeting/persons", MeetingEndpoints::persons);
        s.route("/meeting/pick/people", MeetingEndpoints::pickPeople);
        s.route("/meeting/pick/files", MeetingEndpoints::pickFiles);
        s.route("/meeting/pick/groups", MeetingEndpoints::pickGroups);
        s.route("/meeting/share/card", MeetingEndpoints::shareCard);
        s.route("/meeting/create", MeetingEndpoints::create);
        s.route("/meeting/join", c -> model(c, room(c, false)));
        s.route("/meeting/ongoing", MeetingEndpoints::ongoing);
        s.route("/meeting/enter", MeetingEndpoints::enter);
        s.route("/meeting/state", MeetingEndpoints::state);
        s.route("/meeting/room/status", c -> wrap("meetingState", stateOf(c, room(c, true))));
        s.route("/meeting/destroy", MeetingEndpoints::destroy);
        s.route("/meeting/end", MeetingEndpoints::destroy);
        s.route("/meeting/leave", MeetingEndpoints::leave);
        s.route("/meeting/rejoin", MeetingEndpoints::rejoin);
        s.route("/meeting/call", MeetingEndpoints::call);
        s.route("/meeting/media/request", MeetingEndpoints::requestMedia);
        s.route("/meeting/media/join", MeetingEndpoints::joinMedia);
        s.route("/meeting/media/update", MeetingEndpoints::updateMedia);
        s.route("/meeting/hand/raise", c -> hand(c, true));
        s.route("/meeting/hand/cancel", c -> hand(c, false));
        s.route("/meeting/mike/leave", c -> offMike(c, me(c)));
        s.route("/meeting/users/mike", MeetingEndpoints::mikeUsers);
        s.route("/meeting/users/online", c -> users(c, true, false));
        s.route("/meeting/users/page", c -> users(c, true, true));
        s.route("/meeting/users/offline", c -> users(c, false, true));
        s.route("/meeting/users/locked", MeetingEndpoints::lockedUsers);
        s.route("/meeting/users/target", MeetingEndpoints::targetUsers);
        s.route("/meeting/invite", MeetingEndpoints::invite);
        s.route("/meeting/invite/list", MeetingEndpoints::inviteList);
        s.route("/meeting/tip/phone", c -> tip(c, true));
        s.route("/meeting/tip/message", c -> tip(c, false));
        s.route("/meeting/relate", MeetingEndpoints::relate);
        s.route("/meeting/relate/count", MeetingEndpoints::relateCount);
        s.route("/meeting/user/close-camera", c -> closeDevice(c, true));
        s.route("/meeting/user/close-mic", c -> closeDevice(c, false));
        s.route("/meeting/user/invite-mike", MeetingEndpoints::inviteMike);
        s.route("/meeting/user/close-mike", c -> offMike(c, c.require("userId")));
        s.route("/meeting/user/agree", c -> apply(c, true));
        s.route("/meeting/user/disagree", c -> apply(c, false));
        s.route("/meeting/user/kick", MeetingEndpoints::kick);
        s.route("/meeting/user/lock", MeetingEndpoints::lock);
        s.route("/meeting/host/transfer", MeetingEndpoints::transferHost);
        s.route("/meeting/main-screen", MeetingEndpoints::mainScreen);
        s.route("/meeting/mute-all", MeetingEndpoints::muteAllMics);
        s.route("/meeting/mode", MeetingEndpoints::mode);
        s.route("/meeting/rename", MeetingEndpoints::rename);
        s.route("/meeting/settings", c -> settings(room(c, true)));
        s.route("/meeting/settings/mute-all", MeetingEndpoints::muteAllComments);
        s.route("/meeting/settings/privacy", c -> setting(c, "privacy", "true".equals(c.require("opened")) ? 0 : 3));
        s.route("/meeting/settings/forward", c -> setting(c, "forward", c.intParam("forward", 1)));
        s.route("/meeting/settings/display-connect", c -> setting(c, "displayConnect", c.intParam("displayConnect", 1)));
        s.route("/meeting/share/group", MeetingEndpoints::shareGroup);
        s.route("/meeting/shorthand", MeetingEndpoints::shorthand);
        s.route("/meeting/file/upload", MeetingEndpoints::upload);
        s.route("/meeting/file/list", MeetingEndpoints::fileList);
        s.route("/meeting/file/get", MeetingEndpoints::fileGet);
        s.route("/meeting/file/delete", MeetingEndpoints::fileDelete);
        s.route("/meeting/file/share", MeetingEndpoints::fileShare);
        s.route("/meeting/file/page", MeetingEndpoints::filePage);
        s.route("/meeting/file/image", MeetingEndpoints::fileImage);
        s.route("/meeting/file/stop", MeetingEndpoints::fileStop);
        s.route("/meeting/screen/stop", MeetingEndpoints::screenStop);
        s.route("/meeting/comment", c -> comment(c, 0, c.param("msg", "")));
        s.route("/meeting/like", c -> comment(c, 1, ""));
    }

    // region state access

    /** The caller's user id. */
    static String me(Call c) {
        JsonObject account = c.state().account();
        JsonElement id = account.has("wbUserId") ? account.get("wbUserId") : account.get("userId");
        return id == null ? "" : id.getAsString();
    }

    /** The meeting, or null. */
    public static Room room(State state, String roomId) {
        JsonObject json = state.find("meetings", "roomId", roomId);
        return json == null ? null : GSON.fromJson(json, Room.class);
    }

    /** Writes the meeting back into the state. */
    public static void save(State state, Room room) {
        JsonArray list = state.list("meetings");
        for (int i = 0; i < list.size(); i++) {
            JsonElement e = list.get(i);
            if (e.isJsonObject() && room.roomId.equals(e.getAsJsonObject().get("roomId").getAsString())) {
                list.set(i, GSON.toJsonTree(room));
                return;
            }
        }
        list.add(GSON.toJsonTree(room));
    }

    /** The meeting the call names: 40402 when there is none, or (when asked) when it ended. */
    private static Room room(Call c, boolean endedToo) {
        Room room = room(c.state(), c.require("roomId"));
        if (room == null || (room.ended && !endedToo)) {
            throw new ApiError(40402, "The meeting does not exist or has ended");
        }
        return room;
    }

    private static Member member(Call c, Room room) {
        Member m = room.member(me(c));
        if (m == null) throw new ApiError(40300, "Not a member of this meeting");
        return m;
    }

    private static void requireHost(Call c, Room room) {
        if (!me(c).equals(room.hostUserId)) throw new ApiError(40301, "Only the host can do this");
    }

    private static JsonObject wrap(String name, Object value) {
        JsonObject o = new JsonObject();
        o.add(name, GSON.toJsonTree(value));
        return o;
    }

    private static JsonObject user(State state, String userId) {
        return state.find("users", "wbUserId", userId);
    }

    // endregion

    // region people and pickers

    private static Object persons(Call c) {
        JsonArray list = new JsonArray();
        JsonElement ids = c.json().get("userIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject u = user(c.state(), id.getAsString());
                if (u != null) list.add(u);
            }
        }
        return wrap("list", list);
    }

    private static Object pickPeople(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : c.state().list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("wbUserId").getAsString().equals(me(c))) continue;
            JsonObject item = new JsonObject();
            item.add("id", u.get("wbUserId"));
            item.add("name", u.get("name"));
            item.add("person", u);
            list.add(item);
        }
        return wrap("list", list);
    }

    /** The user's files: the "files" list and the cloud drive ("cloudFiles"). */
    private static Object pickFiles(Call c) {
        JsonArray list = new JsonArray();
        List<JsonElement> files = new ArrayList<>();
        c.state().list("files").forEach(files::add);
        c.state().list("cloudFiles").forEach(files::add);
        for (JsonElement e : files) {
            JsonObject f = e.getAsJsonObject();
            String id = text(f, "fileId", text(f, "file_id", text(f, "id", "")));
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("bizId", text(f, "bizId", id));
            item.addProperty("name", text(f, "fileName", text(f, "file_name", text(f, "name", ""))));
            list.add(item);
        }
        return wrap("list", list);
    }

    private static Object pickGroups(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : c.state().list("groups")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", g.get("groupId"));
            item.add("name", g.get("groupName"));
            list.add(item);
        }
        return wrap("list", list);
    }

    private static Object shareCard(Call c) {
        if (c.state().find("groups", "groupId", c.require("groupId")) == null) {
            throw new ApiError(40404, "No such group");
        }
        JsonObject card = c.json().deepCopy();
        card.addProperty("from", me(c));
        c.state().list("groupCards").add(card);
        return null;
    }

    private static String text(JsonObject o, String field, String fallback) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    // endregion

    // region meetings

    private static Object create(Call c) {
        int type = c.intParam("meetingType", 1);
        if (type < 1 || type > 3) throw new ApiError(40000, "Unknown meeting type " + type);
        Room room = new Room();
        room.roomId = c.state().newId("m");
        room.title = c.param("title", "Meeting");
        room.meetingType = type;
        room.hostUserId = me(c);
        room.createTime = System.currentTimeMillis();
        room.providerRoomId = "p-" + room.roomId;
        room.token = "token-" + room.roomId;
        room.add(me(c));
        JsonElement invitees = c.json().get("inviteeUserIds");
        if (invitees != null && invitees.isJsonArray()) {
            for (JsonElement id : invitees.getAsJsonArray()) {
                room.add(id.getAsString()).inviteTime = room.createTime;
            }
        }
        save(c.state(), room);
        return model(c, room);
    }

    /** The meeting as the caller sees it (MeetingCtoModel). */
    private static Object model(Call c, Room room) {
        Member m = room.add(me(c));
        save(c.state(), room);
        JsonObject o = new JsonObject();
        o.addProperty("roomId", room.roomId);
        o.addProperty("title", room.title);
        o.addProperty("hostUserId", room.hostUserId);
        o.addProperty("meetingType", room.meetingType);
        o.addProperty("mode", room.mode);
        o.addProperty("createTime", room.createTime);
        o.addProperty("serverTime", System.currentTimeMillis());
        o.addProperty("relateGroupId", room.relateGroupId);
        JsonArray invitees = new JsonArray();
        for (Member member : room.members) {
            if (!member.online && member.inviteTime > 0) invitees.add(member.userId);
        }
        o.add("inviteeUserIds", invitees);
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("uid", m.uid);
        userInfo.addProperty("userId", m.userId);
        o.add("userInfo", userInfo);
        JsonObject sdk = new JsonObject();
        sdk.addProperty("providerType", 1);
        sdk.addProperty("appId", "stand-in");
        sdk.addProperty("providerRoomId", room.providerRoomId);
        sdk.addProperty("rate", 3000);
        o.add("sdk", sdk);
        o.add("sdkToken", wrap("value", room.token));
        o.add("largeScreen", size(640, 360));
        o.add("smallScreen", size(320, 180));
        return o;
    }

    private static JsonObject size(int width, int height) {
        JsonObject o = new JsonObject();
        o.addProperty("width", width);
        o.addProperty("height", height);
        return o;
    }

    private static Object ongoing(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : c.state().list("meetings")) {
            Room room = GSON.fromJson(e, Room.class);
            Member m = room.member(me(c));
            if (!room.ended && m != null && (m.online || me(c).equals(room.hostUserId))) {
                list.add(GSON.toJsonTree(model(c, room)));
            }
        }
        return wrap("list", list);
    }

    private static Object enter(Call c) {
        Room room = room(c, false);
        Member m = room.add(me(c));
        m.online = true;
        m.lastJoinTime = System.currentTimeMillis();
        if (room.meetingType == 2 && m.userId.equals(room.hostUserId)) {
            // the host of a live meeting streams from the start
            m.conMikeStatus = m.cameraStatus = m.mikeStatus = 1;
        }
        String group = c.param("relateGroupId");
        boolean related = false;
        if (group != null && room.meetingType == 2) {
            room.relateGroupId = group;
            related = c.state().find("groups", "groupId", group) != null;
        }
        save(c.state(), room);
        JsonObject o = wrap("meetingState", stateOf(c, room));
        o.addProperty("related", related);
        return o;
    }

    /** The meeting's state as the caller sees it (MeetingStateBean). */
    static JsonObject stateOf(Call c, Room room) {
        JsonObject o = new JsonObject();
        Member m = room.member(me(c));
        int online = 0;
        for (Member member : room.members) {
            if (member.online) online++;
        }
        o.addProperty("end", room.ended);
        o.addProperty("hostId", room.hostUserId);
        o.addProperty("mode", room.mode);
        o.addProperty("shareScreenUserId", room.shareScreenUserId);
        o.addProperty("shareScreenUid", room.shareScreenUid);
        o.addProperty("mainScreenUserId", room.mainScreenUserId);
        o.addProperty("mainScreenUid", room.mainScreenUid);
        o.addProperty("mainScreenCameraStatus", room.mainScreenCameraStatus);
        o.addProperty("mikeCount", room.mikeCount());
        o.addProperty("muteAll", room.muteAll);
        o.addProperty("muteStatus", m != null && m.locked);
        o.addProperty("title", room.title);
        o.addProperty("fileBizId", room.fileBizId);
        o.addProperty("shareFileUserId", room.shareFileUserId);
        o.addProperty("index", room.index);
        o.addProperty("total", online);
        return o;
    }

    private static Object state(Call c) {
        Room room = room(c, true);
        Member m = room.member(me(c));
        if (m != null && m.online && !room.ended) {
            m.mikeStatus = c.intParam("mic", m.mikeStatus);
            m.cameraStatus = c.intParam("camera", m.cameraStatus);
            save(c.state(), room);
        }
        return stateOf(c, room);
    }

    private static Object destroy(Call c) {
        Room room = room(c, false);
        requireHost(c, room);
        room.ended = true;
        for (Member m : room.members) {
            m.online = false;
        }
        save(c.state(), room);
        JsonObject o = new JsonObject();
        if (room.meetingType != 1) {
            o.addProperty("shortHandUrl", EnvConfig.getServerUrl() + "/meeting/shorthand?roomId=" + room.roomId);
            o.addProperty("shortHandAppId", "meeting-shorthand");
            o.addProperty("shortHandTitle", "Minutes: " + room.title);
        }
        return o;
    }

    /** The shorthand page of an ended meeting: who took part. */
    private static Object shorthand(Call c) {
        Room room = room(c, true);
        StringBuilder html = new StringBuilder("<html><body><h1>").append(room.title).append("</h1><ul>");
        for (Member m : room.members) {
            if (m.lastJoinTime > 0) html.append("<li>").append(m.userId).append("</li>");
        }
        return new StubServer.Raw("text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes());
    }

    private static Object leave(Call c) {
        Room room = room(c, true);
        Member m = room.member(me(c));
        if (m != null) {
            leaveMike(m);
            m.online = false;
            m.applyMike = false;
            if (m.userId.equals(room.shareFileUserId)) room.fileBizId = room.shareFileUserId = null;
            if (m.userId.equals(room.shareScreenUserId)) room.shareScreenUid = room.shareScreenUserId = null;
        }
        save(c.state(), room);
        return null;
    }

    private static void leaveMike(Member m) {
        m.conMikeStatus = 0;
        m.cameraStatus = 0;
        m.mikeStatus = 0;
    }

    private static Object call(Call c) {
        Room room = room(c, false);
        Member m = member(c, room);
        m.calling = true;
        if (m.conMikeStatus == 1) {
            leaveMike(m);
            m.droppedFromMike = true;
        }
        save(c.state(), room);
        return null;
    }

    private static Object rejoin(Call c) {
        Room room = room(c, false);
        Member m = member(c, room);
        JsonObject o = new JsonObject();
        o.addProperty("conMikeError", m.droppedFromMike);
        m.online = true;
        m.calling = false;
        m.droppedFromMike = false;
        m.lastJoinTime = System.currentTimeMillis();
        save(c.state(), room);
        o.add("meetingState", stateOf(c, room));
        return o;
    }

    // endregion

    // region own media

    private static Object requestMedia(Call c) {
        Room room = room(c, false);
        Member m = member(c, room);
        checkMikeRoom(room, m);
        return null;
    }

    /** A member not on the mic yet finds no seat once the mic is full. */
    private static void checkMikeRoom(Room room, Member m) {
        if (m.conMikeStatus != 1 && room.mikeCount() >= MIKE_LIMIT) {
            throw new ApiError(6000004, "Too many members on the mic");
        }
    }

    private static Object joinMedia(Call c) {
        Room room = room(c, false);
        Member m = member(c, room);
        boolean camera = "true".equals(c.param("camera"));
        boolean mic = "true".equals(c.param("mic"));
        checkMikeRoom(room, m);
        m.conMikeStatus = camera || mic || "true".equals(c.param("connected")) ? 1 : 0;
        m.cameraStatus = camera ? 1 : 0;
        m.mikeStatus = mic ? 1 : 0;
        m.applyMike = false;
        save(c.state(), room);
        return null;
    }

    private static Object updateMedia(Call c) {
        Room room = room(c, false);
        Member m = member(c, room);
        m.cameraStatus = "true".equals(c.param("camera")) ? 1 : 0;
        m.mikeStatus = "true".equals(c.param("mic")) ? 1 : 0;
        save(c.state(), room);
        return null;
    }

    private static Object hand(Call c, boolean raise) {
        Room room = room(c, false);
        Member m = member(c, room);
        if (raise && room.mode != 1) throw new ApiError(40001, "Hands are raised only in host mode");
        m.applyMike = raise;
        save(c.state(), room);
        return null;
    }

    private static Object offMike(Call c, String userId) {
        Room room = room(c, false);
        if (!userId.equals(me(c))) requireHost(c, room);
        Member m = room.member(userId);
        if (m != null) leaveMike(m);
        save(c.state(), room);
        return stateOf(c, room);
    }

    // endregion

    // region users

    private static JsonObject userModel(Member m) {
        JsonObject o = GSON.toJsonTree(m).getAsJsonObject();
        return o;
    }

    private static JsonObject userList(Room room, List<Member> members, int total) {
        JsonArray list = new JsonArray();
        for (Member m : members) list.add(userModel(m));
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("total", total);
        o.addProperty("shareScreenUid", room.shareScreenUid);
        o.addProperty("mainScreenUid", room.mainScreenUid);
        return o;
    }

    private static Object mikeUsers(Call c) {
        Room room = room(c, true);
        List<Member> list = new ArrayList<>();
        for (Member m : room.members) {
            if (m.online && m.conMikeStatus == 1) list.add(m);
        }
        return userList(room, list, list.size());
    }

    /**
     * The members in the room (online) or not, newest join first, paged after the cursor (lastId
     * and lastJoinTime of the page's last member); withMike false leaves out those on the mic.
     */
    private static Object users(Call c, boolean online, boolean withMike) {
        Room room = room(c, true);
        List<Member> all = new ArrayList<>();
        for (Member m : room.members) {
            if (m.online == online && (withMike || m.conMikeStatus != 1)) all.add(m);
        }
        all.sort(Comparator.comparingLong((Member m) -> -m.lastJoinTime).thenComparing(m -> m.id));
        String lastId = c.param("lastId");
        int from = 0;
        if (lastId != null) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).id.equals(lastId)) from = i + 1;
            }
        }
        int size = c.intParam("size", 30);
        return userList(room, all.subList(from, Math.min(all.size(), from + size)), all.size());
    }

    private static Object lockedUsers(Call c) {
        Room room = room(c, true);
        List<Member> list = new ArrayList<>();
        for (Member m : room.members) {
            if (m.locked) list.add(m);
        }
        return userList(room, list, list.size());
    }

    private static Object targetUsers(Call c) {
        Room room = room(c, true);
        JsonArray ids = new JsonArray();
        for (Member m : room.members) {
            if (m.online && m.applyMike) ids.add(m.userId);
        }
        return wrap("userIds", ids);
    }

    private static Object invite(Call c) {
        Room room = room(c, false);
        JsonElement ids = c.json().get("userIds");
        if (ids == null || !ids.isJsonArray()) throw new ApiError(400, "missing userIds");
        for (JsonElement id : ids.getAsJsonArray()) {
            if (user(c.state(), id.getAsString()) == null) throw new ApiError(40404, "No such user " + id.getAsString());
            room.add(id.getAsString()).inviteTime = System.currentTimeMillis();
        }
        save(c.state(), room);
        return null;
    }

    /** Calls every invited member who has not joined again; answers who was called. */
    private static Object inviteList(Call c) {
        Room room = room(c, false);
        JsonArray ids = new JsonArray();
        for (Member m : room.members) {
            if (!m.online && m.inviteTime > 0) {
                m.inviteTime = System.currentTimeMillis();
                ids.add(m.userId);
            }
        }
        save(c.state(), room);
        return wrap("list", ids);
    }

    private static Object tip(Call c, boolean phone) {
        Room room = room(c, false);
        requireHost(c, room);
        if (phone) room.phoneTips++;
        else room.messageTips++;
        save(c.state(), room);
        return null;
    }

    private static Object relate(Call c) {
        Room room = room(c, false);
        JsonArray failed = new JsonArray();
        int count = 0;
        JsonElement ids = c.json().get("personIds");
        for (JsonElement id : ids == null ? new JsonArray() : ids.getAsJsonArray()) {
            String personId = id.getAsString();
            if (c.state().find("users", "id", personId) == null || room.relatedPersons.size() >= RELATE_LIMIT) {
                failed.add(personId);
            } else if (!room.relatedPersons.contains(personId)) {
                room.relatedPersons.add(personId);
                count++;
            }
        }
        save(c.state(), room);
        JsonObject o = new JsonObject();
        o.addProperty("count", failed.size() == 0 ? count : RELATE_LIMIT - room.relatedPersons.size());
        o.add("list", failed);
        return o;
    }

    private static Object relateCount(Call c) {
        Room room = room(c, false);
        JsonObject o = new JsonObject();
        o.addProperty("count", RELATE_LIMIT - room.relatedPersons.size());
        return o;
    }

    // endregion

    // region host controls

    private static Member target(Call c, Room room) {
        requireHost(c, room);
        Member m = room.member(c.require("userId"));
        if (m == null) throw new ApiError(40404, "No such member");
        return m;
    }

    private static Object closeDevice(Call c, boolean camera) {
        Room room = room(c, false);
        Member m = target(c, room);
        if (camera) m.cameraStatus = 0;
        else m.mikeStatus = 0;
        save(c.state(), room);
        return null;
    }

    private static Object inviteMike(Call c) {
        Room room = room(c, false);
        Member m = target(c, room);
        if (room.mikeCount() >= MIKE_LIMIT) throw new ApiError(6000004, "Too many members on the mic");
        m.conMikeStatus = 1;
        m.applyMike = false;
        save(c.state(), room);
        return null;
    }

    private static Object apply(Call c, boolean agree) {
        Room room = room(c, false);
        Member m = target(c, room);
        if (agree) {
            if (room.mikeCount() >= MIKE_LIMIT) throw new ApiError(6000004, "Too many members on the mic");
            m.conMikeStatus = 1;
        }
        m.applyMike = false;
        save(c.state(), room);
        return null;
    }

    private static Object kick(Call c) {
        Room room = room(c, false);
        Member m = target(c, room);
        room.members.remove(m);
        save(c.state(), room);
        return stateOf(c, room);
    }

    private static Object lock(Call c) {
        Room room = room(c, false);
        Member m = target(c, room);
        m.locked = "true".equals(c.param("lock"));
        save(c.state(), room);
        return null;
    }

    private static Object transferHost(Call c) {
        Room room = room(c, false);
        Member m = target(c, room);
        if (!m.online) throw new ApiError(40405, "The member is not in the meeting");
        room.hostUserId = m.userId;
        save(c.state(), room);
        return stateOf(c, room);
    }

    private static Object mainScreen(Call c) {
        Room room = room(c, false);
        Member m = target(c, room);
        room.mainScreenUserId = m.userId;
        room.mainScreenUid = m.uid;
        room.mainScreenCameraStatus = m.cameraStatus;
        room.fileBizId = room.shareFileUserId = room.shareScreenUid = room.shareScreenUserId = null;
        save(c.state(), room);
        return stateOf(c, room);
    }

    private static Object muteAllMics(Call c) {
        Room room = room(c, false);
        requireHost(c, room);
        for (Member m : room.members) {
            if (!m.userId.equals(room.hostUserId)) m.mikeStatus = 0;
        }
        save(c.state(), room);
        return null;
    }

    private static Object mode(Call c) {
        Room room = room(c, false);
        requireHost(c, room);
        room.mode = c.intParam("mode", 0) == 1 ? 1 : 0;
        if (room.mode == 0) {
            for (Member m : room.members) m.applyMike = false;
        }
        save(c.state(), room);
        return null;
    }

    private static Object rename(Call c) {
        Room room = room(c, false);
        requireHost(c, room);
        room.title = c.require("title");
        save(c.state(), room);
        return null;
    }

    private static Object settings(Room room) {
        JsonObject o = new JsonObject();
        o.addProperty("privacy", room.privacy);
        o.addProperty("forward", room.forward);
        o.addProperty("displayConnect", room.displayConnect);
        return o;
    }

    private static Object setting(Call c, String name, int value) {
        Room room = room(c, false);
        requireHost(c, room);
        JsonObject json = GSON.toJsonTree(room).getAsJsonObject();
        json.addProperty(name, value);
        save(c.state(), GSON.fromJson(json, Room.class));
        return null;
    }

    private static Object muteAllComments(Call c) {
        Room room = room(c, false);
        requireHost(c, room);
        room.muteAll = "true".equals(c.param("allowed"));
        save(c.state(), room);
        return null;
    }

    private static Object shareGroup(Call c) {
        Room room = room(c, false);
        JsonObject o = new JsonObject();
        o.addProperty("title", room.title);
        o.addProperty("appName", "Meeting");
        o.addProperty("content", "Join the live meeting " + room.title);
        o.addProperty("cloudHubUrl", "/meeting/join?roomId=" + room.roomId);
        o.addProperty("icon", "");
        return o;
    }

    // endregion

    // region sharing

    private static FileItem file(Room room, String fileId) {
        for (FileItem f : room.files) {
            if (f.id.equals(fileId)) return f;
        }
        throw new ApiError(40404, "No such file");
    }

    /** A file is converted by the time anyone reads it after the upload. */
    private static JsonObject fileModel(Call c, Room room, FileItem f) {
        JsonObject o = GSON.toJsonTree(f).getAsJsonObject();
        o.addProperty("shared", f.id.equals(room.fileBizId));
        o.addProperty("shareUserId", f.id.equals(room.fileBizId) ? room.shareFileUserId : null);
        JsonArray urls = new JsonArray();
        for (int i = 0; f.status == 1 && i < f.pages; i++) {
            urls.add(EnvConfig.getServerUrl() + "/meeting/file/image?roomId=" + room.roomId + "&fileId=" + f.id
                    + "&index=" + i);
        }
        o.add("urlList", urls);
        return o;
    }

    private static void convert(Room room) {
        for (FileItem f : room.files) {
            if (f.status == 0) f.status = f.pages > 0 ? 1 : 2;
        }
    }

    private static Object upload(Call c) {
        Room room = room(c, false);
        member(c, room);
        String fileId = c.require("fileId");
        JsonObject picked = c.state().find("files", "fileId", fileId);
        if (picked == null) picked = c.state().find("files", "id", fileId);
        if (picked == null) picked = c.state().find("cloudFiles", "file_id", fileId);
        FileItem f = new FileItem();
        f.id = c.state().newId("sf");
        f.userId = me(c);
        f.fileName = picked == null ? fileId : text(picked, "fileName", text(picked, "file_name", text(picked, "name", fileId)));
        f.pages = picked == null ? 0 : Math.max(1, picked.has("pages") ? picked.get("pages").getAsInt() : 3);
        room.files.add(f);
        save(c.state(), room);
        return fileModel(c, room, f);
    }

    private static Object fileList(Call c) {
        Room room = room(c, false);
        convert(room);
        save(c.state(), room);
        JsonArray list = new JsonArray();
        for (FileItem f : room.files) {
            list.add(fileModel(c, room, f));
        }
        return wrap("list", list);
    }

    private static Object fileGet(Call c) {
        Room room = room(c, false);
        convert(room);
        save(c.state(), room);
        return fileModel(c, room, file(room, c.require("fileId")));
    }

    private static Object fileDelete(Call c) {
        Room room = room(c, false);
        FileItem f = file(room, c.require("fileId"));
        if (!f.userId.equals(me(c))) requireHost(c, room);
        room.files.remove(f);
        if (f.id.equals(room.fileBizId)) room.fileBizId = room.shareFileUserId = null;
        save(c.state(), room);
        return null;
    }

    private static Object fileShare(Call c) {
        Room room = room(c, false);
        FileItem f = file(room, c.require("fileId"));
        if ((room.fileBizId != null && !me(c).equals(room.shareFileUserId))
                || (room.shareScreenUid != null && !me(c).equals(room.shareScreenUserId))) {
            throw new ApiError(6000003, "Someone else is sharing");
        }
        if (f.status != 1) throw new ApiError(6000011, "The file is not converted yet");
        room.fileBizId = f.id;
        room.shareFileUserId = me(c);
        room.index = 0;
        room.shareScreenUid = room.shareScreenUserId = null;
        save(c.state(), room);
        return null;
    }

    private static Object filePage(Call c) {
        Room room = room(c, false);
        FileItem f = file(room, c.require("fileId"));
        int index = c.intParam("index", 0);
        if (!f.id.equals(room.fileBizId) || !me(c).equals(room.shareFileUserId)) {
            throw new ApiError(40302, "The file is not shared by you");
        }
        if (index < 0 || index >= f.pages) throw new ApiError(40003, "No page " + index);
        room.index = index;
        save(c.state(), room);
        return null;
    }

    private static Object fileImage(Call c) throws IOException {
        Room room = room(c, true);
        FileItem f = file(room, c.require("fileId"));
        int index = c.intParam("index", 0);
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF5F5F5));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.DARK_GRAY);
        g.drawString(f.fileName + " " + (index + 1) + "/" + f.pages, 8, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StubServer.Raw("image/png", out.toByteArray());
    }

    private static Object fileStop(Call c) {
        Room room = room(c, false);
        if (!me(c).equals(room.shareFileUserId)) requireHost(c, room);
        room.fileBizId = room.shareFileUserId = null;
        room.index = 0;
        save(c.state(), room);
        return stateOf(c, room);
    }

    private static Object screenStop(Call c) {
        Room room = room(c, false);
        if (!me(c).equals(room.shareScreenUserId)) requireHost(c, room);
        room.shareScreenUid = room.shareScreenUserId = null;
        save(c.state(), room);
        return stateOf(c, room);
    }

    // endregion

    private static Object comment(Call c, int type, String msg) {
        Room room = room(c, false);
        Member m = member(c, room);
        if (type == 0 && (m.locked || (room.muteAll && !m.userId.equals(room.hostUserId)))) {
            throw new ApiError(40303, "Comments are barred");
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("msg", msg);
        o.addProperty("msgId", c.state().newId("msg"));
        o.addProperty("userId", m.userId);
        o.addProperty("event", "");
        o.addProperty("meetingId", room.roomId);
        room.comments.add(o);
        save(c.state(), room);
        return o;
    }
}
