/*
 * Drives SetNameAndPhotoActivity under Robolectric against a signed-in StubServer. The test acts
 * as the camera, gallery and crop apps: it writes into the FileProvider uris the activity hands
 * them and returns their results through the shadow activity. Helpers open the photo dialog, take
 * the next intent started for a result, wait for the crop intent, map a provider uri back to its
 * file under the app's photo directory, and decode the photos the server stored. Tests then check
 * the server account, the stored photo bytes and the local user records.
 */
package com.galvonex.account.login.activity;

import static com.hszy.yzj.TestUtil.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.hszy.yzj.R;
import com.hszy.yzj.TestUtil;
import com.kdweibo.android.data.prefs.UserPrefs;
import com.kingdee.eas.eclite.model.Me;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import server.StubServer;

/**
 * SetNameAndPhotoActivity started by its intent, against the stand-in server. The camera, gallery and
 * crop apps are the device's: the test does what they do (write the uri they were handed) and hands
 * their result back.
 */
@RunWith(RobolectricTestRunner.class)
public class SetNameAndPhotoActivityTest {

    private static final String CROP = "com.android.camera.action.CROP";
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it read in a static cache; each test has a new files dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        server = TestUtil.signIn();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stored token the server no longer takes. */
    private void expireToken() {
        // Replaces the token in user_prefs, so the server refuses the calls made with it that
        // follow.
        context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putString("token", "expired").commit();
    }

    private SetNameAndPhotoActivity start() {
        // The activity takes its starting name from BUNDLE_USERNAME; the name test checks that
        // this value fills the name field.
        Intent intent = new Intent(context, SetNameAndPhotoActivity.class).putExtra("BUNDLE_USERNAME", "Lena Hart");
        return Robolectric.buildActivity(SetNameAndPhotoActivity.class, intent).setup().get();
    }

    /** Taps the photo and picks an item of the camera / gallery / cancel dialog. */
    private static ShadowActivity.IntentForResult choose(SetNameAndPhotoActivity a, int item) {
        // The dialog items run camera, gallery, cancel, so 0 and 1 pick the first two; the intent
        // returned is the one that choice started.
        a.findViewById(R.id.photo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private static ShadowActivity.IntentForResult awaitCrop(SetNameAndPhotoActivity a) {
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // The crop intent may be started later on the looper, so the test polls for it; the
        // one-element array lets the lambda hand the intent out.
        idleUntil(() -> (crop[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
        assertEquals(CROP, crop[0].intent.getAction());
        return crop[0];
    }

    /** The app's file behind a FileProvider uri, as the device's app reaches it. */
    private File fileOf(Uri uri) {
        // Fails unless the uri is under the app's fileprovider authority and photo path, which
        // also confirms that the file name is the last path segment.
        assertEquals("content://com.hszy.yzj.fileprovider/photo/" + uri.getLastPathSegment(), uri.toString());
        return new File(context.getFilesDir(), "photo/" + uri.getLastPathSegment());
    }

    private void write(Uri uri, byte[] bytes) throws Exception {
        Files.write(fileOf(uri).toPath(), bytes);
    }

    private byte[] storedPhoto(String key) {
        // The server stores each photo Base64-encoded under its key.
        return Base64.decode(server.state().obj("photos").get(key).getAsString(), Base64.DEFAULT);
    }

    @Test
    public void cameraPhotoIsCroppedUploadedAndSaved() throws Exception {
        SetNameAndPhotoActivity a = start();
        ShadowActivity.IntentForResult camera = choose(a, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] captured = "captured photo".getBytes(StandardCharsets.UTF_8);
        // Acts as the camera: the bytes go to the uri in EXTRA_OUTPUT, and the result carries no
        // data, so the activity must use the file it named.
        write(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), captured);
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = awaitCrop(a);
        // the crop app is handed the captured photo
        assertArrayEquals(captured, Files.readAllBytes(fileOf(crop.intent.getData()).toPath()));
        byte[] cropped = "cropped photo".getBytes(StandardCharsets.UTF_8);
        // Acts as the crop app the same way, with different bytes so the upload can be told apart
        // from the capture.
        write(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropped);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The upload is complete once the current user has a profile image url; that key must
        // match the account's photoUrl and hold exactly the cropped bytes.
        idleUntil(() -> UserPrefs.getCurrentUser().profileImageUrl != null);
        String key = UserPrefs.getCurrentUser().profileImageUrl;
        assertEquals(key, server.state().account().get("photoUrl").getAsString());
        assertArrayEquals(cropped, storedPhoto(key));
    }

    @Test
    public void galleryPickIsCroppedAndACancelledCropUploadsNothing() {
        // Registers a gallery activity for the pick intent, so that intent resolves to an app
        // under Robolectric.
        Intent pick = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        SetNameAndPhotoActivity a = start();

        ShadowActivity.IntentForResult picker = choose(a, 1);
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery returns the picked item's uri as the result data; the crop intent must
        // receive that same uri.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = awaitCrop(a);
        assertEquals(picked, crop.intent.getData());
        // A cancelled crop must lead to no upload: once the looper is idle, the server holds no
        // photos and the user has no image url.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, server.state().obj("photos").size());
        assertNull(UserPrefs.getCurrentUser().profileImageUrl);
    }

    @Test
    public void nameIsChangedOnTheServerAndSaved() {
        SetNameAndPhotoActivity a = start();
        EditText name = a.findViewById(R.id.inputPassword);
        assertEquals("Lena Hart", name.getText().toString());

        // Leading and trailing spaces are typed to check that the name is trimmed before it is
        // sent and saved.
        name.setText("  Lena B. Hart ");
        a.findViewById(R.id.finish_person_info_confirm).performClick();

        idleUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Lena B. Hart", server.state().account().get("name").getAsString());
        assertEquals("Lena B. Hart", Me.get().name);
        assertEquals("Lena B. Hart", UserPrefs.getCurrentUser().screenName);
    }

    @Test
    public void emptyNameAndRefusedCallsShowAMessageAndChangeNothing() throws Exception {
        SetNameAndPhotoActivity a = start();
        EditText name = a.findViewById(R.id.inputPassword);
        // The toast is checked without waiting, so the blank name is rejected on the click itself.
        name.setText("   ");
        a.findViewById(R.id.finish_person_info_confirm).performClick();
        assertEquals("Enter your name", ShadowToast.getTextOfLatestToast());

        expireToken();
        name.setText("Lena B. Hart");
        a.findViewById(R.id.finish_person_info_confirm).performClick();
        idleUntil(() -> "Sign in again".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts makes the next wait look for a new sign-in-again toast from the
        // photo upload, not the earlier one.
        ShadowToast.reset();

        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1});
        // Calls uploadPhoto directly with a one-byte cache file, skipping the camera and crop
        // steps.
        a.uploadPhoto(photo);
        idleUntil(() -> "Sign in again".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(a.isFinishing());
        assertEquals("Lena Hart", server.state().account().get("name").getAsString());
        assertTrue(server.state().obj("photos").size() == 0);
    }
}
