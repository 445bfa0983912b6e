// Stand-in for a Google Play services pending result: the stand-in calls finish at once, so it holds nothing to wait for.
package com.google.android.gms.common.api;

public class PendingResult<R> {
}
