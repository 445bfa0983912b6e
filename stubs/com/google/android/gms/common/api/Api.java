// Stand-in for a Google Play services API key (location, app indexing) added to a client.
package com.google.android.gms.common.api;

public final class Api {
}
