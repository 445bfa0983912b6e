// Stand-in for an app indexing action (Google Play services): the viewed page handed to AppIndexApi.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static Action create(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
