// Stand-in for the app indexing calls (Google Play services): a start or end of a viewed page is only acknowledged.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppIndexApi {
    public PendingResult<Status> start(GoogleApiClient client, Action action) {
        return new PendingResult<Status>();
    }

    public PendingResult<Status> end(GoogleApiClient client, Action action) {
        return new PendingResult<Status>();
    }
}
