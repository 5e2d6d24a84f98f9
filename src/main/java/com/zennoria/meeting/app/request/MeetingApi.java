/*
 * Maps every meeting server call onto one of two shapes. Callback calls build a body with params
 * or room, and post hands it to ObjectJsonRequest together with the class for the reply, returning
 * the id that send() gives. User-list calls go through users, which builds the same request
 * without a callback and wraps a blocking NetManager.execute in an Observable on the io scheduler.
 * Paths are relative to meeting/ and are resolved by UrlUtils.getFullUrl. Every room call goes
 * through room, so its body always holds roomId.
 */
package com.zennoria.meeting.app.request;

import com.galvonex.meeting.common.request.ApiCallback;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.kdweibo.android.util.UrlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * The meeting server's endpoints. Each call posts its parameters as JSON to meeting/&lt;path&gt;.
 * The callback forms answer on the main thread and return the request id (for
 * NetManager.cancelRequest); the Rx forms emit the reply on a background thread, and emit nothing
 * when the call fails.
 */
public class MeetingApi {

    /**
     * Turns alternating key and value arguments into a map. Example: params("size", 20, "uid",
     * "u1") gives {size=20, uid=u1}. Keys must be Strings, or the cast throws ClassCastException.
     * The i + 1 bound skips a trailing key that has no value. Null values are stored as null, and
     * a repeated key keeps its last value.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * roomId is put after the other pairs, so it replaces any roomId key passed in keyValues.
     */
    private static Map<String, Object> room(String roomId, Object... keyValues) {
        Map<String, Object> params = params(keyValues);
        params.put("roomId", roomId);
        return params;
    }

    /**
     * Every callback call goes through here. The unchecked cast lets callers pass callbacks typed
     * to some other class, such as MeetingRequestCallback or a raw ApiCallback. type is handed to
     * the request as the class of the reply.
     */
    @SuppressWarnings("unchecked")
    private static <T> long post(String path, Map<String, Object> params, Class<T> type, ApiCallback callback) {
        return ObjectJsonRequest.newRequest(UrlUtils.getFullUrl("meeting/" + path), (ApiCallback<T>) callback,
                type, params).send();
    }

    /**
     * For endpoints whose reply is read as a plain String.
     */
    private static long post(String path, Map<String, Object> params, ApiCallback<String> callback) {
        return post(path, params, String.class, callback);
    }

