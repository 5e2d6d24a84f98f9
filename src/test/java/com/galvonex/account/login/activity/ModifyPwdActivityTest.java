/*
 * Drives ModifyPwdActivity under Robolectric against a StubServer that each test signs in to, and
 * checks both the screen and the server's stored state. Helpers type into fields, request an SMS
 * code and wait for the countdown, and fill and submit the whole form. Tests then use idleUntil to
 * wait for the activity to finish or for a toast. The cases are a normal change, server errors,
 * the reset form with no old password, the resend countdown, a failed code request and the
 * strength tag.
 */
package com.galvonex.account.login.activity;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.hszy.yzj.R;
import com.hszy.yzj.TestUtil;
import com.kdweibo.android.data.prefs.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

/** ModifyPwdActivity started by its intent, against the stand-in server (seed account 13800000001 / hart-2024). */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

    private static final String LOGIN = "13800000001";
    private StubServer server;
    private Context context;

    /**
     * Each test gets a freshly signed-in server; tearDown stops it so no state carries into the
     * next test.
     */
    @Before
    public void setUp() {
        server = TestUtil.signIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ModifyPwdActivity start() {
        return Robolectric.buildActivity(ModifyPwdActivity.class, new Intent(context, ModifyPwdActivity.class))
                .setup().get();
    }

    private static void type(ModifyPwdActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(ModifyPwdActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the password the server holds for the account, so the tests check what was actually
     * stored and not only what the screen shows.
     */
    private String password() {
        return server.state().account().get("password").getAsString();
    }

    /** Taps "get code" and waits for the countdown; returns the code the server sent by SMS. */
    private String requestCode(ModifyPwdActivity a) {
        // The countdown text appearing shows that the request went through. Only then is the code
        // read from the server's verifyCodes for the login; a missing entry would throw here.
        a.findViewById(R.id.reg_phone_number_txt).performClick();
        idleUntil(() -> text(a, R.id.reg_phone_number_txt).startsWith("Send again in"));
        JsonElement code = server.state().obj("verifyCodes").get(LOGIN);
        return code.getAsString();
    }

    /**
     * Both new-password fields get the same value so the confirmation matches; the old-password
     * field is typed even when it is hidden.
     */
    private void fill(ModifyPwdActivity a, String oldPwd, String newPwd, String code) {
        type(a, R.id.inputPassword, oldPwd);
        type(a, R.id.inputPassword2, newPwd);
        type(a, R.id.inputPassword3, newPwd);
        type(a, R.id.et_code, code);
        a.findViewById(R.id.btn_next).performClick();
    }

    @Test
    public void changesPasswordWithOldPasswordAndSmsCode() {
        ModifyPwdActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_old_password).getVisibility());
        assertEquals(LOGIN, text(a, R.id.reset_pwd_message));

        fill(a, "hart-2024", "Abcdef12", requestCode(a));

        // Finishing the activity marks success; the new password must then be both on the server
        // and in the login_prefs the app keeps.
        idleUntil(a::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("Abcdef12", password());
        assertEquals("Abcdef12", context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE)
                .getString("password", null));
    }

    @Test
    public void wrongPasswordOrCodeShowsTheServersMessageAndKeepsThePassword() {
        ModifyPwdActivity a = start();
        String code = requestCode(a);

        fill(a, "not-my-pwd", "Abcdef12", code);
        idleUntil(() -> "Wrong current password".equals(ShadowToast.getTextOfLatestToast()));

        // Picks a six-digit code that differs from the one sent, whatever that was, so on this try
        // only the code is wrong.
        fill(a, "hart-2024", "Abcdef12", code.equals("000000") ? "000001" : "000000");
        idleUntil(() -> "Wrong verify code".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(a.isFinishing());
        assertEquals("hart-2024", password());
    }

    @Test
    public void resetFormSetsAPasswordWithoutTheOldOne() {
        // Sets the reset flag on both the server account and UserPrefs before start, so the
        // activity opens in reset mode and the test can later see UserPrefs cleared.
        server.state().account().addProperty("needResetPwd", true);
        UserPrefs.setNeedResetPwd(true);
        ModifyPwdActivity a = start();
        assertEquals(View.GONE, a.findViewById(R.id.ll_old_password).getVisibility());
        assertEquals("Password to set, 8 to 18 characters", ((EditText) a.findViewById(R.id.inputPassword2)).getHint().toString());
        assertEquals("Set a new password", text(a, R.id.platform_titlebar_title));

        fill(a, "", "Abcdef12", requestCode(a));

        idleUntil(a::isFinishing);
        assertEquals("Abcdef12", password());
        assertFalse(UserPrefs.isNeedResetPwd());
    }

    @Test
    public void codeCountdownThenResendSendsANewCode() {
        ModifyPwdActivity a = start();
        assertEquals("Get code", text(a, R.id.reg_phone_number_txt));
        requestCode(a);

        // Ten seconds into the countdown, the text must show between 50 and 59 seconds left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(text(a, R.id.reg_phone_number_txt).matches("Send again in 5\\d s"));
        // a tap during the countdown sends nothing
        server.state().obj("verifyCodes").remove(LOGIN);
        a.findViewById(R.id.reg_phone_number_txt).performClick();
        // 52 more seconds, 62 in all, runs the countdown out; the text then offers to send again,
        // and no new code has been stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(52));
        assertEquals("Send again", text(a, R.id.reg_phone_number_txt));
        assertFalse(server.state().obj("verifyCodes").has(LOGIN));

        // "send again" asks the server for a new code
        assertTrue(requestCode(a).matches("\\d{6}"));
    }

    @Test
    public void failedCodeRequestIsShownAndNoCountdownStarts() {
        // Sets the stored login name to an account the server does not know, so the code request
        // fails with the server's message.
        context.getSharedPreferences("global_config", Context.MODE_PRIVATE).edit()
                .putString("login_user_name", "nobody@corp.example").commit();
        ModifyPwdActivity a = start();

        a.findViewById(R.id.reg_phone_number_txt).performClick();

        idleUntil(() -> "No account nobody@corp.example".equals(ShadowToast.getTextOfLatestToast()));
        // The button still shows its first text, which means the countdown never started.
        assertEquals("Get code", text(a, R.id.reg_phone_number_txt));
    }

    @Test
    public void strengthShownWhileTyping() {
        ModifyPwdActivity a = start();
        TextView tag = a.findViewById(R.id.pwd_strength_tag);
        String[][] cases = {
                {"abc", "Weak"}, {"abcdefgh", "Weak"}, {"abcdefg1", "Normal"},
                {"Abcdefg1", "Strong"}, {"abc1!xyz", "Strong"}};
        for (String[] c : cases) {
            type(a, R.id.inputPassword2, c[0]);
            // Each typed value gets 250 ms of main-looper time before the tag is checked, so any
            // delayed strength update has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertEquals(c[0], c[1], tag.getText().toString());
            assertEquals(View.VISIBLE, a.findViewById(R.id.pwd_strength_dash).getVisibility());
        }
        // The last case was Strong, so the third dash shows; a Normal password then makes it
        // invisible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pwd_strength_dash_line3).getVisibility());
        type(a, R.id.inputPassword2, "abcdefg1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.pwd_strength_dash_line3).getVisibility());

        type(a, R.id.inputPassword2, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(View.GONE, tag.getVisibility());
    }
}
