/*
 * Tracks device location through the Google Play services fused provider and turns new coordinates
 * into server location info. updateWatching, driven by the count of watching requests and location
 * request tasks, connects the GoogleApiClient and registers a connectivity receiver; once
 * connected, startGeoTracking reads the last location and requests updates. A location fix,
 * regained connectivity or a retry tick may start a ServerLocationInfoLoadTask. On success the
 * result is written to the location manager's GeoLocationInfo and passed to every pending location
 * request task; on error a one-shot timer retries with growing delays.
 */
package yo.host.model;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Arrays;
import java.util.List;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.location.geo.GeoLocationMonitor;

/**
 * Geo location monitor based on the Google Play Services fused location provider.
 * Resolves detected coordinates to server location info and retries on errors.
 */
@TargetApi(11)
public class GoogleGeoLocationMonitor extends GeoLocationMonitor
    implements GoogleApiClient.ConnectionCallbacks
    , GoogleApiClient.OnConnectionFailedListener
{
    
    /**
     * A fix must move farther than this from the stored geo location before new info is loaded; it
     * is also the smallest displacement for low-power updates.
     */
    private static final float MIN_DISTANCE_METERS = 500;
   
    /**
     * Lets the owner react to a failed Play services connection; without a handler the failure is
     * only logged.
     */
    public static interface ConnectionErrorHandler {
        void onConnectionError(ConnectionResult result);
    }
    
    /**
     * Stores each non-null fix, restarts the info load when the fix moved far enough from the
     * stored geo location, and forwards the coordinates to every pending location request task.
     */
    private LocationListener myLocationListener = new LocationListener() {
        
        public void onLocationChanged(Location location) {
            if(TRACE) {
                D.p("GeoLocationManager.onLocationChanged()");
                String s_loc = (location == null)?
                        "null" :
                        location.getLatitude() + ", " + location.getLongitude() + ", accuracy=" + location.getAccuracy();
                D.p("location: " + s_loc);
            }

            if(location != null) {
                myAndroidLocation = location;
                if(isInfoLoadRequired(location)) {
                    //need new geo location info, so reset current location info if any
                    myLocationInfo = null;
                    // Cancelling the old load makes its finish handler return early, and nulling
                    // the field lets igniteLocationInfoTask start a new one, which it does only
                    // when the field is null.
                    if(myLocationInfoTask != null) {
                        myLocationInfoTask.cancel();
                        myLocationInfoTask = null;
                    }
                    igniteLocationInfoTask();
                }
                for(int i = 0; i < myLocationRequestTasks.size(); i++) {
                    myLocationRequestTasks.get(i).onLocationCoordinatesReceived(location);
                }
            }
        }
    };
    
    /**
     * Only connectivity changes are acted on; the receiver is registered in startWatching and
     * unregistered in stopWatching.
     */
    private BroadcastReceiver myBroadcastReceived = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                onConnectivityAction(context);
            }
        }
    };
    
    private ConnectionErrorHandler myConnectionErrorHandler;
    
    private Timer myRetryTimer;
    
    private GoogleApiClient myGoogleApiClient;
    
    /**
     * The field is cleared before the result is handled, so the error and success paths can
     * schedule or start a fresh load. A cancelled task is dropped with no retry and no task
     * notification.
     */
    private EventListener onLocationInfoLoadFinish = new EventListener() {
        public void onEvent(Event event) {
            ServerLocationInfoLoadTask task = myLocationInfoTask;
            myLocationInfoTask = null;
            task.onFinishSignal.remove(this);
            if(TRACE)D.p("onLocationInfoLoadFinish(), success=" + task.isSuccess() + ", error=" + task.getError());
            if(task.isCancelled())return;
            if(task.getError() != null) {
                onLocationInfoError(task);
                return;
            }
            onLocationInfoLoadSuccess(task);
        }
    };
    
    /**
     * The retry timer fires this once per start; igniteLocationInfoTask then stops and drops the
     * timer before loading again.
     */
    private EventListener onRetryTick = new EventListener() {
        public void onEvent(Event event) {
            D.p("onRetryTick()");
            igniteLocationInfoTask();
        }
    };

    /**
     * Retry delays in seconds, indexed by myRetryCount; once all seven are used, every further
     * retry waits the last value, 30 minutes.
     */
    private static List<Integer> RETRY_INTERVALS_SEC = Arrays.asList(1, 5, 10, 60, 5*60, 15*60, 30*60);
    
    private LocationRequest myLocationRequest;
 
    private boolean myIsWatching = false;
    private boolean myIsGeoTracking =false;
    private ServerLocationInfoLoadTask myLocationInfoTask = null;
    /**
     * Consecutive failed info loads; it picks the next retry delay and is reset to zero on
     * success.
     */
    private int myRetryCount = 0;
    /**
     * Last seen network state, so only a change from disconnected to connected triggers a reload.
     */
    private boolean myIsNetworkConnected = false;

    public GoogleGeoLocationMonitor(LocationManager locationManager, Context context) {
        super(locationManager, context);
        // The client is built here but connected only when watching starts.
        myGoogleApiClient = new GoogleApiClient.Builder(context)
            .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
            .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this)
            .addApi(LocationServices.API)
            .build();
    }
    
    @Override
    public void dispose() {
        // Stopping a pending retry keeps its tick from starting a load after disposal.
        if(myRetryTimer != null) {
            myRetryTimer.stop();
            myRetryTimer.onTick.remove(onRetryTick);
            myRetryTimer = null;
        }
        super.dispose();
    }
    
    public void onConnected(Bundle connectionHint) {
    if(TRACE)D.p("GoogleGeoLocationMonitor.onConnected()");
        // Tracking starts only once the client is connected, since the fused location calls in
        // startGeoTracking use this client.
        startGeoTracking();
    }
    
    public void onConnectionFailed(ConnectionResult result) {
        D.severe("GoogleGeoLocationMonitor.onConnectionFailed(), errorCode=" + result.getErrorCode());
        onConnectionError(result);
    }
    
    public void onConnectionSuspended(int cause) {
        D.severe("GoogleGeoLocationMonitor.onConnectionSuspended(), cause=" + cause);
        // Updates are dropped and a reconnect requested; onConnected starts tracking again once
        // the client is back.
        stopGeoTracking();
        myGoogleApiClient.connect();
    }
    
    private void onConnectionError(ConnectionResult result) {
        if(myConnectionErrorHandler != null) {
            myConnectionErrorHandler.onConnectionError(result);
        } else {
            D.severe("Connection failed, result...\n" + result);
        }
    }
        
    protected void updateWatching() {
        //Find out whether we need to track geo locations or not
        boolean hasWatchers = myWatchingRequestCount != 0 || myLocationRequestTasks.size() != 0;
        if(TRACE)D.p("GoogleGeoLocationMonitor.updateWatching(), b=" + hasWatchers);
        //state unchanged: only refresh tracking settings
        if(myIsWatching == hasWatchers) {
            // updateTracking re-reads the task count, so priority and interval follow tasks that
            // were added or finished.
            if(hasWatchers && myIsGeoTracking) {
                updateTracking();
            }
            return;
        }
        myIsWatching = hasWatchers;
        if(!hasWatchers) {
            stopWatching();
        } else {
            startWatching();
        }
    }
    
    private void startWatching() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        myContext.registerReceiver(myBroadcastReceived, filter);
        // When the connection completes later, onConnected starts tracking; the check below covers
        // a client that is already connected.
        myGoogleApiClient.connect();
        if(myGoogleApiClient.isConnected())
            startGeoTracking();
    }
    
    private void stopWatching() {
        if(TRACE)D.p("GeoLocationManager.stopWatching()");
        // Guarded because stopGeoTracking logs a stack trace when tracking is already off, as when
        // the client never connected.
        if(myIsGeoTracking) {
            stopGeoTracking();
        }
        myGoogleApiClient.disconnect();
        // Pairs with the registration in startWatching; myIsWatching changes only on a real
        // transition, so the two calls alternate.
        myContext.unregisterReceiver(myBroadcastReceived);
    }
    
    @TargetApi(23)
    private void startGeoTracking() {
        // A repeated start is logged but still runs, so updates are requested again.
        if(myIsGeoTracking) D.severeStackTrace("GoogleGeoLocationMonitor.startTracking(), is already tracking");
        myIsGeoTracking = true;
        // From API 23 fine location is a runtime permission. Without it, pending tasks fail, no last
        // location is read and no updates are requested, but myIsGeoTracking stays true.
        if(Build.VERSION.SDK_INT >= 23) {
            if(myContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                onPermissionDenied();
                return;
            }
        }
        // May return null when no fix is known; tracking then waits for the first update from the
        // listener.
        Location location = LocationServices.FusedLocationApi.getLastLocation(myGoogleApiClient);
        //start from the last known location
        myAndroidLocation = location;
        if(TRACE) {
            String s_loc = (myAndroidLocation == null)?
                    "null" :
                    myAndroidLocation.getLatitude() + ", " + myAndroidLocation.getLongitude() + ", accuracy=" + myAndroidLocation.getAccuracy();
            D.p("GoogleGeoLocationMonitor.startUpdating(), location: " + s_loc);
        }
        // Only a fix farther than MIN_DISTANCE_METERS from the stored geo location, or any fix
        // when no coordinates are stored and no load is running, restarts the info load.
        if( location != null && isInfoLoadRequired(location)) {
            if(myLocationInfoTask != null) {
                myLocationInfoTask.cancel();
                myLocationInfoTask = null;
            }
            igniteLocationInfoTask();
        }
        // stopGeoTracking sets this to null, so each start after a stop creates a new request
        // object.
        if(myLocationRequest == null) {
            myLocationRequest = LocationRequest.create();
        }
        setupLocationRequest(myLocationRequest);
        LocationServices.FusedLocationApi.requestLocationUpdates(myGoogleApiClient, myLocationRequest, myLocationListener);            
    }
    
    /**
     * Each pending task is told detection finished with no location, no info and a "Permission
     * denied" error.
     */
    private void onPermissionDenied() {
        RuntimeException e = new RuntimeException("Permission denied");
        for(int i = 0; i < myLocationRequestTasks.size(); i++) {
            myLocationRequestTasks.get(i).onLocationDetectionFinish(null, null, e);
        }
    }
    
    private void stopGeoTracking() {
        if(!myIsGeoTracking) D.severeStackTrace("GoogleGeoLocationMonitor.stopTracking(), tracking is already stopped");
        myIsGeoTracking = false;
        // removeLocationUpdates needs a connected client; when it is not connected, only the flag
        // and request are reset.
        if(myGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(myGoogleApiClient, myLocationListener);
        myLocationRequest = null;
    }
    
    /**
     * Re-applies the request settings, since the number of location request tasks may have changed.
     */
    @TargetApi(23)
    private void updateTracking() {
        if(!myIsGeoTracking) {
            D.severeStackTrace("GoogleGeoLocationMonitor.updateTracking(), tracking is not enabled, skipped");
            return;
        }
        // With no connection nothing is re-registered; the settings are applied when tracking next
        // starts.
        if(!myGoogleApiClient.isConnected()) return;
        if(Build.VERSION.SDK_INT >= 23) {
            if(myContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Updates are registered again so that the new interval and priority take effect. A start
        // without the permission made no request yet.
        LocationServices.FusedLocationApi.removeLocationUpdates(myGoogleApiClient, myLocationListener);
        // The request is created here when a start without the permission never created one.
        if (myLocationRequest == null) myLocationRequest = LocationRequest.create();
        setupLocationRequest(myLocationRequest);
        LocationServices.FusedLocationApi.requestLocationUpdates(myGoogleApiClient, myLocationRequest, myLocationListener);            
    }
    
    private void setupLocationRequest(LocationRequest request) {
        if(request == null) {
            D.severeStackTrace("request is null");
            return;
        }
        // With at least one pending task (or mock locations): 0 ms interval, 0 m displacement,
        // high accuracy; with none: 300000 ms (5 minutes), 500 m, balanced power.
        int priority;
        long minTime;
        float minDistanceMeters;
        //Pending location requests need high accuracy and frequent updates, otherwise keep power usage low
        if (myLocationRequestTasks.size() != 0 || DEBUG_MOCK_LOCATIONS) {
            minTime = 0;
            minDistanceMeters = 0;
        }
        else {
            minTime = 5*60*1000;
            minDistanceMeters = MIN_DISTANCE_METERS;
        }
        if (myLocationRequestTasks.size() != 0 || DEBUG_MOCK_LOCATIONS) {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
        else {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        }
        request.setPriority(priority);
        if(TRACE)D.p("GoogleGeoLocationMonitor.setupLocationRequest(), minTime=" + minTime + ", minDistanceMeters="+ minDistanceMeters + ", priority=" + priority);
        // Interval and fastest interval are equal, so updates arrive no faster than minTime.
        request.setInterval(minTime);
        request.setFastestInterval(minTime);
        request.setSmallestDisplacement(minDistanceMeters);
    }
    
    private boolean isInfoLoadRequired(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        if(DEBUG_LOCATION) {
            lat = debugLatitude;
            lon = debugLongitude;
        }
        GeoLocationInfo geoLocationInfo = myLocationManager.getGeoLocationInfo();
        double locationLat = geoLocationInfo.getLatitude();
        double locationLon = geoLocationInfo.getLongitude();
        // With no stored coordinates yet, a load is needed unless one is already running.
        if(Double.isNaN(locationLat) || Double.isNaN(locationLon)) return myLocationInfoTask == null;
        double distance = RsUtil.getDistanceBetweenEarthCoordinatesInMeters(locationLat, locationLon, lat, lon);
        if(TRACE)D.p("GoogleGeoLocationMonitor.isInfoLoadRequired(), distance between location and last lastGeoLocation is " + distance + " meters");
        // Example: a fix 600 m from the stored point gives true; one 400 m away gives false.
        boolean isLocationChanged = distance > MIN_DISTANCE_METERS;
        return isLocationChanged;
    }
    
    private void onConnectivityAction(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        boolean connected = (info != null && info.isConnected());
        if(myIsNetworkConnected != connected) {
            myIsNetworkConnected = connected;
            if(TRACE)D.p("networkConnected=" + connected);
            // A regained connection loads at once instead of waiting for the retry timer, which
            // igniteLocationInfoTask stops.
            if(connected && myAndroidLocation != null) 
                igniteLocationInfoTask();
        }
    }

    private ServerLocationInfoLoadTask createLocationInfoTask(Location androidLocation) {
        double lat = androidLocation.getLatitude();
        double lon = androidLocation.getLongitude();
        if(DEBUG_LOCATION) {
            lat = debugLatitude;
            lon = debugLongitude;
        }
        ServerLocationInfoRequest r = new ServerLocationInfoRequest(null);
        //no location id, the location is resolved by coordinates
        r.setCoordinates((float)lat, (float)lon);
        // The coordinates are narrowed to float for the request, and those floats are what
        // onLocationInfoLoadSuccess stores in GeoLocationInfo.
        ServerLocationInfoLoadTask bestMatchTask = new ServerLocationInfoLoadTask(r);
        return bestMatchTask;        
    }
    
    private void onLocationInfoLoadSuccess(ServerLocationInfoLoadTask task) {
        // Success resets the backoff, so the next failure waits 1 second again.
        myRetryCount = 0;
        if(myRetryTimer != null) {
            myRetryTimer.stop();
            myRetryTimer.onTick.remove(onRetryTick);
            myRetryTimer = null;
        }
        myLocationInfo = task.getInfo();
        if(myLocationInfo != null) {
            if(TRACE)D.p("id="+ myLocationInfo.getId() + ", name=" + myLocationInfo.getName());
            GeoLocationInfo geoLocationInfo = myLocationManager.getGeoLocationInfo();
            // The stored coordinates come from the request, so later isInfoLoadRequired distances
            // are measured from the point that was resolved.
            geoLocationInfo.setCoordinates(task.getRequest().getLatitude(), task.getRequest().getLongitude());
            geoLocationInfo.setLocationId(myLocationInfo.getId());
            geoLocationInfo.apply();
            onLastGeoLocationChange.dispatch(null);
        }
        
        // Tasks are notified even when getInfo returned null; they then get a null info together
        // with the task's error, which is null on this path.
        for(int i = 0; i < myLocationRequestTasks.size(); i++) {
            myLocationRequestTasks.get(i).onLocationDetectionFinish(myAndroidLocation, myLocationInfo, task.getError());
        }
    }
    
    private void onLocationInfoError(ServerLocationInfoLoadTask task) {
        // Starts from the last delay, 1800 s; while myRetryCount is below seven the indexed delay
        // replaces it and the count advances. Example: the third failure in a row has myRetryCount
        // 2, waits 10000 ms and leaves the count at 3.
        int retry_interval = RETRY_INTERVALS_SEC.get(RETRY_INTERVALS_SEC.size() - 1);
        retry_interval = retry_interval * 1000;
        if(myRetryCount < RETRY_INTERVALS_SEC.size()) {
            retry_interval = RETRY_INTERVALS_SEC.get(myRetryCount);
            retry_interval = retry_interval * 1000;
            myRetryCount++;
        }
        D.p("onLocationInfoError(), retryIntervalMs=" + retry_interval + ", myRetryCount=" + myRetryCount);
        if(myRetryTimer == null) {
            // The delay given here is replaced by setDelay below before each start.
            myRetryTimer = new Timer(1000, 1);
            myRetryTimer.onTick.add(onRetryTick);
        }
        else {
            // Stopping a running timer first makes the countdown restart with the new delay.
            myRetryTimer.stop();
        }
        myRetryTimer.setDelay(retry_interval);
        D.p("myRetryTimer.start(), ms=" + retry_interval);
        myRetryTimer.start();
    }
    
    /**
     * Skipped with a logged stack trace when myAndroidLocation is null.
     */
    private void igniteLocationInfoTask() {
        if(myAndroidLocation == null) {
            D.severeStackTrace("igniteLocationInfoLoad(), myAndroidLocation is null, skipped");
            return;
        }
        // Any scheduled retry is dropped, since a load either starts now or is already running.
        if(myRetryTimer != null) {
            myRetryTimer.stop();
            myRetryTimer.onTick.remove(onRetryTick);
            myRetryTimer = null;
        }
        // While a task is running the call does nothing, so repeated triggers do not stack loads.
        if(myLocationInfoTask == null) {
            //no load in progress, request location info from server
            myLocationInfoTask = createLocationInfoTask(myAndroidLocation);
            myLocationInfoTask.onFinishSignal.add(onLocationInfoLoadFinish);
            if(TRACE)D.p("Start LocationInfo load for lat=" + myAndroidLocation.getLatitude() + ", lon=" + myAndroidLocation.getLongitude());
            myLocationInfoTask.start();
        }
    }

    /**
     * Replaces any earlier handler; passing null leaves connection failures to logging only.
     */
    public void setConnectionErrorHandler(ConnectionErrorHandler h) {
        myConnectionErrorHandler = h;
    }

}
