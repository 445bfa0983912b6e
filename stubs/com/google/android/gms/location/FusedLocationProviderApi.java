// Stand-in for the fused location provider (Google Play services location): hands on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * None of these calls checks that the client is connected, unlike Play services, which throws
 * IllegalStateException for a client that is not connected yet.
 */
public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> myForwarders =
            new HashMap<LocationListener, android.location.LocationListener>();

    // the newest last known fix of the enabled providers, null without one or without permission
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = getManager(client);
        Location result = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (result == null || location.getTime() > result.getTime())) {
                    result = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return result;
    }

    // high accuracy asks gps and network, other priorities network and passive
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = getManager(client);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        String[] providers = request.myPriority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            if (manager.getAllProviders().contains(provider)) {
                // Updates come on the main looper here, while Play services delivers them on the
                // looper of the thread that made the request.
                manager.requestLocationUpdates(provider, request.myInterval, request.mySmallestDisplacement, forwarder,
                        Looper.getMainLooper());
            }
        }
        myForwarders.put(listener, forwarder);
        return new PendingResult<Status>();
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = myForwarders.remove(listener);
        if (forwarder != null) {
            getManager(client).removeUpdates(forwarder);
        }
        return new PendingResult<Status>();
    }

    private static LocationManager getManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
