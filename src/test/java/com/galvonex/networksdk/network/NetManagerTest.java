/*
 * Sends real request classes through NetManager.getInstance() to a StubServer and checks what
 * reaches their listeners. It covers success, server errors, parse errors, HTTP and connection
 * failures, cancellation, and the Rx form. setUp registers a password-change route that checks the
 * signing headers and the stored password, and a light-app ticket route that builds a URL from its
 * parameters. The Recorder listener notes the result or error and whether success arrived on the
 * main looper. Tests wait on Recorder.done through idleUntil.
 */
package com.galvonex.networksdk.network;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.request.ChangePwdByVerifyCodeRequest;
import com.galvonex.request.LightAppAccessReq;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import server.ApiError;
import server.StubServer;

/** The app's request classes through NetManager to the server stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        // a password check computed from the signed-in account, as the account endpoint does
        server.route("/openaccess/newrest/changePasswordWithVerifyCode", call -> {
            JsonObject account = call.state().account();
            // A request without appkey and signature headers gets 401. A success therefore shows
            // the request class signs itself.
            if (call.header("appkey") == null || call.header("signature") == null) {
                throw new ApiError(401, "unsigned");
            }
            // Compares the stored account password with oldPassword. On a mismatch it throws 40012
            // and leaves the password as it was.
            if (!account.get("password").getAsString().equals(call.param("oldPassword"))) {
                throw new ApiError(40012, "old password is wrong");
            }
            account.addProperty("password", call.param("newPassword"));
            // A null reply matches the Void listener of the request.
            return null;
        });
        server.route("/gateway/ticket/terminal/lappAccess", call -> {
            // "broken" returns a plain string where an object is expected, which makes the
            // client's parse fail.
            if ("broken".equals(call.param("appId"))) {
                return "not a ticket";
            }
            Map<String, String> ticket = new HashMap<>();
            ticket.put("url", call.param("urlParam") + "?ticket=" + call.param("appId") + "-" + call.param("deviceType"));
            ticket.put("titleBgColor", "#123456");
            return ticket;
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void jsonRequestRoundTripSucceedsOrCarriesTheServerError() {
        Recorder<Void> ok = new Recorder<>();
        // Succeeds, so the old password in these arguments matches the seeded account, and the
        // route stores "new-pass-1".
        NetManager.getInstance().sendRequest(new ChangePwdByVerifyCodeRequest("lena", "138", "1234", "hart-2024", "new-pass-1", ok));
        idleUntil(ok::done);
        assertTrue(ok.succeeded);
        // Listener callbacks are delivered on the main looper, not on the network thread.
        assertTrue(ok.onMainThread);
        assertEquals("new-pass-1", server.state().account().get("password").getAsString());

        Recorder<Void> refused = new Recorder<>();
        // The same old password is sent again, but the account now holds "new-pass-1". The route
        // rejects it with 40012.
        NetManager.getInstance().sendRequest(new ChangePwdByVerifyCodeRequest("lena", "138", "1234", "hart-2024", "x", refused));
        idleUntil(refused::done);
        assertTrue(refused.error instanceof ServerException);
        assertEquals(40012, refused.error.getErrorCode());
        assertEquals("old password is wrong", refused.error.getErrorMessage());
        // A refused change leaves the stored password untouched.
        assertEquals("new-pass-1", server.state().account().get("password").getAsString());
    }

    @Test
    public void formRequestIsParsedByItsOwnParseAndAParseFailureIsReported() {
        Recorder<LightAppAccessReq.LightAppAccessParam> ok = new Recorder<>();
        LightAppAccessReq req = new LightAppAccessReq(ok);
        req.setAppid("10826");
        req.setUrlParam("https://apps.example/desk");
        NetManager.getInstance().sendRequest(req);
        idleUntil(ok::done);
        assertEquals("https://apps.example/desk?ticket=10826-1", ok.result.getUrl());
        assertEquals("#123456", ok.result.getTitleBgColor());
        // The route sends no titlePbColor, so the parsed field stays null.
        assertNull(ok.result.getTitlePbColor());

        Recorder<LightAppAccessReq.LightAppAccessParam> broken = new Recorder<>();
        LightAppAccessReq bad = new LightAppAccessReq(broken);
        bad.setAppid("broken");
        NetManager.getInstance().sendRequest(bad);
        idleUntil(broken::done);
        // A reply that cannot be parsed arrives as a ParseException with code BAD_RESPONSE, not as
        // a server error.
        assertTrue(broken.error instanceof ParseException);
        assertEquals(NetworkException.BAD_RESPONSE, broken.error.getErrorCode());
    }

    @Test
    public void httpErrorAndNoServerAreNetworkFailuresNotServerOnes() {
        // Removing the route makes the stub answer with HTTP 404. That comes through as a plain
        // network failure with code 404.
        server.route("/gateway/ticket/terminal/lappAccess", null);
        Recorder<LightAppAccessReq.LightAppAccessParam> missing = new Recorder<>();
        NetManager.getInstance().sendRequest(new LightAppAccessReq(missing));
        idleUntil(missing::done);
        assertFalse(missing.error instanceof ServerException);
        assertEquals(404, missing.error.getErrorCode());

        // With the server stopped, nothing answers and the error code is NO_RESPONSE.
        server.stop();
        Recorder<LightAppAccessReq.LightAppAccessParam> down = new Recorder<>();
        NetManager.getInstance().sendRequest(new LightAppAccessReq(down));
        idleUntil(down::done);
        assertEquals(NetworkException.NO_RESPONSE, down.error.getErrorCode());
        // Restarted so that tearDown has a running server to stop.
        server = StubServer.start();
    }

    @Test
    public void cancelledRequestReachesNoListener() throws Exception {
        // arrived proves the request is inside the route before it is cancelled. release then lets
        // the route reply after the cancellation.
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        server.route("/gateway/ticket/terminal/lappAccess", call -> {
            arrived.countDown();
            release.await(5, TimeUnit.SECONDS);
            return new HashMap<String, String>();
        });
        Recorder<LightAppAccessReq.LightAppAccessParam> listener = new Recorder<>();
        long id = NetManager.getInstance().sendRequest(new LightAppAccessReq(listener));
        assertTrue(arrived.await(5, TimeUnit.SECONDS));
        NetManager.getInstance().cancelRequest(id);
        release.countDown();
        // Gives the worker time to finish, then runs any posted callbacks. The listener must still
        // be untouched.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(listener.done());

        Recorder<LightAppAccessReq.LightAppAccessParam> gone = new Recorder<>();
        // The listener reports itself cancelled through isCancelled, so NetManager delivers
        // neither success nor failure to it.
        gone.cancelled = true;
        NetManager.getInstance().sendRequest(new LightAppAccessReq(gone));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(gone.done());
    }

    @Test
    public void rxFormEmitsTheOutcomeInsteadOfAnError() {
        AtomicReference<Response<LightAppAccessReq.LightAppAccessParam>> ok = new AtomicReference<>();
        // No listener is needed: rxRequest emits a Response value carrying either the result or
        // the exception.
        LightAppAccessReq req = new LightAppAccessReq(null);
        req.setAppid("7");
        req.setUrlParam("u");
        NetManager.getInstance().rxRequest(req).subscribe(ok::set);
        idleUntil(() -> ok.get() != null);
        assertTrue(ok.get().isSuccess());
        assertEquals("u?ticket=7-1", ok.get().getResult().getUrl());

        AtomicReference<Response<Void>> refused = new AtomicReference<>();
        // A wrong old password makes the route answer 40012. It arrives as a failed Response
        // value, not as an Rx error.
        NetManager.getInstance().rxRequest(new ChangePwdByVerifyCodeRequest("a", "b", "c", "wrong", "d", null)).subscribe(refused::set);
        idleUntil(() -> refused.get() != null);
        assertFalse(refused.get().isSuccess());
        assertEquals(40012, refused.get().getException().getErrorCode());
    }

    /**
     * Records the outcome for assertions. done() is true after either callback. cancelled is
     * returned by isCancelled, so a test can make the listener refuse delivery.
     */
    static class Recorder<T> extends Response.Listener<T> {
        boolean succeeded;
        boolean cancelled;
        boolean onMainThread;
        T result;
        NetworkException error;

        boolean done() {
            return succeeded || error != null;
        }

        @Override
        protected void onSuccess(T result) {
            this.result = result;
            succeeded = true;
            // Records whether success ran on the main looper. The round-trip test asserts this.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        protected void onFail(NetworkException exception) {
            // Failures must always carry an exception, so every error path yields a usable code.
            assertNotNull(exception);
            error = exception;
        }

        @Override
        protected boolean isCancelled() {
            return cancelled;
        }
    }
}
