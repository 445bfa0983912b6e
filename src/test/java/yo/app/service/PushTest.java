/*
 * Tests how push messages reach the app. receive builds an intent shaped like a message the
 * messaging service gets, runs YoFirebaseMessagingService on it and reads the notification posted
 * under id 20. It checks the title and text, then returns the intent saved in the notification's
 * content PendingIntent, which targets MainActivity. The tests hand that intent to the main
 * screen, either at start or through newIntent, and check the dialog it shows and what its
 * positive button does.
 */
package yo.app.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import rs.lib.RsTestUtil;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.app.activity.MainActivity;
import yo.host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen();

    /**
     * A message as the push server sends it, received by the service; the tap intent of the
     * notification it posts.
     */
    private static Intent receive(String key, String value) {
        Context context = RuntimeEnvironment.getApplication();
        // Keys with the gcm.notification prefix carry the notification's title and body, the rest
        // are data fields; the last extra adds the variant under test.
        Intent message = new Intent(context, YoFirebaseMessagingService.class)
                .putExtra("gcm.notification.title", "Yo").putExtra("gcm.notification.body", "Something new")
                .putExtra("origin", "firebase-notification").putExtra("id", "12")
                .putExtra("title", "Seaside").putExtra("message", "A new place to watch the weather").putExtra(key, value);
        // startCommand runs onStartCommand with flags 0 and start id 1, delivering the message.
        Robolectric.buildService(YoFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(20);
        assertEquals("Yo", shadowOf(n).getContentTitle());
        assertEquals("Something new", shadowOf(n).getContentText());
        // The tap target is the intent saved in the content PendingIntent.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    @Test
    public void aDataOnlyMessageStillReachesTheAppThroughItsNotification() {
        Context context = RuntimeEnvironment.getApplication();
        // No notification keys here, only data; the notification is still expected under id 20.
        Intent message = new Intent(context, YoFirebaseMessagingService.class)
                .putExtra("origin", "firebase-notification").putExtra("title", "Seaside").putExtra("landscape", "com.yowindow.airport");
        Robolectric.buildService(YoFirebaseMessagingService.class, message).create().startCommand(0, 1);
        Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20);
        // Starting the app from that intent shows a dialog titled with the data's title.
        myMainScreen.start(shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("Seaside", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aLandscapeOfferOpensTheAppAndItsOpenButtonShowsTheLandscape() {
        Intent open = receive("landscape", "com.yowindow.airport");
        final App app = myMainScreen.start(new Intent(Intent.ACTION_MAIN));
        // The app is already running, so the tap intent arrives through newIntent rather than at
        // start.
        myMainScreen.getController().newIntent(open);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Seaside", shadowOf(offer).getTitle());
        assertEquals("A new place to watch the weather", shadowOf(offer).getMessage());
        // The positive button opens the offered landscape; idling runs the posted work, then the
        // test waits until the stage shows the landscape with that id.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return "com.yowindow.airport".equals(app.getView().screen.yostage.getLandscape().info.getId());
            }
        });
    }

    @Test
    public void aNewerVersionAsksForTheUpdateWhenTheAppStartsFromTheNotification() {
        // A versionCode of 999 arrives in the message, and the app starts straight from the
        // notification intent.
        myMainScreen.start(receive("versionCode", "999"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Seaside", shadowOf(alert).getTitle());
        assertEquals("You need to update YoWindow", shadowOf(alert).getMessage());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The update button opens the app's store page.
        assertEquals("market://details?id=yo.app", myMainScreen.getShadowActivity().getNextStartedActivity().getDataString());
    }
}
