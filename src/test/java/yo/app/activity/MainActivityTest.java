/*
 * Tests MainActivity end to end without the MainScreen rule: each test builds the activity itself
 * while a LocalServer from AppTestUtil runs. tearDown stops the server, and if a test built an
 * activity, first takes it through pause, stop and destroy. The tests cover a start from a set
 * device position and the error dialog when the host holds a start-up exception. They also cover a
 * notification broadcast whose content intent opens a chosen day, and the first-run path when
 * location permission is denied.
 */
package yo.app.activity;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import rs.lib.font.TextField;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.app.view.phone.AppPhoneScreen;
import yo.app.view.screen.LocationButton;
import yo.host.Host;
import yo.host.notification.NotificationController;
import yo.host.ui.location.organizer.LocationSearchActivity;
import yo.lib.model.location.Location;
import yo.lib.model.server.LocalServer;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.TemperatureIndicator;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
    private LocalServer myServer;
    private ActivityController<MainActivity> myController;

    @Before
    public void setUp() throws Exception {
        myServer = AppTestUtil.startServer();
    }

    @After
    public void tearDown() {
        // The null check covers tests that fail before they build an activity.
        if (myController != null) myController.pause().stop().destroy();
        myServer.stop();
    }

    @Test
    public void startsAtTheDevicePositionWithItsLandscapeAndWeather() {
        // The device position set before start decides the home: it must resolve to gn:2640729
        // with the village landscape and no load error.
        AppTestUtil.setDevicePosition(51.75, -1.26);
        myController = AppTestUtil.start(new Intent(Intent.ACTION_MAIN));
        final App app = AppTestUtil.getFragment(myController.get()).getApp();
        assertEquals("gn:2640729", Host.geti().getModel().getLocationManager().getHomeId());
        assertEquals("gn:2640729", app.getModel().getLocation().getResolvedId());
        assertTrue(app.getView().screen instanceof AppPhoneScreen);
        assertNull(app.getView().screen.yostage.getLandscapeError());
        assertEquals("com.yowindow.village", app.getView().screen.yostage.getLandscape().info.getId());
        Weather weather = app.getModel().getMomentModel().weather;
        assertTrue(weather.have);
        TemperatureIndicator indicator = app.getView().screen.getInspectorFolderController().getTemperatureIndicator();
        // The indicator's first child must show the text formatTemperature gives for the loaded
        // weather.
        assertEquals(TemperatureIndicator.formatTemperature(weather), ((TextField) indicator.getChildAt(0)).getText());
        assertNotEquals("?", ((TextField) indicator.getChildAt(0)).getText());
    }

    @Test
    public void onABrokenSystemTheAppSaysSoAndCloses() {
        // Set before the build, this exception's message appears in an alert. The positive button
        // must finish the activity once the main looper runs the queued work.
        Host.geti().poorAndroidException = new Exception("rslib missing");
        myController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("rslib missing"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(myController.get().isFinishing());
    }

    @Test
    public void aDayTappedInTheNotificationOpensTheAppAtThatDay() {
        AppTestUtil.setDevicePosition(51.75, -1.26);
        myController = AppTestUtil.start(new Intent(Intent.ACTION_MAIN));
        final App app = AppTestUtil.getFragment(myController.get()).getApp();
        Context context = RuntimeEnvironment.getApplication();
        Moment moment = app.getModel().getMomentModel().moment;
        // Two days ahead: today's date plus 2 × 86400000 ms, sent in the broadcast as an ISO date.
        long day = moment.requestTodayDate().getTime() + 2 * 86400000L;
        // setPackage limits the broadcast to this app's receivers.
        context.sendBroadcast(new Intent(NotificationController.ACTION_UPDATE).setPackage(context.getPackageName())
                .putExtra("locationId", Location.ID_HOME).putExtra("date", TimeUtil.formatIsoDate(new Date(day))));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = null;
        // The loop keeps the saved intent of the last notification that has a content intent; that
        // intent must target MainActivity.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.contentIntent != null) open = shadowOf(n.contentIntent).getSavedIntent();
        }
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        myController.newIntent(open);
        AppTestUtil.frame(app);
        assertFalse(moment.isLive());
        // The date part of the shown moment must equal the requested day, so the screen opened on
        // that day and not at live time.
        assertEquals(day, TimeUtil.getDateMs(moment.requestLocalTime()));
    }

    @Test
    public void aDeniedLocationPermissionAtFirstRunLeadsToTheLocationSearch() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location and GPS enabled, the first start requests ACCESS_FINE_LOCATION.
        // Robolectric records that request as an activity started for a result.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        myController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        MobileFragment fragment = AppTestUtil.getFragment(myController.get());
        Intent ask = shadowOf(myController.get()).getNextStartedActivityForResult().intent;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
        // The denial is fed straight into the fragment's callback with its request code. After
        // that there is no home id, and the location button offers a search.
        fragment.onRequestPermissionsResult(MobileFragment.PRC_ATOMIC_LOCATION_PERMISSION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        AppTestUtil.waitForStart(fragment);
        App app = fragment.getApp();
        assertNull(Host.geti().getModel().getLocationManager().getHomeId());
        LocationButton button = app.getView().screen.getHeaderController().getLocationButtonController().getView();
        assertEquals("Tap to search for a location", button.txt.getText());
        AppTestUtil.tap(app, button, button.getWidth() / 2, button.getHeight() / 2);
        Intent search = shadowOf(myController.get()).getNextStartedActivityForResult().intent;
        assertEquals(LocationSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen must carry the flag marking it as the initial home search.
        assertTrue(search.getBooleanExtra("initialHomeSearch", false));
    }
}
