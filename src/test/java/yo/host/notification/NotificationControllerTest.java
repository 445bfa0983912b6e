/*
 * Drives the ongoing weather notification through Robolectric against a local stub server that
 * serves the files under stubs/yo/lib/model/server/data. setUp points the app's server option at
 * that server, turns notifications on and fixes the home location with geolocation off. It then
 * idles until the server singleton uses the new URL and notification 30 carries a small icon whose
 * resource name matches t followed by digits. The tests read that notification, inflate its
 * RemoteViews into real views and click them, so every helper assumes setUp has already waited for
 * the first post.
 */
package yo.host.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.List;

import rs.lib.RsTestUtil;
import rs.lib.time.TimeUtil;

import yo.app.R;
import yo.app.activity.MainActivity;
import yo.host.Host;
import yo.host.model.options.OptionsDebug;
import yo.host.model.options.OptionsNotification;
import yo.lib.model.location.LocationManager;
import yo.lib.model.server.LocalServer;
import yo.lib.model.server.YoServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class NotificationControllerTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server instance.
     */
    private LocalServer myServer;
    private Host myHost;
    private ShadowNotificationManager myNotifications;

    @Before
    public void setUp() throws Exception {
        myHost = Host.geti();
        myNotifications = shadowOf((NotificationManager) myHost.getSystemService(Context.NOTIFICATION_SERVICE));
        myServer = new LocalServer(new File("stubs/yo/lib/model/server/data"));
        // The returned URL, not a fixed one, is what the app is pointed at and what the wait
        // condition below compares against.
        final String url = myServer.start(0);
        OptionsDebug.setServerUrl(url);
        OptionsNotification.setNotificationsEnabled(true);
        LocationManager lm = myHost.getModel().getLocationManager();
        lm.setGeoLocationEnabled(false);
        lm.setHomeId("gn:3067696");
        lm.apply();
        // All three parts must hold at once; because iconName yields an empty string until
        // something is posted, the regex check keeps the wait going until the first real
        // notification appears.
        waitFor(new RsTestUtil.Condition() {
            public boolean holds() {
                return YoServer.geti() != null && url.equals(YoServer.geti().getServerUrl()) && iconName().matches("t_?\\d+");
            }
        });
    }

    @After
    public void tearDown() {
        myServer.stop();
    }

    /**
     * Delegates to RsTestUtil.idleUntil, which the tests rely on to run the main looper until the
     * condition becomes true.
     */
    private static void waitFor(RsTestUtil.Condition c) {
        RsTestUtil.idleUntil(c);
    }

    /**
     * Returns null when nothing is posted under id 30, which the turn-off test waits for.
     */
    private Notification shown() {
        return myNotifications.getNotification(30);
    }

    private String iconName() {
        Notification n = shown();
        // Returning an empty string instead of dereferencing a null notification lets setUp poll
        // this before the first post without throwing.
        return n == null ? "" : myHost.getResources().getResourceEntryName(n.getSmallIcon().getResId());
    }

    private View inflate(RemoteViews views) {
        // The throwaway FrameLayout only serves as the parent for inflating the remote layout into
        // a view tree that findViewById can search.
        return views.apply(myHost, new FrameLayout(myHost));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheHomeTemperatureUntilTurnedOff() {
        View v = inflate(shown().contentView);
        assertTrue(text(v, R.id.top).endsWith("Prague"));
        assertTrue(text(v, R.id.temperature).matches(".*\\d.*"));
        // The notification must carry the ongoing flag, so it stays until notifications are
        // switched off in the options.
        assertTrue((shown().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Switching the option off must remove notification 30, so the wait ends only when shown()
        // returns null.
        OptionsNotification.setNotificationsEnabled(false);
        waitFor(new RsTestUtil.Condition() {
            public boolean holds() {
                return shown() == null;
            }
        });
    }

    @Test
    public void onAnExtendedStyleDeviceTheSkyFillsTheBackground() {
        // Before any change, the background view is invisible on the default build.
        assertEquals(View.INVISIBLE, inflate(shown().contentView).findViewById(R.id.background).getVisibility());
        // Setting the manufacturer and then the lock-screen option triggers a re-post, after which
        // the background must become visible.
        ShadowBuild.setManufacturer("asus");
        OptionsNotification.setShowOnLockScreen(false);
        waitFor(new RsTestUtil.Condition() {
            public boolean holds() {
                return inflate(shown().contentView).findViewById(R.id.background).getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * The intent that a tap on the notification then sends.
     */
    private Intent tapAndOpen(int viewId) {
        // Kept so the wait below can tell a re-posted notification from this one.
        final Notification before = shown();
        inflate(before.bigContentView).findViewById(viewId).performClick();
        waitFor(new RsTestUtil.Condition() {
            public boolean holds() {
                // A reference comparison: any newly built Notification object ends the wait,
                // whatever its content.
                return shown() != before;
            }
        });
        Intent open = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The open intent must carry the same locationId as the most recent broadcast, tying the
        // tap to the shown location.
        assertEquals(lastSent().getStringExtra("locationId"), open.getStringExtra("locationId"));
        return open;
    }

    private Intent lastSent() {
        List<Intent> sent = shadowOf(myHost).getBroadcastIntents();
        // Takes the newest broadcast; get(size - 1) throws if nothing was broadcast yet.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void aTapOnAForecastDayOrHourOpensTheAppThere() {
        Intent open = tapAndOpen(R.id.day2);
        // The open intent's ISO time is parsed and re-formatted as a date, which must equal the
        // date extra of the broadcast sent by tapping day2.
        assertEquals(lastSent().getStringExtra("date"), TimeUtil.formatIsoDate(TimeUtil.parseIsoDateAndTime(open.getStringExtra("time"))));

        // R.id.sub_1 + 18 here and R.id.sub_1 + 30 below address two different views; their open
        // intents must carry different time extras.
        open = tapAndOpen(R.id.sub_1 + 3 * 6);
        String time = open.getStringExtra("time");
        assertEquals(lastSent().getStringExtra("time"), time);
        assertNotEquals(time, tapAndOpen(R.id.sub_1 + 5 * 6).getStringExtra("time"));
    }
}
