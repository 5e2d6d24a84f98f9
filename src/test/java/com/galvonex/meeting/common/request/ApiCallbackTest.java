/*
 * Sends ObjectJsonRequest calls to a StubServer. The responses are parsed into Room models or
 * strings and handed to ApiCallback or ApiRequestParams subclasses. setUp registers two routes
 * over the server's shared groups state: one that reads a room and one that renames it. The tests
 * observe results through AtomicReferences and idleUntil, because replies arrive asynchronously.
 * The failure test checks when a toast with the server message appears and when an onError
 * override or a quiet callback suppresses it.
 */
package com.galvonex.meeting.common.request;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvonex.networksdk.exception.NetworkException;
import com.google.gson.JsonObject;
import com.kdweibo.android.util.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.ApiError;
import server.StubServer;

/** The meeting module's calls: ObjectJsonRequest with ApiCallback / ApiRequestParams, and their error handling. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {

    /**
     * Started fresh before each test and stopped after it, so state changed by rename does not
     * leak into other tests.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Looks up the group whose groupId equals the roomId parameter. An unknown id throws
        // ApiError 40402 with message "room not found", which the failure test expects as the
        // error code and toast text.
        server.route("/test/room", call -> {
            JsonObject room = call.state().find("groups", "groupId", call.require("roomId"));
            if (room == null) {
                throw new ApiError(40402, "room not found");
            }
            return room;
        });
        // Changes groupName in the server's state in place and replies with the string "renamed".
        // The test later reads that state back to confirm the body parameters arrived.
        server.route("/test/rename", call -> {
            call.state().find("groups", "groupId", call.require("roomId")).addProperty("groupName", call.require("name"));
            return "renamed";
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Target type of the parsed reply. Fields are filled by name from the room object the route
     * returns.
     */
    public static class Room {
        String groupId;
        String groupName;
    }

    @Test
    public void modelIsReadFromDataAndBodyObjectIsPosted() {
        AtomicReference<Room> room = new AtomicReference<>();
        // A GET with a null body: roomId travels in the query string, and the reply is parsed as
        // Room.class.
        ObjectJsonRequest.newRequest(UrlUtils.getFullUrl("test/room?roomId=g2001"), new ApiCallback<Room>() {
            @Override
            protected void onSuccess(Room result) {
                room.set(result);
            }
        }, Room.class, null).send();
        idleUntil(() -> room.get() != null);
        // The expected name comes from the group g2001 seeded in the stub server's state.
        assertEquals("Product team", room.get().groupName);

        AtomicReference<String> reply = new AtomicReference<>();
        Map<String, String> body = new HashMap<>();
        body.put("roomId", "g2001");
        body.put("name", "Renamed");
        // Here the body map is posted, and the reply is parsed as String.class, so the route's
        // "renamed" arrives as a plain string.
        ObjectJsonRequest.newRequest(UrlUtils.getFullUrl("/test/rename"), new ApiRequestParams() {
            @Override
            protected void onSuccess(String s) {
                reply.set(s);
            }
        }, String.class, body).send();
        idleUntil(() -> reply.get() != null);
        assertEquals("renamed", reply.get());
        // Reading the server state proves that both roomId and name reached the route as
        // parameters.
        assertEquals("Renamed", server.state().find("groups", "groupId", "g2001").get("groupName").getAsString());
    }

    @Test
    public void failureIsShownUnlessOnErrorHandlesItOrTheCallbackIsQuiet() {
        AtomicReference<NetworkException> failed = new AtomicReference<>();
        send("nope", new ApiCallback<Room>() {
            @Override
            protected void onFail(NetworkException e) {
                // Calling super.onFail keeps the default handling, which shows the server message
                // as a toast.
                super.onFail(e);
                failed.set(e);
            }
        });
        idleUntil(() -> failed.get() != null);
        assertEquals(40402, failed.get().getErrorCode());
        assertEquals("room not found", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        failed.set(null);
        // onError returns true for 40402, marking the error as handled, so no toast is shown.
        send("nope", new ApiCallback<Room>() {
            @Override
            public boolean onError(NetworkException e) {
                failed.set(e);
                return e.getErrorCode() == 40402;
            }
        });
        idleUntil(() -> failed.get() != null);
        assertNull(ShadowToast.getLatestToast());

        AtomicReference<NetworkException> quiet = new AtomicReference<>();
        // The true argument makes the callback quiet. Even though super.onFail still runs, no
        // toast appears.
        send("nope", new ApiCallback<Room>(true) {
            @Override
            protected void onFail(NetworkException e) {
                super.onFail(e);
                quiet.set(e);
            }
        });
        idleUntil(() -> quiet.get() != null);
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Requests a room by id and parses it as Room, reusing the route above. The id "nope" always
     * gives 40402.
     */
    private void send(String roomId, ApiCallback<Room> callback) {
        ObjectJsonRequest.newRequest(UrlUtils.getFullUrl("/test/room?roomId=" + roomId), callback, Room.class, null).send();
    }
}
