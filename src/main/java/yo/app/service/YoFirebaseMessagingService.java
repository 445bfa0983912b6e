/*
 * Turns each incoming Firebase Cloud Messaging message into one system notification that opens
 * MainActivity when tapped. The message's data map is copied into the launch intent's extras, and
 * the results of the notification's a() and b() become the content title and text; both stay null
 * for data-only messages. An optional sound name from c() is resolved to a raw resource, with a
 * fallback. Because the notification id is fixed, each new message replaces the one already shown.
 */
package yo.app.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import rs.lib.D;

import yo.app.R;
import yo.app.activity.MainActivity;

public class YoFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * notify() with an id that is already showing updates that notification instead of adding
     * another, so at most one of these is visible at a time.
     */
    private static final int NOTIFICATION_ID = 20;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        D.p("YoFirebaseMessagingService.onMessageReceived()");

        Map<String, String> data = remoteMessage.getData();
        // getNotification() is null for data-only messages.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null ? notification.a() : null;
        String body = notification != null ? notification.b() : null;

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Each data key and value becomes a string extra, so MainActivity can read the payload; an
        // empty data map adds no extras.
        Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and overwrites its
        // extras with this message's data, while FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_yowindow_transparent).setLargeIcon(largeIcon).setContentTitle(title).setContentText(body).setAutoCancel(true).setContentIntent(pendingIntent);
        builder.setDefaults(6);
        String sound = notification != null ? notification.c() : null;
        if(sound != null) {
            // getIdentifier returns 0 when no raw resource has that name, which is what triggers
            // the fallback below.
            int identifier = this.getResources().getIdentifier(sound, "raw", this.getPackageName());
            // fall back to the default chime when the named sound is missing
            if(identifier == 0) {
                identifier = this.getResources().getIdentifier("chimes_notification", "raw", this.getPackageName());
            }

            // If even the fallback resource is absent, no sound is set and the builder keeps only
            // its defaults.
            if(identifier != 0) {
                builder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + identifier));
            }
        }

        NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
