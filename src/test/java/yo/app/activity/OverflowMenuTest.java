/*
 * Drives the main screen's header overflow menu under Robolectric and checks what each item
 * starts. choose taps the overflow button, takes the newest alert dialog as the menu and clicks
 * the item with the given title; the tests then read the started intent from the shadow activity's
 * queues. Items started for result, Settings and the wallpaper picker, are read from the
 * for-result queue, and their results are fed back between a pause and a resume. system registers
 * a resolvable system activity, which decides whether the wallpaper and daydream paths have a
 * target.
 */
package yo.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import rs.lib.controls.RsButton;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.host.Host;
import yo.host.ui.alarm.AlarmListActivity;
import yo.host.ui.options.SettingsActivity;
import yo.lib.radar.RadarActivity;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.wallpaper.Wallpaper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class OverflowMenuTest {
    /**
     * JUnit makes a fresh instance per test, so every test gets its own main screen built from
     * this ACTION_MAIN intent, reached through getApp, getShadowActivity and getController.
     */
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen(new Intent(Intent.ACTION_MAIN));

    /**
     * The header's overflow button tapped, then the item with this title.
     */
    static void choose(App app, String title) {
        // Package-visible and static so ShareTest can open the menu the same way; the tap lands at
        // the button's centre, half its width by half its height.
        RsButton button = app.getView().screen.getHeaderController().getView().overflowButton;
        AppTestUtil.tap(app, button, button.getWidth() / 2, button.getHeight() / 2);
        // The menu must be showing right after the tap, because the newest AlertDialog is taken to
        // be it.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        // indexOf compares whole titles and gives -1 when none matches; the title is the assert
        // message, so a failure names the missing item.
        int i = Arrays.asList(shadowOf(menu).getItems()).indexOf(title);
        assertNotEquals(title, -1, i);
        shadowOf(menu).clickOnItem(i);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls see successive
     * plain starts, never for-result ones.
     */
    private Intent started(String title) {
        choose(myMainScreen.getApp(), title);
        return myMainScreen.getShadowActivity().getNextStartedActivity();
    }

    @Test
    public void eachItemOpensItsScreen() {
        // Settings is started for result, so it is read from the for-result queue rather than
        // through started.
        choose(myMainScreen.getApp(), "Settings");
        ShadowActivity.IntentForResult options = myMainScreen.getShadowActivity().getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), options.intent.getComponent().getClassName());
        // Opening Settings marks native UI as open; settingsResult checks the flag is cleared
        // again once the result comes back.
        assertTrue(myMainScreen.getApp().isNativeUiOpen());

        Intent radar = started("Radar");
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        // A missing extra yields the default 0, which is outside the 0.1 tolerance, so the extras
        // must be present.
        assertEquals(51.75, radar.getDoubleExtra(RadarActivity.EXTRA_LAT, 0), 0.1);
        assertEquals(-1.26, radar.getDoubleExtra(RadarActivity.EXTRA_LONG, 0), 0.1);
        assertEquals(AlarmListActivity.class.getName(), started("Alarm clock").getComponent().getClassName());
        Intent editor = started("Create landscape");
        assertEquals(SkyEraserActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(SkyEraserActivity.ACTION_OPEN_ANY, editor.getAction());
        // no live wallpaper picker on this device: no such item
        assertFalse(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()).contains("Wallpaper"));
        // Rate opens a plain ACTION_VIEW on the store details page for the app's package.
        Intent rate = started("Rate");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=yo.app", rate.getDataString());

        Intent mail = started("Send feedback");
        // The mail intent is wrapped in a chooser; the assertions below read the inner intent from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        mail = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // Only the prefix and the location fragment are fixed; the subject itself is the failure
        // message, so the varying middle part shows when it fails.
        assertTrue(subject, subject.startsWith("YoWindow Report 1.33.15u ") && subject.contains(" gn:2640729 Oxford"));
    }

    /**
     * A resolve info of a system activity for the intent.
     */
    private static void system(Intent intent, String name) {
        // Package "android" marks the activity as part of the system; the shadow package manager
        // returns it for this exact intent from then on.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "android";
        info.activityInfo.name = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void wallpaperOpensTheLiveWallpaperPickerAtTheAppsWallpaper() {
        // With a picker resolvable, the Wallpaper item now appears in the menu.
        system(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER), "LiveWallpaperPicker");
        choose(myMainScreen.getApp(), "Wallpaper");
        ShadowActivity.IntentForResult picker = myMainScreen.getShadowActivity().getNextStartedActivityForResult();
        // The request code lets the fragment tell this result apart from others it receives.
        assertEquals(MobileFragment.RC_LIVE_WALLPAPER_PICKER, picker.requestCode);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.intent.getAction());
        // The picker is pointed at the app's own Wallpaper component, built from the application
        // context.
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), Wallpaper.class),
                picker.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The result is delivered while the activity is paused and followed by resume, the order
        // Android uses when returning from another activity.
        myMainScreen.getController().pause();
        myMainScreen.getShadowActivity().receiveResult(picker.intent, Activity.RESULT_OK, null);
        myMainScreen.getController().resume();
        assertFalse(myMainScreen.getApp().isNativeUiOpen());
    }

    /**
     * Settings left with each action's result code (the main screen paused meanwhile).
     */
    private void settingsResult(int code) {
        choose(myMainScreen.getApp(), "Settings");
        // Consuming the for-result entry here keeps it from being mistaken for a start caused by
        // the result action.
        Intent settings = myMainScreen.getShadowActivity().getNextStartedActivityForResult().intent;
        myMainScreen.getController().pause();
        myMainScreen.getShadowActivity().receiveResult(settings, code, null);
        // Clears leftover plain starts so the caller's getNextStartedActivity sees only what the
        // result triggered.
        myMainScreen.getShadowActivity().clearNextStartedActivities();
        myMainScreen.getController().resume();
        assertFalse(myMainScreen.getApp().isNativeUiOpen());
    }

    @Test
    public void eachSettingsActionIsCarriedOut() {
        settingsResult(SettingsActivity.RESULT_UNLIMITED);
        // The unlimited action opens the same store page as Rate.
        assertEquals("market://details?id=yo.app", myMainScreen.getShadowActivity().getNextStartedActivity().getDataString());

        settingsResult(SettingsActivity.RESULT_REDEEM);
        AlertDialog redeem = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Redeem code", shadowOf(redeem).getTitle());
        ((EditText) shadowOf(redeem).getView()).setText("FREE-FOREVER");
        // Submitting posts its work to the main looper, which idle runs so the answer dialog
        // appears.
        redeem.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unexpected code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The rejected code must leave the license state unchanged.
        assertFalse(Host.geti().getModel().getLicenseManager().isUnlimitedPurchased());

        settingsResult(SettingsActivity.RESULT_RESTORE);
        // Robolectric records a permission request as an activity started for result, with the
        // names in EXTRA_REQUEST_PERMISSIONS_NAMES.
        Intent ask = myMainScreen.getShadowActivity().getNextStartedActivityForResult().intent;
        assertEquals(Manifest.permission.GET_ACCOUNTS, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // The grant goes to the shadow first so permission checks agree with the result array; the
        // callback is then delivered by hand, since nothing answers the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        AppTestUtil.getFragment(myMainScreen.getController().get()).onRequestPermissionsResult(MobileFragment.PRC_GET_ACCOUNTS,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("No purchases found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        settingsResult(SettingsActivity.RESULT_REPORT);
        // The report is also wrapped in a chooser; the mail intent is its EXTRA_INTENT.
        Intent mail = myMainScreen.getShadowActivity().getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Android detailed report 1.33.15u "));
        // The body has to carry the server URL, which in tests points at a local address.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("serverUrl=http://127.0.0.1:"));

        // the daydream picker only where a screen can take it
        settingsResult(SettingsActivity.RESULT_DAYDREAM);
        // Before any dream settings activity is registered, the daydream result starts nothing.
        assertNull(myMainScreen.getShadowActivity().getNextStartedActivity());
        system(new Intent(Settings.ACTION_DREAM_SETTINGS), "DreamSettings");
        settingsResult(SettingsActivity.RESULT_DAYDREAM);
        // Once DreamSettings resolves, the same result opens the dream settings screen.
        assertEquals(Settings.ACTION_DREAM_SETTINGS, myMainScreen.getShadowActivity().getNextStartedActivity().getAction());
    }
}
