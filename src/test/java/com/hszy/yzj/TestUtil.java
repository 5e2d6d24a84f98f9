/*
 * Shared test helpers. idleUntil pumps the main looper until a condition holds, failing after 30
 * s. signIn starts a StubServer and copies its seeded account into Me and shared preferences, so
 * code under test finds a signed-in user.
 */
package com.hszy.yzj;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.kingdee.eas.eclite.model.Me;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.StubServer;

/** Test helpers shared by the parts' tests. */
public final class TestUtil {
    private TestUtil() {}

    /** Runs the main looper (PAUSED looper mode) until the condition holds: work posted from other threads. */
    public static void idleUntil(BooleanSupplier condition) {
        // Idles before checking, so a condition that is already true returns after one pass. The 5
        // ms sleep gives background threads time to post their results.
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Fails the test instead of hanging when the condition never holds.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not met in 30 s");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt also fails the test, since the wait cannot go on.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the server stand-in (stubs/server; it points EnvConfig at itself) and signs its seeded
     * account in as a sign-in leaves it: Me, the stored token and current user, the login name.
     */
    public static StubServer signIn() {
        // The server is returned so the caller can read its state or stop it.
        StubServer server = StubServer.start();
        JsonObject account = server.state().account();
        Me me = Me.get();
        me.id = account.get("id").getAsString();
        me.userId = account.get("userId").getAsString();
        me.wbUserId = account.get("wbUserId").getAsString();
        me.name = account.get("name").getAsString();
        me.open_eid = account.get("open_eid").getAsString();
        me.defaultPhone = account.get("phone").getAsString();
        me.email = account.get("email").getAsString();
        String token = account.get("openToken").getAsString();
        JsonObject user = new JsonObject();
        user.addProperty("id", me.id);
        user.addProperty("screenName", me.name);
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values can be read as soon as signIn returns. The
        // token is stored in both user_prefs and account_config, and the phone serves as the login
        // name.
        app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putString("token", token)
                .putString("current_user", user.toString()).commit();
        app.getSharedPreferences("account_config", Context.MODE_PRIVATE).edit().putString("open_token", token).commit();
        app.getSharedPreferences("global_config", Context.MODE_PRIVATE).edit()
                .putString("login_user_name", me.defaultPhone).commit();
        return server;
    }
}
