/*
 * Exercises the Share item of the overflow menu. share opens it through OverflowMenuTest.choose,
 * checks that the write-storage permission is requested, and answers the request by hand with the
 * given result. When it is granted, the scene is written through the content resolver as a JPEG
 * and a chooser wraps an ACTION_SEND of that image. When it is denied, a dialog explains and
 * offers to ask again. setUp caches the shadow activity, fragment and app from the rule, which
 * JUnit applies before @Before methods run.
 */
package yo.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;

import rs.lib.RsTestUtil;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen(new Intent(Intent.ACTION_MAIN));
    private ShadowActivity myActivity;
    private MobileFragment myFragment;
    private App myApp;

    @Before
    public void setUp() {
        myActivity = myMainScreen.getShadowActivity();
        myFragment = AppTestUtil.getFragment(myMainScreen.getController().get());
        myApp = myFragment.getApp();
    }

    /**
     * Share chosen in the menu; the storage permission is asked and answered.
     */
    private void share(int grant) {
        OverflowMenuTest.choose(myApp, "Share");
        // Robolectric shows the permission request as an activity started for result; its first
        // name must be the storage permission.
        Intent ask = myActivity.getNextStartedActivityForResult().intent;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // Clearing the queue means a later getNextStartedActivity finds only what sharing started,
        // or null.
        myActivity.clearNextStartedActivities();
        if (grant == PackageManager.PERMISSION_GRANTED) {
            // The shadow grant happens only for a granted result, so permission checks match the
            // array passed to the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The callback is invoked directly on the fragment because no system dialog answers the
        // request.
        myFragment.onRequestPermissionsResult(MobileFragment.PRC_ATOMIC_EXTERNAL_STORAGE_PERMISSION,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{grant});
    }

    @Test
    public void theSceneIsStoredAsAPictureAndOfferedToOtherApps() {
        ShadowContentResolver resolver = shadowOf(myMainScreen.getController().get().getContentResolver());
        // the first picture stored through Robolectric's resolver
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // Any output stream the app opens on this URI writes into picture, so the stored image can
        // be inspected.
        resolver.registerOutputStream(uri, picture);

        share(PackageManager.PERMISSION_GRANTED);
        AppTestUtil.frame(myApp);
        // Saving runs asynchronously; idling continues until a start is queued, and peek leaves it
        // in place for the read below.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return myActivity.peekNextStartedActivity() != null;
            }
        });
        Intent chooser = myActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be the same URI whose bytes were captured.
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Weather Oxford", send.getStringExtra(Intent.EXTRA_TEXT));
        byte[] bytes = picture.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(bitmap);
        // The picture has the GL view's full width and height.
        assertEquals(myApp.getView().glView.getWidth(), bitmap.getWidth());
        assertEquals(myApp.getView().glView.getHeight(), bitmap.getHeight());
        assertEquals("image/jpeg", send.getType());
    }

    @Test
    public void aDeniedPermissionSharesNothingAndOffersRetry() {
        share(PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("permission"));
        // With the permission denied, nothing is started.
        assertNull(myActivity.getNextStartedActivity());
        // The positive button asks again; idling the looper runs the posted request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = myActivity.getNextStartedActivityForResult().intent;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
    }
}
