// Stand-in for a Firebase Cloud Messaging message: made from the extras of the intent that delivers it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";
    private final Bundle myExtras;

    RemoteMessage(Bundle extras) {
        myExtras = extras == null ? new Bundle() : extras;
    }

    // every string extra that is not part of the notification
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : myExtras.keySet()) {
            Object value = myExtras.get(key);
            if (!key.startsWith(NOTIFICATION_PREFIX) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    // null when the message has no notification part
    public Notification getNotification() {
        for (String key : myExtras.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                return new Notification();
            }
        }
        return null;
    }

    public final class Notification {
        // title
        public String a() {
            return myExtras.getString(NOTIFICATION_PREFIX + "title");
        }

        // body
        public String b() {
            return myExtras.getString(NOTIFICATION_PREFIX + "body");
        }

        // sound
        public String c() {
            return myExtras.getString(NOTIFICATION_PREFIX + "sound");
        }
    }
}