    /**
     * The request is built once, with no callback, and runs only when the Observable is
     * subscribed; each subscription executes it again on an io thread.
     */
    private static Observable<MeetingUserStatusListModel> users(String path, Map<String, Object> params) {
        final ObjectJsonRequest<MeetingUserStatusListModel> request = ObjectJsonRequest.newRequest(
                UrlUtils.getFullUrl("meeting/" + path), null, MeetingUserStatusListModel.class, params);
        return Observable.fromCallable(new Callable<Response<MeetingUserStatusListModel>>() {
            @Override
            public Response<MeetingUserStatusListModel> call() {
                return NetManager.getInstance().execute(request);
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(new Function<Response<MeetingUserStatusListModel>, ObservableSource<MeetingUserStatusListModel>>() {
                    @Override
                    public ObservableSource<MeetingUserStatusListModel> apply(Response<MeetingUserStatusListModel> response) {
                        // A failed response becomes an empty Observable, so subscribers see
                        // onComplete with no item and no onError.
                        if (!response.isSuccess()) {
                            return Observable.empty();
                        }
                        MeetingUserStatusListModel result = response.getResult();
                        // A successful reply with no result becomes an empty model, because
                        // Observable.just cannot carry null.
                        return Observable.just(result == null ? new MeetingUserStatusListModel() : result);
                    }
                });
    }

    // region create and enter

    /** Creates a meeting of the type (1 video, 2 live, 3 audio) and invites the users. */
    public static long createMeeting(int meetingType, String title, List<String> inviteeUserIds, MeetingRequestCallback callback) {
        // The reply is parsed as MeetingCtoModel. This call sends no roomId; inviteeUserIds goes
        // in the body as the list given.
        return post("create", params("meetingType", meetingType, "title", title, "inviteeUserIds", inviteeUserIds),
                MeetingCtoModel.class, callback);
    }

    public static long joinMeeting(String roomId, MeetingRequestCallback callback) {
        // Only roomId is sent, and the reply has the same class as createMeeting.
        return post("join", room(roomId), MeetingCtoModel.class, callback);
    }

    /** Enters the room once the engine joined it: the state to start from, and the live relate group. */
    public static long enterRoom(String roomId, boolean host, String relateGroupId, ApiCallback<JoinCtoModel> callback) {
        // relateGroupId is null when MeetingJoinHelper has nothing picked, and it is sent under
        // its key as null; host is sent as a boolean.
        return post("enter", room(roomId, "host", host, "relateGroupId", relateGroupId), JoinCtoModel.class, callback);
    }

    /** The signed-in user's meetings in progress. */
    public static long getOngoingMeetings(ApiCallback<MeetingListModel> callback) {
        // params() with no arguments gives an empty body, so, like createMeeting, this call sends
        // no roomId.
        return post("ongoing", params(), MeetingListModel.class, callback);
    }

    // endregion

    // region state and session

    public static long queryMeetingState(String roomId, String uid, int mic, int camera, ApiCallback<MeetingStateBean> callback) {
        // mic and camera go as ints here, while the media calls below send them as booleans.
        return post("state", room(roomId, "uid", uid, "mic", mic, "camera", camera), MeetingStateBean.class, callback);
    }

    public static long getRoomStatus(String roomId, ApiCallback<RoomStatusModel> callback) {
        return post("room/status", room(roomId), RoomStatusModel.class, callback);
    }

    public static long destroyMeeting(String roomId, ApiCallback<MeetingDestroyCtoModel> callback) {
        return post("destroy", room(roomId), MeetingDestroyCtoModel.class, callback);
    }

    /** Ends a live meeting (the live broadcast id with it). */
    public static long endMeeting(String roomId, String liveId, ApiCallback<String> callback) {
        // liveId is sent next to roomId, and the reply is read as a String.
        return post("end", room(roomId, "liveId", liveId), callback);
    }

    public static long leaveMeeting(String roomId, ApiCallback<String> callback) {
        return post("leave", room(roomId), callback);
    }

    public static long rejoinMeeting(String roomId, boolean camera, boolean mic, ApiCallback<ReJoinCtoModel> callback) {
        // The reply is parsed as ReJoinCtoModel; camera and mic are sent as booleans.
        return post("rejoin", room(roomId, "camera", camera, "mic", mic), ReJoinCtoModel.class, callback);
    }

    /** Tells the server a phone call interrupts this user. */
    public static long notifyLocalCall(String roomId, ApiCallback<String> callback) {
        return post("call", room(roomId), callback);
    }

    // endregion

    // region own media

    public static long requestMedia(String roomId, ApiCallback<String> callback) {
        return post("media/request", room(roomId), callback);
    }

    public static long joinMedia(String roomId, boolean connected, boolean camera, boolean mic, ApiCallback<String> callback) {
        // connected is sent together with the camera and mic flags.
        return post("media/join", room(roomId, "connected", connected, "camera", camera, "mic", mic), callback);
    }

    public static long updateMediaState(String roomId, String uid, boolean camera, boolean mic, ApiCallback callback) {
        // Takes a raw ApiCallback, so callers may type it to any class, but the reply is still
        // parsed as String.
        return post("media/update", room(roomId, "uid", uid, "camera", camera, "mic", mic), String.class, callback);
    }

    public static long raiseHand(String roomId, ApiCallback<String> callback) {
        return post("hand/raise", room(roomId), callback);
    }

    public static long cancelHandRaise(String roomId, ApiCallback<String> callback) {
        return post("hand/cancel", room(roomId), callback);
    }

    /** Leaves the mic: the state after it comes back. */
    public static long leaveMike(String roomId, MeetingStateRequest callback) {
        // A MeetingStateRequest goes where an ApiCallback is expected and receives a
        // MeetingStateBean. takeOffMike, kickUser, transferHost, setMainScreen, stopShareFile and
        // stopShareScreen work the same way.
        return post("mike/leave", room(roomId), MeetingStateBean.class, callback);
    }

    // endregion

    // region users

    public static long queryConMikeUsers(String roomId, ApiCallback<MeetingUserStatusListModel> callback) {
        // Callback form of getMikeUsers, with the same path and body; failures reach the callback
        // instead of being dropped.
        return post("users/mike", room(roomId), MeetingUserStatusListModel.class, callback);
    }

    public static Observable<MeetingUserStatusListModel> getMikeUsers(String roomId) {
        return users("users/mike", room(roomId));
    }

    /** The members in the room who are not on the mic. */
    public static Observable<MeetingUserStatusListModel> getOnlineUsers(String roomId, int size) {
        // size is sent next to roomId; the reply arrives through the Observable from users.
        return users("users/online", room(roomId, "size", size));
    }

    /** The first page of the members in the room, newest first (the rest come from getUserPage). */
    public static Observable<MeetingUserStatusListModel> getOfflineUsers(String roomId, int size) {
        // Same path as getUserPage, but the body has no lastId or lastJoinTime keys at all.
        return users("users/page", room(roomId, "size", size));
    }

    /** A page of the users in the meeting, after the cursor (none for the first page). */
    public static Observable<MeetingUserStatusListModel> getUserPage(String roomId, String lastId, Long lastJoinTime, int size) {
        // lastJoinTime is a boxed Long, so a first page can pass null for it and for lastId; both
        // are then sent as null values.
        return users("users/page", room(roomId, "lastId", lastId, "lastJoinTime", lastJoinTime, "size", size));
    }

    /** A page of the members not in the room (invited, or gone), after the cursor. */
    public static Observable<MeetingUserStatusListModel> getOfflineUserPage(String roomId, String lastId, long lastJoinTime, int size) {
        // Unlike getUserPage, lastJoinTime is a primitive long here, so a cursor time is always
        // sent.
        return users("users/offline", room(roomId, "lastId", lastId, "lastJoinTime", lastJoinTime, "size", size));
    }

    /** The members barred from commenting in a live meeting. */
    public static long getLockedMembers(String roomId, ApiCallback<MeetingUserStatusListModel> callback) {
        return post("users/locked", room(roomId), MeetingUserStatusListModel.class, callback);
    }

    /** The users with a raised hand. */
    public static long getTargetUsers(String roomId, String hand, ApiCallback<TargetCtoModel> callback) {
        // hand is sent as given, and the reply is parsed as TargetCtoModel.
        return post("users/target", room(roomId, "hand", hand), TargetCtoModel.class, callback);
    }

    public static long inviteUsers(String roomId, List<String> userIds, ApiCallback<String> callback) {
        // userIds goes into the body as the list passed.
        return post("invite", room(roomId, "userIds", userIds), callback);
    }

    /** Invites one user again. */
    public static long reinviteUser(String roomId, String userId, ApiCallback<String> callback) {
        // Uses the same invite path, with a one-element list built by single.
        return post("invite", room(roomId, "userIds", single(userId)), callback);
    }

    /** Calls the invited users who have not joined again; answers who was called. */
    public static long getReInviteList(String roomId, ApiCallback<ReInviteCtoModel> callback) {
        // The reply is parsed as ReInviteCtoModel.
        return post("invite/list", room(roomId), ReInviteCtoModel.class, callback);
    }

    public static long sendPhoneTip(String roomId, ApiCallback<String> callback) {
        return post("tip/phone", room(roomId), callback);
    }

    public static long sendMessageTip(String roomId, ApiCallback<String> callback) {
        return post("tip/message", room(roomId), callback);
    }

    public static long relatePersons(String roomId, Collection<String> personIds, ApiCallback<RelateGroupCtoModel> callback) {
        // The collection is copied into an ArrayList, so any Collection, such as a Set, is sent as
        // a list.
        return post("relate", room(roomId, "personIds", new ArrayList<>(personIds)), RelateGroupCtoModel.class, callback);
    }

    public static long getRelateCount(String roomId, ApiCallback<RelateGroupCtoModel> callback) {
        // The reply has the same class as relatePersons, and only roomId is sent.
        return post("relate/count", room(roomId), RelateGroupCtoModel.class, callback);
    }

    /**
     * Returns a new mutable list holding only userId, which may be null.
     */
    private static List<String> single(String userId) {
        List<String> list = new ArrayList<>();
        list.add(userId);
        return list;
    }

    // endregion

    // region host controls

    /** Turns the user's camera off (the attendee actions' "turn off camera"). */
    public static long closeUserCamera(String roomId, String userId, ApiCallback<String> callback) {
        // Each host control sends its target as userId next to roomId. Calls with a String
        // callback get no state back.
        return post("user/close-camera", room(roomId, "userId", userId), callback);
    }

    /** Turns the user's mic off (the attendee actions' "turn off mic"). */
    public static long closeUserMic(String roomId, String userId, ApiCallback<String> callback) {
        return post("user/close-mic", room(roomId, "userId", userId), callback);
    }

    /** Invites the user onto the mic. */
    public static long inviteToMike(String roomId, String userId, ApiCallback<String> callback) {
        return post("user/invite-mike", room(roomId, "userId", userId), callback);
    }

    /** Takes the user off the mic. */
    public static long takeOffMike(String roomId, String userId, MeetingStateRequest callback) {
        // The reply is parsed as MeetingStateBean, as in leaveMike.
        return post("user/close-mike", room(roomId, "userId", userId), MeetingStateBean.class, callback);
    }

    public static long promoteUser(String roomId, String userId, ApiCallback<String> callback) {
        return post("user/agree", room(roomId, "userId", userId), callback);
    }

    public static long demoteUser(String roomId, String userId, ApiCallback<String> callback) {
        return post("user/disagree", room(roomId, "userId", userId), callback);
    }

    public static long kickUser(String roomId, String userId, MeetingStateRequest callback) {
        // The MeetingStateRequest receives the state after the user is removed.
        return post("user/kick", room(roomId, "userId", userId), MeetingStateBean.class, callback);
    }

    public static long transferHost(String roomId, String userId, MeetingStateRequest callback) {
        // The reply is parsed as MeetingStateBean, so the caller gets the state with the new host.
        return post("host/transfer", room(roomId, "userId", userId), MeetingStateBean.class, callback);
    }

    public static long setMainScreen(String roomId, String userId, MeetingStateRequest callback) {
        // The reply is parsed as MeetingStateBean, so the caller gets the state with the new main
        // screen.
        return post("main-screen", room(roomId, "userId", userId), MeetingStateBean.class, callback);
    }

    public static long muteAll(String roomId, ApiCallback<String> callback) {
        // Uses the mute-all path; setMicAllowed uses a different path, settings/mute-all.
        return post("mute-all", room(roomId), callback);
    }

    /** Mode 1 asks to raise hands before speaking, 0 lets everyone speak. */
    public static long setHandsUp(String roomId, int mode, ApiCallback<String> callback) {
        // mode is sent as the int given.
        return post("mode", room(roomId, "mode", mode), callback);
    }

    public static long renameMeeting(String roomId, String title, ApiCallback<String> callback) {
        return post("rename", room(roomId, "title", title), callback);
    }

    /** Bars (lock) or lets (unlock) one member comment. */
    public static long setLock(String roomId, boolean lock, String userId, ApiCallback<String> callback) {
        // lock is sent as a boolean together with the target userId.
        return post("user/lock", room(roomId, "lock", lock, "userId", userId), callback);
    }

    /** Bars (false) or lets (true) every member comment. */
    public static long setMicAllowed(String roomId, boolean allowed, ApiCallback<String> callback) {
        // The flag goes under the key allowed, and the path is settings/mute-all, not muteAll's
        // mute-all.
        return post("settings/mute-all", room(roomId, "allowed", allowed), callback);
    }

    public static long getSettings(String roomId, ApiCallback<MeetingPrivacy> callback) {
        // The reply is parsed as MeetingPrivacy.
        return post("settings", room(roomId), MeetingPrivacy.class, callback);
    }

    public static long setPrivacy(String roomId, boolean opened, ApiCallback<String> callback) {
        return post("settings/privacy", room(roomId, "opened", opened), callback);
    }

    public static long setForward(String roomId, int forward, ApiCallback<String> callback) {
        // forward is sent as an int under its own name.
        return post("settings/forward", room(roomId, "forward", forward), callback);
    }

    public static long setDisplayConnect(String roomId, int display, ApiCallback<String> callback) {
        // The display argument is sent under the key displayConnect.
        return post("settings/display-connect", room(roomId, "displayConnect", display), callback);
    }

    public static long getShareGroup(String roomId, ApiCallback<ShareGroupCtoModel> callback) {
        // The reply is parsed as ShareGroupCtoModel.
        return post("share/group", room(roomId), ShareGroupCtoModel.class, callback);
    }

    // endregion

    // region sharing

    public static long uploadShareFile(String roomId, String bizId, String fileId, ApiCallback<ShareFileModel> callback) {
        // bizId and fileId are both sent, and the reply is parsed as ShareFileModel.
        return post("file/upload", room(roomId, "bizId", bizId, "fileId", fileId), ShareFileModel.class, callback);
    }

    public static long getShareFileList(String roomId, ApiCallback<ShareFileList> callback) {
        // The reply is parsed as ShareFileList.
        return post("file/list", room(roomId), ShareFileList.class, callback);
    }

    public static long getShareFile(String roomId, String fileId, ApiCallback<ShareFileModel> callback) {
        return post("file/get", room(roomId, "fileId", fileId), ShareFileModel.class, callback);
    }

    public static long deleteShareFile(String roomId, String fileId, ApiCallback<String> callback) {
        return post("file/delete", room(roomId, "fileId", fileId), callback);
    }

    public static long startShareFile(String roomId, String fileId, ApiCallback<String> callback) {
        return post("file/share", room(roomId, "fileId", fileId), callback);
    }

    public static long changeSharePage(String roomId, String fileBizId, int index, ApiCallback<String> callback) {
        // The fileBizId argument goes under the key fileId, as in stopShareFile, and index is sent
        // next to it.
        return post("file/page", room(roomId, "fileId", fileBizId, "index", index), callback);
    }

    public static long stopShareFile(String roomId, String fileBizId, MeetingStateRequest callback) {
        // fileBizId is sent as fileId, and the reply is parsed as MeetingStateBean.
        return post("file/stop", room(roomId, "fileId", fileBizId), MeetingStateBean.class, callback);
    }

    public static long stopShareScreen(String roomId, MeetingStateRequest callback) {
        // Only roomId is sent, and the reply is parsed as MeetingStateBean.
        return post("screen/stop", room(roomId), MeetingStateBean.class, callback);
    }

    // endregion

    // region live comments

    public static long sendComment(String roomId, String content, ApiCallback<CommentCtoModel> callback) {
        // content goes under the key msg, and the reply is parsed as CommentCtoModel.
        return post("comment", room(roomId, "msg", content), CommentCtoModel.class, callback);
    }

    public static long like(String roomId, ApiCallback<CommentCtoModel> callback) {
        // Only roomId is sent, and the reply has the same class as sendComment.
        return post("like", room(roomId), CommentCtoModel.class, callback);
    }

    // endregion
}
