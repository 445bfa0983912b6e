/*
 * Hosts the main app screen on phones and tablets. onCreateView builds a MobileApp and wires its
 * events, and the lifecycle callbacks forward to that app only after the launch succeeds. User
 * actions open child activities such as the location organizer, location search, landscape
 * organizer, options, sky eraser, location properties and radar, and their results come back
 * through onActivityResult. Scene work is queued to myApp.glThreadController, while dialogs,
 * window flags and activity starts run on the main thread, reached through runOnUiThread or the
 * main thread controller. Activity results, alarm intents, storage permission answers and photo
 * loads that arrive before the app has started are parked in fields and replayed by afterAppStart.
 */
package yo.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.deskclock.AlarmInitReceiver;
import com.android.deskclock.alarms.AlarmService;
import com.android.deskclock.alarms.AlarmSoundPlayer;
import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;
import com.b.a.e;
import com.b.a.f;
import com.b.a.g;
import com.b.a.j;
import com.b.a.k;
import com.b.a.m;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SupportErrorDialogFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.Tracking;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.astro.EarthPosition;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.json.JsonUtil;
import rs.lib.locale.RsLocale;
import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.FileUtil;
import rs.lib.util.RsAndroidUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.app.App;
import yo.app.PermissionCallback;
import yo.app.R;
import yo.app.activity.guide.GuideController;
import yo.app.activity.guide.TutorialTimeSwipeController;
import yo.app.alarm.AlarmProgram;
import yo.app.alarm.VillageAlarmProgram;
import yo.app.model.AppModel;
import yo.app.view.AppGLSurfaceView;
import yo.app.view.FpsViewController;
import yo.app.view.screen.AlarmPromptController;
import yo.app.view.screen.TopHud;
import yo.host.Host;
import yo.host.model.GoogleGeoLocationMonitor;
import yo.host.model.HostModel;
import yo.host.model.LicenseManager;
import yo.host.model.Version;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsNotification;
import yo.host.model.options.OptionsSkyEraser;
import yo.host.model.options.OptionsSound;
import yo.host.model.options.OptionsWeather;
import yo.host.ui.BrowseForLandscapeControler;
import yo.host.ui.FiveStarDialogController;
import yo.host.ui.LandscapeOrganizerActivity;
import yo.host.ui.YoActivityUtil;
import yo.host.ui.alarm.AlarmListActivity;
import yo.host.ui.alarm.RingtonePickerActivity;
import yo.host.ui.location.LocationGlobalContext;
import yo.host.ui.location.organizer.LocationOrganizerActivity;
import yo.host.ui.location.organizer.LocationSearchActivity;
import yo.host.ui.location.properties.LocationPropertiesActivity;
import yo.host.ui.options.SettingsActivity;
import yo.lib.YoLibrary;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.radar.RadarActivity;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoIO;
import yo.lib.skyeraser.loader.PhotoDataFromIntentLoader;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;

/**
 * For phone and tablet
 */
public class MobileFragment extends MainFragment {
    /**
     * Created near the end of onCreateView, after the early return for a poorAndroidException. It
     * stays null if that return is taken, and onDestroy sets it back to null. Every lifecycle
     * method therefore checks myIsLaunched before it touches it.
     */
    protected MobileApp myApp;
    /**
     * Restarted on each touch of the GL view. When it fires, updateImmersiveMode runs again, so
     * the system bars hide once more after the user stops touching the screen.
     */
    private Timer myHideSystemUiTimer;
    /**
     * The delay in milliseconds, so the bars hide again five seconds after the last touch.
     */
    private final static long SYSTEM_UI_AUTO_HIDE_MS = 5000;
    private ShareController myShareController;
    private RedeemController myRedeemController;
    private RestorePrivilegesController myRestorePrivilegesController;
    private FiveStarDialogController myFiveStarDialogController;
    /**
     * Set by shareWithPermission when sharing is asked for while paused. onResume clears it and
     * shares then.
     */
    private boolean myIsSharePending;
    /**
     * Info for the location on screen. It is first read on the GL thread in glAfterAppStart and
     * refreshed by onLocationChange. openRadarActivity reads it on the main thread for the
     * latitude and longitude extras.
     */
    private LocationInfo myLastLocationInfo;
    /**
     * Set by handleIntent for every non-alarm intent and consumed once by processAskedRequest,
     * which then switches location and time. onPause clears the three asked values that follow.
     */
    private boolean myIsAskPending;
    private String myAskedLocationId;
    private Date myAskedDate;
    private Date myAskedTime;

    /**
     * Holds an alarm intent that arrived before the app started. afterAppStart replays it in place
     * of the deferred photo task.
     */
    private boolean myIsAlarmIntentPending;
    private Intent myAlarmIntent;
    /**
     * Becomes true in afterAppStart. From then on, activity results and storage permission results
     * are handled at once instead of being stored for replay.
     */
    private boolean myIsStartedInMainThread;
    /**
     * Set on the GL thread by glAfterAppStart. onDestroy removes the location and location-button
     * listeners only when this is true, because only then were they added.
     */
    private boolean myIsStartedInGlThread = false;
    /**
     * False from onPause until onPostResume. An options result that arrives in that window is kept
     * in myPendingOptionsResultCode, so its follow-up dialogs and activities start only after the
     * activity has resumed.
     */
    private boolean myIsActivityStateOk;
    /**
     * A value of -1 means no options result is waiting for onPostResume.
     */
    private int myPendingOptionsResultCode = -1;
    /**
     * A value of -2 means nothing is stored. Any other value is a grant result, either
     * PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so -1 could not serve as the empty marker
     * here.
     */
    private int myPendingStorageResult = -2;
    /**
     * A value of -1 means no Play services error is waiting to be shown. onConnectionError sets it
     * and showPendingConnectionErrorFragment clears it.
     */
    private int myPendingConnectionErrorCode = -1;
    private MyConnectionErrorHandler connectionErrorHandler = new MyConnectionErrorHandler();

    /**
     * Built in onCreateView, connected in onStart and disconnected in onStop. The app index
     * actions start and end through it.
     */
    private GoogleApiClient myGoogleApiClient;
    /**
     * The app index action now started and the resolved location id it was built for.
     * updateAppIndexPage compares that id to start a new action only when the location changes.
     */
    private Action myAppIndexAction;
    private String myAppIndexPageLocationId;

    /**
     * When true, the lifecycle methods pass their names to D.p.
     */
    public static boolean DEBUG_LIFECYCLE = false;
    private GuideController myGuideController;

    private OverflowMenuController myOverflowMenuController;
    private RelativeLayout myMainContentLayout;
    private PermissionCallback myLocationPermissionCallback;
    private PermissionCallback myStoragePermissionCallback;

    /**
     * Action string that callers can compare with an intent action. It is not read in this class.
     */
    public static final String ACTION_PREVIEW = "preview";
    /**
     * Matches an http URL, on any host, whose path starts with /weather, ignoring case.
     * handleIntent then takes the location_id query parameter from such a URL as the asked
     * location.
     */
    private static final Pattern WEATHER_PAGE_REGEXP = Pattern.compile("http://([^/]+)/weather(.*)", Pattern.CASE_INSENSITIVE);

    /**
     * Loader id used both to restart and to destroy the photo loader in loadLandscape.
     */
    private static final int LANDSCAPE_LOADER_ID = 1;
    /**
     * Request codes for startActivityForResult. handleActivityResult dispatches on them;
     * RC_CONNECTION_FAILURE_RESOLUTION is passed only to Play services.
     */
    public static final int RC_LOCATION_ORGANIZER = 1;
    public static final int RC_LOCATION_SEARCH = 2;
    public static final int RC_LANDSCAPE_ORGANIZER = 3;
    public static final int RC_OPTIONS = 4;
    public static final int RC_CONNECTION_FAILURE_RESOLUTION = 6;
    public static final int RC_LIVE_WALLPAPER_PICKER = 7;
    public static final int RC_SKY_ERASER = 8;
    public static final int RC_LOCATION_PROPERTIES = 9;
    public static final int RC_RADAR = 10;

    /**
     * Permission request codes matched in onRequestPermissionsResult. PRC_GET_ACCOUNTS is declared
     * further down.
     */
    public static final int PRC_ATOMIC_LOCATION_PERMISSION = 1;
    public static final int PRC_ATOMIC_EXTERNAL_STORAGE_PERMISSION = 2;

    /**
     * Static offer data holding a landscape id, a number and a preview drawable.
     * processFirebaseNotification uses it when the landscape extra equals the id it holds.
     */
    public static NewLandscapeAlertInfo AMERICANA_ALERT_INFO = new NewLandscapeAlertInfo("com.yowindow.americana", 356, R.drawable.americana_preview_640);
    private EventListener onAfterFadeIn = new EventListener() {

        @Override
        public void onEvent(Event event) {

        }
    };

    /**
     * Dispatches one activity result. isMainThread is true when it is called straight from
     * onActivityResult and false when afterAppStart replays a stored result; in the false case
     * afterNativeUi is skipped.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent intent, boolean isMainThread){
        D.p(String.format("handleActivityResult: requestCode=%d, resultCode=%d", requestCode, resultCode));

        // Every handler below queues work to the GL thread, so the result is dropped, and reported
        // through D.severe, while that controller is missing.
        if (myApp.glThreadController==null){
            D.severe("glThreadController is null, skipped");
            return;
        }

        // For the organizers and options, the handler runs before afterNativeUi and then
        // throwDelayedException. For the sky eraser, location properties and radar, afterNativeUi
        // runs first. The live wallpaper code is only passed to D.p, and any other code, including
        // RC_CONNECTION_FAILURE_RESOLUTION, does nothing.
        switch(requestCode){
            case RC_LOCATION_ORGANIZER:
                onLocationOrganizerFinish(resultCode, intent);
                if (isMainThread){
                    afterNativeUi();
                }
                // Any exception recorded during launch or while parsing the time zone offset is
                // thrown here, once control has come back from the child activity.
                throwDelayedException();
                break;
            case RC_LOCATION_SEARCH:
                onLocationSearchFinish(resultCode, intent);
                if (isMainThread){
                    afterNativeUi();
                }
                throwDelayedException();
                break;
            case RC_LANDSCAPE_ORGANIZER:
                onLandscapeOrganizerFinish(resultCode, intent);
                if (isMainThread){
                    afterNativeUi();
                }
                throwDelayedException();
                break;
            case RC_OPTIONS:
                onOptionsFinish(resultCode, intent);
                if (isMainThread){
                    afterNativeUi();
                }
                throwDelayedException();
                break;
            case RC_LIVE_WALLPAPER_PICKER:
                D.p("onLiveWallpaperPickerFinish(), resultCode="+resultCode);
                break;
            case RC_SKY_ERASER:
                if (isMainThread){
                    afterNativeUi();
                }
                onSkyEraserFinish(resultCode, intent);
                break;
            case RC_LOCATION_PROPERTIES:
                if (isMainThread){
                    afterNativeUi();
                }
                onLocationPropertiesFinish(intent);
                break;
            case RC_RADAR:
                if (isMainThread){
                    afterNativeUi();
                }
                break;
        }
    }


    /**
     * Wraps Host's launchException in a RuntimeException, or rethrows TimeUtil's stored offset
     * exception unchanged. Neither field is cleared here.
     */
    private void throwDelayedException() {
        if (Host.geti().launchException!=null){
            throw new RuntimeException(Host.geti().launchException);
        }
        if (TimeUtil.parsedTimezoneOffsetException!=null){
            throw TimeUtil.parsedTimezoneOffsetException;
        }
    }

    /**
     * Holds the arguments of one onActivityResult call so the call can be replayed after app
     * start. Only one is kept at a time.
     */
    public class ActivityResult{
        private int myRequestCode;
        private int myResultCode;
        private Intent myIntent;

        public ActivityResult(int requestCode, int resultCode, Intent intent) {
            myRequestCode = requestCode;
            myResultCode = resultCode;
            myIntent = intent;
        }

        public int getRequestCode() {
            return myRequestCode;
        }

        public int getResultCode() {
            return myResultCode;
        }

        public Intent getIntent() {
            return myIntent;
        }
    }

    /**
     * Set by onActivityResult while myIsStartedInMainThread is false and replayed by
     * afterAppStart. A second result before start overwrites the first.
     */
    private ActivityResult myPendingActivityResult;

	/**
	 * Order matters here. handleIntent runs before MobileApp exists, so an alarm intent is parked
	 * and the asked request is stored. Returning null for a poorAndroidException leaves
	 * myIsLaunched false, so every later lifecycle callback skips the app work.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG_LIFECYCLE) {
            D.p("MainActivity.onCreate(), action=" + getActivity().getIntent().getAction());
        }
		myView = inflater.inflate(R.layout.mobile_root_fragment, container, false);
		// Marks the device profile as not a TV for code that reads DeviceProfile.
		DeviceProfile.isTv=false;

        // The app has not started yet, so an alarm intent here only acquires the wake lock and is
        // stored for afterAppStart.
        handleIntent(getActivity().getIntent());

        // Only the App Indexing API is added, because the client is used just by
        // updateAppIndexPage and endCurrentAppIndexAction.
        myGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(AppIndex.API).build();

        getActivity().getWindow().setBackgroundDrawable(null);

		// Added before the early return because onDestroy removes this listener whether or not the
		// launch finished.
		WeatherManager.geti().getCache().onOutOfMemoryError.add(onWeatherCacheOutOfMemory);

        analyticsOnCreate();
		
		// The dialog's OK button finishes the activity. Nothing after this point runs, so myApp
		// stays null.
		if (Host.geti().poorAndroidException!=null){
			openPoorAndroidDialog(Host.geti().poorAndroidException);
			return null;
		}

        // Counts onCreateView calls on this instance. A second call is reported through D.severe
        // but does not stop the setup.
        myOnCreateCounter++;
        if (myOnCreateCounter>1){
            D.severe("MainActivity.onCreate() called more than 1 time, count="+myOnCreateCounter);
        }

        // The string comparison is between two different literals, so its negation is always true
        // and only the BETA store check decides whether update checks register.
        if (Version.STORE==HostModel.Store.BETA && !"beta".equals("development")){
            hockeyCheckForUpdates();
        }

        myOverflowMenuController = new OverflowMenuController(this);
        myShareController = new ShareController(this);
        myFiveStarDialogController = new FiveStarDialogController(this);

        // Kept as myMainContentLayout for setSystemUiVisibility and passed to myApp.preload.
        RelativeLayout layout = myMainContentLayout = (RelativeLayout) myView.findViewById(R.id.main_content);
        if (D.debug) {
        }
        // Play services connection errors from the geo location monitor are routed to
        // connectionErrorHandler, which can start a resolution or show an error dialog. With no
        // monitor nothing is routed, and onDestroy clears the handler again.
        LocationManager man = Host.geti().getModel().getLocationManager();
        GoogleGeoLocationMonitor geoMonitor = (GoogleGeoLocationMonitor) man.getGeoLocationMonitor();
        if (geoMonitor != null) {
            geoMonitor.setConnectionErrorHandler(connectionErrorHandler);
        }
        // A locationId extra selects that location outright. Without one, a destroy timestamp
        // older than two minutes resets the selection to home. For example, a destroy 180 seconds
        // ago gives 180000 > 120000, so home is selected. With no stored timestamp the selection
        // is left as it was.
        String locationId = getActivity().getIntent().getStringExtra("locationId");
        if (locationId != null) {
            man.setSelectedId(locationId);
            man.apply();
            Options.getWrite().invalidate();
        } else {
            Date appDestroyTimestamp = OptionsGeneral.getAppDestroyTimestamp();
            if ((appDestroyTimestamp != null) && (new Date().getTime() - appDestroyTimestamp.getTime() > 120000)) {
                man.setSelectedId(Location.ID_HOME);
                man.apply();
                Options.getWrite().invalidate();
            }
        }
        // Created after the selection changes above, so the app starts with the chosen location.
        // The intent's location id, which may be null, is handed over as inputLocationId.
        myApp = new MobileApp(this);
        myApp.inputLocationId = locationId;

        myApp.onCreate();

        ((MainActivity)myApp.getFragment().getActivity()).onConfigurationChanged.add(onConfigurationChanged);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Needs myApp, so it cannot run any earlier in this method.
        updateSound();
        // The hardware volume keys then adjust the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The timer is created here but first started in afterAppStart.
        myHideSystemUiTimer = new Timer(SYSTEM_UI_AUTO_HIDE_MS, 1);
        myHideSystemUiTimer.onTick.add(onSystemUiAutoHideTick);

        // From here on the lifecycle callbacks treat the fragment as launched and use myApp.
        myIsLaunched = true;


        // analyticsOnCreate ran before this increment, so it saw the count of earlier launches. On
        // the 31st launch it reads 30, which is not yet over 30.
        OptionsGeneral.setLaunchCount(OptionsGeneral.getLaunchCount()+1);

        // Applies the sound and immersive settings now, then runs again on each options change
        // through onOptionsChange.
        reflectOptions();

        Options.getRead().onChange.add(onOptionsChange);

        // These listeners are added before preload starts, so the events it raises reach this
        // fragment.
        myApp.onAfterLaunchWaitScreenShown.add(onAfterLaunchWaitScreenShown);
        myApp.onAfterFadeIn.add(onAfterFadeIn);
        myApp.onAfterStart.add(onAfterAppStart);
        myApp.preload(layout);

        // Starts a remote config fetch. The following line reads the ad flag right away, which may
        // still be the value from before the fetch.
        Host.geti().getRemoteConfigController().fetch(this.getActivity());
        D.p("addInCubeEnabled=" + Host.geti().getRemoteConfigController().isAdInCubeEnabled());

        return myView;
	}


	/**
	 * Replaces the activity's intent so that later getIntent calls, including the one in
	 * afterAppStart, see the new one. If the app has already started, the asked request and
	 * notification handling run now; otherwise afterAppStart does them.
	 */
	@Override
	public void onNewIntent(Intent intent) {
        if (DEBUG_LIFECYCLE) {
            D.p("MainActivity.onNewIntent(), action=" + intent.getAction());
        }
        // In the free edition the intent is also passed to com.b.a.b_2.a.
        if (HostModel.EDITION == HostModel.Edition.FREE) {
            com.b.a.b_2.a(getActivity(), intent);
        }
		getActivity().setIntent(intent);
        handleIntent(intent);
        if (myAppStarted) {
            processAskedRequest();
            if (Intent.ACTION_MAIN.equalsIgnoreCase(intent.getAction()) && RsUtil.equal(intent.getStringExtra("origin"), "firebase-notification")){
                processFirebaseNotification(intent);
            }
        }
	}

    /**
     * Routes an incoming intent. A null intent only reinitializes alarms. The alarm action turns
     * the screen on and, before app start, is stored. Every other intent becomes an asked request
     * and may also load a landscape file or take a location id from a web URL.
     */
    private void handleIntent(Intent intent) {
        if (DEBUG_LIFECYCLE){
            D.p("MainActivity.handleIntent(), intent: "+intent);
        }
        if (intent==null){
            AlarmInitReceiver.init(getActivity());
        } else {
            String action = intent.getAction();
            String dataString = intent.getDataString();
            // The wake lock is taken before the started check, so the screen turns on even while
            // the app is still loading.
            if ("com.trigg.alarmclock.ACTION_ALARM_TRIGGERED".equalsIgnoreCase(action)) {
                acquireAlarmWakeLock();
                if (!myAppStarted) {
                    myIsAlarmIntentPending = true;
                    myAlarmIntent = intent;
                    return;
                }
                handleAlarmIntentAfterAppStart(intent);
            } else {

                AlarmInitReceiver.init(getActivity());

                // This is set even when the intent has no extras. processAskedRequest then sets
                // the time back to live.
                myIsAskPending = true;
                myAskedLocationId = intent.getStringExtra("locationId");
                // In processAskedRequest a date takes precedence over a time, so an intent
                // carrying both applies only the date.
                myAskedDate = TimeUtil.parseIsoDate(intent.getStringExtra("date"));
                myAskedTime = TimeUtil.parseIsoDateAndTime(intent.getStringExtra("time"));

                // A .yla file or a JPEG or PNG image, matched by MIME type or by file name, is
                // loaded as a landscape. Only plain http URLs are checked against the weather page
                // pattern; https URLs are not.
                if (Intent.ACTION_VIEW.equals(action) && dataString!=null) {
                    if (dataString.endsWith(".yla") || isImageType(intent) || isImageUri(intent)) {
                        loadLandscape(intent);
                    } else if (dataString.indexOf("http://")==0){
                        Uri uri = Uri.parse(dataString);
                        Matcher matcher = WEATHER_PAGE_REGEXP.matcher(dataString);
                        if (matcher.matches()){
                            String locationIdParam = uri.getQueryParameter("location_id");
                            if (locationIdParam!=null){
                                myAskedLocationId = locationIdParam;
                            }
                        }
                    }
                }

                // Sends an analytics event by referrer. An http or https referrer sends "web", the
                // Google search app sends "Google app", and any other app package, including the
                // crawler, sends nothing.
                Uri referrer = getReferrerCompatible(intent);

                if (referrer!=null){
                    Tracker tracker = Host.geti().getTracker();
                    String scheme = referrer.getScheme();
                    if ("http".equals(scheme) || "https".equals(scheme)){
                        tracker.send(new HitBuilders.EventBuilder().setCategory("External links").setAction("web").build());
                    } else if ("android-app".equals(scheme)){
                        String packageName = AndroidAppUri.newAndroidAppUri(referrer).getPackageName();
                        if ("com.google.android.googlequicksearchbox".equals(packageName)){
                            tracker.send(new HitBuilders.EventBuilder().setCategory("External links").setAction("Google app").build());
                        } else if ("com.google.appcrawler".equals(packageName)){
                            // do not log GoogleAppCrawler
                        }
                    }
                }

            }
        }
    }

    /**
     * True when the last path segment ends in .png, .jpg or .jpeg, ignoring case. For example, a
     * segment IMG_1.JPG lowers to img_1.jpg and matches. A .gif segment, or an intent with no
     * data, gives false.
     */
    private boolean isImageUri(Intent intent) {
        boolean isImageUri = false;
        Uri uri = intent.getData();
        if (uri != null) {
            String lastSegment = uri.getLastPathSegment();
            if (lastSegment != null) {
                lastSegment = lastSegment.toLowerCase();
                if ((lastSegment.endsWith(".png")) || (lastSegment.endsWith(".jpg")) || (lastSegment.endsWith(".jpeg"))) {
                    isImageUri = true;
                }
            }
        }
        return isImageUri;
    }

    /**
     * True for a MIME type that starts with "image" and contains "jpeg" or "png". For example,
     * image/jpeg is true and image/gif is false. The check is case sensitive, and a missing type
     * gives false.
     */
    private boolean isImageType(Intent intent) {
        boolean isImageType = false;
        String type = intent.getType();
        if (type != null) {
            if (type.startsWith("image")) {
                if ((type.contains("jpeg")) || (type.contains("png"))) {
                    isImageType = true;
                }
            }
        }

        return isImageType;
    }

    /**
     * Reads the intent's photo on a loader. restartLoader drops any earlier load with the same id,
     * so only the latest intent is kept.
     */
    private void loadLandscape(Intent intent) {
        PhotoIO photoDataRead = new PhotoIO(getActivity());
        // The callbacks capture the intent and photoDataRead, so the loader reads exactly the
        // intent passed to this call.
        getLoaderManager().restartLoader(
                LANDSCAPE_LOADER_ID,
                null,
                new LoaderManager.LoaderCallbacks<PhotoData>() {

                    @Override
                    public Loader<PhotoData> onCreateLoader(int id, Bundle args) {
                        return new PhotoDataFromIntentLoader(getActivity(), photoDataRead, intent);
                    }

                    @Override
                    public void onLoadFinished(Loader<PhotoData> loader, final PhotoData photoData) {

                        // Destroying the loader at once keeps it from delivering this result a
                        // second time, for example after the activity is recreated.
                        getLoaderManager().destroyLoader(LANDSCAPE_LOADER_ID);

                        D.p(String.format("onLoadFinished: appStarted=%b, photoData=%s", myAppStarted, photoData));

                        // A null result means the photo could not be read. Nothing is opened, and
                        // a failure toast is shown.
                        if (photoData == null) {
                            Toast.makeText(getActivity(), "Photo data loading FAILED!", Toast.LENGTH_SHORT).show();
                        } else {

                            // Before app start the work waits in the single
                            // myTaskWaitingForAppStart slot. A second load before start replaces
                            // the first.
                            if (myAppStarted) {

                                onPhotoDataLoaded(photoData);

                            } else {

                                myTaskWaitingForAppStart = new Runnable() {

                                    @Override
                                    public void run() {
                                        onPhotoDataLoaded(photoData);
                                    }
                                };
                            }

                            // Shown whether the photo opens now or waits for app start.
                            Toast.makeText(getActivity(), "Photo data loaded", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<PhotoData> loader) {

                    }
                });
    }

    /**
     * A new photo goes to the sky eraser, whose result comes back as RC_SKY_ERASER. A photo that
     * belongs to an existing landscape is opened as a landscape file instead.
     */
    private void onPhotoDataLoaded(PhotoData photoData) {

        // isNewPhoto decides the branch. The sky eraser is started with the parameters saved from
        // its last run.
        if (photoData.isNewPhoto()) {

            OptionsSkyEraser optionsSkyEraser = new OptionsSkyEraser();

            // Counts this child activity, so the pause it causes is not treated as the app going
            // to the background.
            onBeforeNativeUiOpen();
            startActivityForResult(
                    SkyEraserActivity.getOpenPhotoDataIntent(getActivity(), photoData, optionsSkyEraser.getParams()),
                    RC_SKY_ERASER);

        } else {

            // Only the landscape info's directory URL is used from here on, so the photo can be
            // recycled once the landscape file has opened.
            openLandscapeFile(photoData);

            photoData.recycle();
        }
    }

    /**
     * Feeds the landscape directory URL to BrowseForLandscapeControler as if the user had picked
     * it. The controller's select handler then queues the landscape selection on the GL thread.
     */
    private void openLandscapeFile(PhotoData photoData) {

        BrowseForLandscapeControler browseForLandscapeControler =
                new BrowseForLandscapeControler(getActivity());

        browseForLandscapeControler.setOnSelectHandler(new BrowseForLandscapeControler.OnSelect() {

            @Override
            public void run(String selectedLandscapeID) {
                selectLandscape(selectedLandscapeID);
            }
        });

        // The intent's data URI is the landscape's directory URL, so onPictureSelected reads it as
        // the chosen picture.
        Intent data = new Intent();
        data.setData(Uri.parse(photoData.landscapeInfo.getDirUrl()));

        browseForLandscapeControler.onPictureSelected(0, data);
    }

    /**
     * Runs once the launch wait screen is up. It hides the splash view, sets the window's
     * fullscreen flags from the status bar and immersive options, and then applies the immersive
     * visibility.
     */
    private void afterLaunchWaitScreenShown() {
        myView.findViewById(R.id.splash_view).setVisibility(View.GONE);
        if (OptionsGeneral.isStatusBarVisible() && (Build.VERSION.SDK_INT >= 19 || !OptionsGeneral.isImmersiveModeEnabled())) {
            // immersive mode works on KitKat only
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // setFlags writes FULLSCREEN's bits under the FORCE_NOT_FULLSCREEN mask, and the two
            // flags share no bits. This clears FORCE_NOT_FULLSCREEN, so together with the line
            // above neither flag is left set.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            // The status bar is hidden, or immersive mode is on below API 19, so the window stays
            // fullscreen.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Window flags alone do not hide the navigation bar. The system UI visibility is applied
        // after them.
        updateImmersiveMode();
    }

    private EventListener onAfterLaunchWaitScreenShown = new EventListener() {

        @Override
        public void onEvent(Event event) {
            afterLaunchWaitScreenShown();
        }

    };

    /**
     * Runs on the main thread when the app reports its start. The started flags are set first so
     * that the stored activity result replayed below is handled as if it had just arrived. Storage
     * permission, the asked request, the notification, the guide and GL-side setup follow. Last
     * comes either the parked alarm or the deferred photo task.
     */
    public void afterAppStart() {
        // After onDestroy has begun, myApp and the controllers may already be released, so nothing
        // is started.
        if (myIsDestroyRequested) return;
        myFpsViewController = new FpsViewController(this);
        myFpsViewController.start();

        // onAfterAppStart has set this already. Setting it here as well covers a direct call of
        // this method.
        myAppStarted = true;
        myIsStartedInMainThread = true;

        myHideSystemUiTimer.start();

        // Passing false skips afterNativeUi for this replayed result.
        if (myPendingActivityResult!=null){
            handleActivityResult(
                    myPendingActivityResult.getRequestCode(),
                    myPendingActivityResult.getResultCode(),
                    myPendingActivityResult.getIntent(),
                    false);
        }
        // A value of -2 means no storage permission result came in before start. Any other value
        // answers the stored callback now.
        if (myPendingStorageResult != -2) {
            onAtomicStoragePermission(myPendingStorageResult == PackageManager.PERMISSION_GRANTED);
        }

        // Each touch restarts the hide timer through onViewTouch, so the bars stay visible while
        // the user interacts.
        myApp.getView().glView.onTouch.add(onViewTouch);

        // Covers a request parked by handleIntent in onCreateView or in onNewIntent before start.
        processAskedRequest();

        Intent intent = getActivity().getIntent();
        if (Intent.ACTION_MAIN.equalsIgnoreCase(intent.getAction()) && RsUtil.equal(intent.getStringExtra("origin"), "firebase-notification")){
            processFirebaseNotification(intent);
        }

        myGuideController = new GuideController(this);
        myGuideController.afterAppStart();

        // Model and view listeners must be added on the GL thread, so that part of startup is
        // queued there.
        myApp.glThreadController.queueEvent(new Runnable() {

            @Override
            public void run() {

                glAfterAppStart();

            }
        });

        // A parked alarm takes the place of the deferred photo task and the edition conflict
        // alert. In that case the task stays in its slot.
        if (myIsAlarmIntentPending) {
            handleAlarmIntentAfterAppStart(myAlarmIntent);
        } else {
            if (myTaskWaitingForAppStart != null) {
                myTaskWaitingForAppStart.run();
                myTaskWaitingForAppStart = null;
            }
            // An unlimited build warns when the free package is also installed, unless D.debug is
            // set.
            if (HostModel.EDITION== HostModel.Edition.UNLIMITED && !D.debug) {
                if (RsAndroidUtil.isPackageInstalled(getActivity(), "yo.app.free")){
                    YoActivityUtil.openUnlimitedVsFreeConflictAlert(getActivity());
                }
            }
        }
    }
	
	/**
	 * The GL-thread half of startup. It caches the location info and listens for location changes
	 * and the header's location button. onDestroy removes these listeners only when
	 * myIsStartedInGlThread is true.
	 */
	private void glAfterAppStart() {
        if (myIsDestroyRequested) return;

        myIsStartedInGlThread = true;

        // Read on the GL thread because the model is driven there. onLocationChange keeps the
        // cached info fresh after this.
        Location location = myApp.getModel().getLocation();
        myLastLocationInfo = myApp.getModel().getLocation().getInfo();
        location.onChange.add(onLocationChange);
        myApp.getView().screen.getHeaderController().getLocationButtonController().onAction.add(onLocationButtonAction);

        // Runs when a single stage detaches. It reveals the top HUD only when
        // D.SCREEN_SHOOTING_CLEAN_SCREEN is set and the HUD is collapsed.
        myApp.getController().onSingleStageDetach = new Runnable() {

            @Override
            public void run() {
                TopHud topHud = myApp.getView().screen.getTopHud();
                if (D.SCREEN_SHOOTING_CLEAN_SCREEN) {
                    if (!topHud.isExpanded()) {
                        topHud.revealSwipe();
                    }
                }
            }
        };
	}
	
	/**
	 * Raised by myApp once it has started. afterAppStart then does the main-thread setup.
	 */
	private EventListener onAfterAppStart = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
            myAppStarted = true;
			afterAppStart();
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	
	/**
	 * myIsDestroyRequested is set first so that queued GL and UI runnables see it and return.
	 * Listeners added before the launch check are removed whatever happened. After that the
	 * timestamp is saved, the options are written, controllers are disposed and the GL view is
	 * detached, and myApp is disposed last.
	 */
	@Override
	public void onDestroy() {
        myIsDestroyRequested=true;
        if (DEBUG_LIFECYCLE){
            D.p("MainActivity.onDestroy()");
        }
        // Both removals are guarded because myApp is null when the launch never finished.
        if (myIsLaunched) myApp.onAfterLaunchWaitScreenShown.remove(onAfterLaunchWaitScreenShown);
		if (myIsLaunched) myApp.onAfterStart.remove(onAfterAppStart);
		WeatherManager.geti().getCache().onOutOfMemoryError.remove(onWeatherCacheOutOfMemory);
        if (HostModel.isFree()) {
            com.b.a.b_2.c(getActivity());
        }

        // No view or app was created, so only the base class cleanup is needed.
        if (!myIsLaunched){
            super.onDestroy();
            return;
            // No view has been created.
        }
        // Clears the handler so a later connection error no longer reaches this destroyed
        // fragment.
        GoogleGeoLocationMonitor geoMonitor = (GoogleGeoLocationMonitor)Host.geti().getModel().getLocationManager().getGeoLocationMonitor();
        if (geoMonitor != null) {
            geoMonitor.setConnectionErrorHandler(null);
        }

        Options.getRead().onChange.remove(onOptionsChange);

        // Deletes cached picture files that no location still uses, before the options are written
        // below.
        purgePictureLandscapes();
        // The next onCreateView compares against this timestamp to decide whether to reset to the
        // home location after two minutes.
        OptionsGeneral.setAppDestroyTimestamp(new Date());
        Options.getWrite().apply();
        // The guide controller exists only if afterAppStart ran, so it may still be null.
        if (myGuideController!=null){
            myGuideController.dispose();
            myGuideController = null;
        }
        myHideSystemUiTimer.onTick.remove(onSystemUiAutoHideTick);
        myHideSystemUiTimer = null;
        myOverflowMenuController.dispose();
        myOverflowMenuController = null;
        myShareController.dispose();
        myShareController = null;
        myFiveStarDialogController.dispose();
        myFiveStarDialogController = null;

        if (myFpsViewController !=null){
            myFpsViewController.dispose();
            myFpsViewController = null;
        }

        // The touch listener was added in afterAppStart. The view is then removed from
        // main_content before myApp is disposed.
        AppGLSurfaceView glView = myApp.getView().glView;
        glView.onTouch.remove(onViewTouch);
        ((RelativeLayout)myView.findViewById(R.id.main_content)).removeView(glView);
        // Removes the listeners that glAfterAppStart added, reading the model here on the main
        // thread.
        if (myIsStartedInGlThread){
            Location location = myApp.getModel().getLocation();
            myLastLocationInfo = location.getInfo();
            location.onChange.remove(onLocationChange);
            myApp.getView().screen.getHeaderController().getLocationButtonController().onAction.remove(onLocationButtonAction);
        }
        ((MainActivity)myApp.getFragment().getActivity()).onConfigurationChanged.remove(onConfigurationChanged);

        // Disposing the app last lets the steps above still reach its model and view.
        myApp.dispose();
        myApp = null;

		super.onDestroy();
	}
	
	/**
	 * Does nothing unless launched. Otherwise it starts the app, registers myBatchListener in the
	 * free edition, connects the index client, refreshes the index action and listens for location
	 * manager changes. onStop undoes these steps.
	 */
	@Override
	public void onStart(){
		super.onStart();
        if (DEBUG_LIFECYCLE){
            D.p("MainActivity.onStart()");
        }
        if (!myIsLaunched) return;
        myApp.onStart();

		// Free edition only. The same listener is passed to both b_2.a_2.a overloads through its e
		// and f casts.
		if (HostModel.isFree()) {
            com.b.a.b_2.a_2.a((f)myBatchListener);
            com.b.a.b_2.a_2.a((e)myBatchListener);
			com.b.a.b_2.a(getActivity());
		}
        // connect is asynchronous. The start call in updateAppIndexPage is made right after it,
        // with no wait for the connection.
        myGoogleApiClient.connect();
        updateAppIndexPage();

        // Each change to the location manager refreshes the indexed location page.
        Host.geti().getModel().getLocationManager().onChange.add(onLocationManagerChange);
	}
	
	/**
	 * Undoes onStart when launched. The current index action is ended before the client
	 * disconnects, because ending it uses the client.
	 */
	@Override
	public void onStop(){
        if (DEBUG_LIFECYCLE){
            D.p("MainActivity.onStop()");
        }
        if (!myIsLaunched) {
            super.onStop();
            return;
        }
        myApp.onStop();
		if (HostModel.isFree()) {
			com.b.a.b_2.b(getActivity());
		}

        Host.geti().getModel().getLocationManager().onChange.remove(onLocationManagerChange);
        // endCurrentAppIndexAction would report a null action through D.severeStackTrace, so it is
        // only called when one exists.
        if (myAppIndexAction !=null){
            endCurrentAppIndexAction();
        }
        myGoogleApiClient.disconnect();
		super.onStop();
	}
	
	/**
	 * Pauses the app and clears the asked request. A ringing alarm is snoozed. The reset timers
	 * start only when the pause is not caused by a child activity this fragment opened.
	 */
	@Override
	public void onPause(){
        if (DEBUG_LIFECYCLE){
            D.p("MainActivity.onPause()");
        }
		super.onPause();
        if (!myIsLaunched) {
            return;
        }
        // After onDestroy has begun, the app state is no longer touched.
        if (myIsDestroyRequested){
            return;
        }
        // Options results that arrive from now until onPostResume are kept for later.
        myIsActivityStateOk = false;

        Tracking.stopUsage(getActivity());

        // This runs before myIsPaused is set, so the volume set here is the one for the state
        // before the pause.
        updateSound();
        myIsPaused = true;
        myApp.onPause();
        // While the app is still preloading, the asked request, the alarm and the reset timers are
        // left alone.
        if (myApp.isPreloading()) {
            return;
        }
        // Clears the asked values so a later processAskedRequest uses only what a new intent sets.
        myAskedLocationId = null;
        myAskedDate = null;
        myAskedTime = null;

        // A ringing alarm is snoozed on pause. Its prompt is then cancelled on the GL thread,
        // where the prompt controller lives.
        if (myAlarmInstance != null) {
            releaseAlarmWakeLock();

            snoozeAlarm();

            // The destroy check inside guards against onDestroy running before this runnable does.
            myApp.glThreadController.queueEvent(new Runnable() {

                @Override
                public void run() {
                    if (myIsDestroyRequested) {
                        return;
                    }
                    AlarmPromptController alarmPromptController =
                            myApp.getView().screen.getAlarmPromptController();

                    if (alarmPromptController.isRunning()) {
                        alarmPromptController.cancel();
                    }
                }
            });
        }

        // onBeforeNativeUiOpen counts each child activity opened, and each pause uses up one
        // count. For example, opening options makes the count 1, and that pause brings it back to
        // 0 without timers. A later press of the home button with count 0 starts them.
        if (myChildActivityCount == 0) {
            onApplicationPause();
        } else {
            myChildActivityCount--;
        }

		// Flushes the platform HTTP response cache, if one is installed, on every pause.
		flushHttpCache();
	}
    
    /**
     * Starts the app's timers that later bring the time back to live and the location back to
     * home.
     */
    private void onApplicationPause() {
        if (DEBUG_LIFECYCLE){
            D.p("onApplicationPause()");
        }
        myApp.startResetToLiveTimer();
        myApp.startResetToHomeTimer();
    }
    
	/**
	 * Resumes only after a matching pause. It restores the app and the sound, runs an asked
	 * request once started, runs a share deferred by shareWithPermission, and reapplies immersive
	 * mode.
	 */
	@Override
	public void onResume(){
        if (DEBUG_LIFECYCLE){
            D.p("MainActivity.onResume()");
        }
		super.onResume();
        if (!myIsLaunched) {
            return;
        }
        if (myIsDestroyRequested){
            return;
        }
        Tracking.startUsage(getActivity());

        // Crash reporting registers only in release builds.
        if (Version.RELEASE) hockeyCheckForCrashes();
		if (myIsPaused) {
			myIsPaused = false;
            myApp.onResume();
			updateSound();
            if (myAppStarted) {
                // Before app start, afterAppStart processes the asked request instead.
                processAskedRequest();
            }
			// Sharing asked for while paused is carried out now, through the share controller
			// directly.
			if (myIsSharePending) {
				myIsSharePending = false;
				getShareController().share();
			}
            updateImmersiveMode();
		}
	}
	
	/**
	 * Stores the window focus and refreshes the volume once launched.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        if (DEBUG_LIFECYCLE){
            D.p("onWindowFocusChanged(), hasFocus="+hasFocus);
        }
        myWindowHasFocus = hasFocus;
        if (!myIsLaunched) return;
        updateSound();
	}

    /**
     * True once the app has reported its start. It decides whether intents, photo loads and asked
     * requests act now or are deferred.
     */
    private boolean myAppStarted = false;
    private MyBatchListener myBatchListener = new MyBatchListener();
	/**
	 * Non-null while an alarm is being handled. snoozeAlarm and dismissAlarm clear it, and onPause
	 * snoozes when it is set.
	 */
	private AlarmInstance myAlarmInstance;
	/**
	 * Non-null only while the built-in alarm program is playing. stopAlarmSound then stops it in
	 * place of AlarmSoundPlayer.
	 */
	private AlarmProgram myAlarmProgram;
	/**
	 * Created once and reused across alarms until released while held.
	 */
	private PowerManager.WakeLock myAlarmWakeLock;
	private boolean myWindowHasFocus = false;

    /**
     * A single slot run once by afterAppStart and then cleared. It is not run when a parked alarm
     * intent takes its place.
     */
    private Runnable myTaskWaitingForAppStart;
	
	/**
	 * On an out-of-memory error in the weather cache, storage permission is asked for so the cache
	 * file can be copied and mailed. A denial shows a toast instead.
	 */
	private EventListener onWeatherCacheOutOfMemory = new EventListener() {
		
		@Override
		public void onEvent(Event event) {
            requestExternalStoragePermission(new PermissionCallback() {
                @Override
                public void onResult(boolean flag) {
                    if (flag) {
                        sendWeatherCache();
                    } else {
                        Toast.makeText(getActivity(), "Please give the permission to help us find the problem.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
		}
	};

    /**
     * When the timer fires, the immersive flags are applied again, which hides bars that a touch
     * may have shown.
     */
    private EventListener onSystemUiAutoHideTick = new EventListener() {

        @Override
        public void onEvent(Event event) {
            updateImmersiveMode();
        }
    };

    /**
     * reset followed by start makes the five-second count begin again from this touch.
     */
    private EventListener onViewTouch = new EventListener() {

        @Override
        public void onEvent(Event event) {

            myHideSystemUiTimer.reset();
            myHideSystemUiTimer.start();
        }
    };

    /**
     * Runs at create time and again on every options change.
     */
    private void reflectOptions() {
        updateSound();
        updateImmersiveMode();
    }

    /**
     * Turns the screen on and shows the activity over the lock screen through window flags, then
     * holds a full wake lock. The lock is created once and acquired only when not already held, so
     * repeated alarm intents do not stack acquires.
     */
    @SuppressWarnings("deprecation")
    private void acquireAlarmWakeLock() {
        D.p("acquireAlarmWakeLock()");
        // The window flags let the alarm screen appear over the keyguard.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        final PowerManager pm = (PowerManager) getActivity().getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // The tag is the activity's simple class name.
        if (myAlarmWakeLock == null) {
            D.p("acquireWakeLock(): creating wake lock ...");
            myAlarmWakeLock = pm.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP, getActivity().getClass().getSimpleName());
        }
        if (!myAlarmWakeLock.isHeld()) {
            myAlarmWakeLock.acquire();
        }
    }

    /**
     * Clears the same window flags that acquireAlarmWakeLock set. A held lock is released and
     * dropped, so the next alarm creates a fresh one.
     */
    @SuppressWarnings("deprecation")
    private void releaseAlarmWakeLock() {
        D.p("releaseAlarmWakeLock()");
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // A lock that is not held is kept and reused by the next acquire.
        if ((myAlarmWakeLock != null) && (myAlarmWakeLock.isHeld())) {
            myAlarmWakeLock.release();
            myAlarmWakeLock = null;
        }
    }

    /**
     * Applies the asked location, date or time once. It returns unless handleIntent set
     * myIsAskPending and clears that flag before queueing, so two calls in a row apply the request
     * only once.
     */
    private void processAskedRequest() {
        if (!myIsAskPending) {
            return;
        }
        myIsAskPending = false;

        // Copied into finals because onPause can null the fields before the GL thread runs this
        // runnable.
        final String askedLocationId = myAskedLocationId;
        final Date askedDate = myAskedDate;
        final Date askedTime = myAskedTime;
        myApp.glThreadController.queueEvent(new Runnable() {

            @Override
            public void run() {
                // The app may have been destroyed between queueing this and running it.
                if (myIsDestroyRequested) {
                    return;
                }
                Moment moment = myApp.getModel().getMomentModel().moment;
                // The asked date and time are local to the asked location, which may be shown
                // only after the switch below.
                LocationInfo askedInfo = askedLocationId == null ? null : LocationInfoCollection.geti().get(Host.geti().getModel().getLocationManager().resolveId(askedLocationId));
                if (askedInfo != null) moment.setTimeZone(askedInfo.getTimeZone());
                // Only one of the three applies: a date first, else a time, else live. For
                // example, an intent carrying both a date and a time applies just the date.
                if (askedDate != null) {
                    moment.setLocalDay(askedDate);
                } else  if (askedTime != null) {
                    moment.setLocalTime(askedTime);
                } else {
                    moment.goLive();
                }
                // The moment changes take effect only once apply is called.
                moment.apply();
                // Skips the switch when the asked location resolves to the one already shown. The
                // selection is not reapplied.
                if (askedLocationId != null) {
                    if (!RsUtil.equal(myApp.getModel().getLocation().getResolvedId(), askedLocationId)) {
                        myApp.atomicSelectLocation(askedLocationId, false);
                    }
                }
            }
        });
    }

	/**
	 * Before the app starts on the main thread, the result is stored for afterAppStart. A later
	 * result before start overwrites it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (myIsStartedInMainThread){
            handleActivityResult(requestCode, resultCode, data, true);
        } else {
            // Only one result can wait. The overwrite is reported through D.severe.
            if (myPendingActivityResult!=null){
                D.severe("onActivityResult(), myPendingActivityResult is not null, overwritten");
            }
            myPendingActivityResult = new ActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Marks the activity as resumed and runs an options result held since onPause. It then shows
     * any connection error dialog that was held back while paused.
     */
    @Override
    public void onPostResume() {
        myIsActivityStateOk = true;
        if (myPendingOptionsResultCode!=-1){
            processOptionsResult(myPendingOptionsResultCode);
            myPendingOptionsResultCode = -1;
        }
        // Shows a stored Play services error, if any, now that the activity is in the foreground.
        connectionErrorHandler.showPendingConnectionErrorFragment();
    }

    /**
     * An empty grantResults ends the method, so the stored callbacks are left in place.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case PRC_ATOMIC_LOCATION_PERMISSION: {
                // The callback is cleared before it runs, so it can start a new location request
                // itself.
                PermissionCallback callback = myLocationPermissionCallback;
                if (callback != null) {
                    myLocationPermissionCallback = null;
                    callback.onResult(grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                break;
            }
            case PRC_ATOMIC_EXTERNAL_STORAGE_PERMISSION: {
                // Before app start the raw grant result is kept in myPendingStorageResult, and
                // afterAppStart turns it into a boolean.
                int result = grantResults[0];
                if (myIsStartedInMainThread) {
                    onAtomicStoragePermission(result == PackageManager.PERMISSION_GRANTED);
                    break;
                }
                // the storage callback runs after the app start
                myPendingStorageResult = result;
                break;
            }
            // Calls restorePrivileges again, which checks the permission itself and starts the
            // controller only if it is granted.
            case PRC_GET_ACCOUNTS:
                restorePrivileges();
                break;
        }
    }

    /**
     * With D.SCREEN_SHOOTING or D.VIDEO_CAPTURE set, each back press queues the next shot or
     * script on the GL thread and returns true. Otherwise it returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (D.SCREEN_SHOOTING) {
            myApp.glThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    myApp.requestScreenshotController().takeNextStoreShot();
                }
            });
            return true;
        }
        if (D.VIDEO_CAPTURE) {
            myApp.glThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    myApp.requestVideoCaptureController().startNextScript();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Only one request runs at a time. A second call while one is pending is answered false at
     * once. If the permission is already granted, the callback gets true without a prompt.
     */
    @TargetApi(23)
    public void atomicRequestLocationPermission(PermissionCallback callback) {
        // A pending callback means a prompt is still open. The new caller gets false and the first
        // request stays in place.
        if (myLocationPermissionCallback != null) {
            D.severeStackTrace("atomicRequestLocationPermission() is already running, skipped");
            callback.onResult(false);
        } else if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(true);
        } else {
            // onRequestPermissionsResult hands the result to this callback under
            // PRC_ATOMIC_LOCATION_PERMISSION.
            myLocationPermissionCallback = callback;
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PRC_ATOMIC_LOCATION_PERMISSION);
        }
    }

    /**
     * Runs the options result now if the activity is resumed. Otherwise onPostResume runs it.
     */
    private void onOptionsFinish(int resultCode, Intent data) {
        if (!myIsActivityStateOk){
            myPendingOptionsResultCode = resultCode;
        } else {
            processOptionsResult(resultCode);
        }
    }

    /**
     * Maps the settings activity's result code to an action. Unknown codes, including a plain
     * cancel, do nothing.
     */
    private void processOptionsResult(int resultCode) {
        if (resultCode == SettingsActivity.RESULT_UNLIMITED) {
            myApp.openYoWindowUnlimitedStorePage();
        } else if (resultCode == SettingsActivity.RESULT_REDEEM) {
            redeemCode();
        } else if (resultCode == SettingsActivity.RESULT_RESTORE) {
            restorePrivileges();
        } else if (resultCode == SettingsActivity.RESULT_REPORT){
            sendReport();
        } else if (resultCode == SettingsActivity.RESULT_DAYDREAM) {
            // The daydream picker opens only if some activity handles the dream settings intent.
            Intent intent = new Intent(Settings.ACTION_DREAM_SETTINGS);
            if (RsAndroidUtil.isCallable(getActivity(), intent)) {
                openDaydreamPicker();
            }
        }
    }

    /**
     * Hands control back to the app after a child activity has closed.
     */
    private void afterNativeUi() {
        onAfterNativeUiClosed();
    }

    /**
     * Uses reflection to flush android.net.http.HttpResponseCache only if one is installed. Any
     * exception, such as a missing class or no cache, is swallowed.
     */
    private void flushHttpCache() {
        try {
            // getInstalled is static, so it is invoked with a null receiver.
            Object httpResponseCache = Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("getInstalled").invoke(null);
            if (httpResponseCache != null) {
                Class.forName("android.net.http.HttpResponseCache")
                        .getMethod("flush").invoke(httpResponseCache);
            }
        } catch (Exception httpResponseCacheNotAvailable) {
        }

    }
	
	/**
	 * Ignores a cancelled or empty result. Otherwise it saves the sky eraser's parameters for next
	 * time and, if the landscape changed, selects it for the current location on the GL thread.
	 */
	private void onSkyEraserFinish(int resultCode, Intent data) {
		if (data == null) return;
		if (resultCode != Activity.RESULT_OK) return;
		// The returned bundle replaces the parameters that onPhotoDataLoaded passes on the next
		// launch.
		if (data.hasExtra("extra_params")){
		    Bundle bundle = data.getBundleExtra("extra_params");
			OptionsSkyEraser optionsSkyEraser = new OptionsSkyEraser();
			optionsSkyEraser.saveParams(bundle);
		}
        String url = data.getDataString();
        D.p("onSkyEraserFinish(), url="+url);
        // The result's data URL names the landscape. It is selected only when
        // param_landscape_updated is true.
        if (data.getBooleanExtra("param_landscape_updated", false)) {
            myApp.glThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    myApp.atomicSelectLandscapeToCurrentLocation(url, true, true);
                }
            });
		}
	}
	
	/**
	 * Applies the location properties result. A deleted location is removed; an edited geo
	 * location copies its info back under the manager's lock. The manager is then applied and the
	 * location and landscape resolved again on the GL thread.
	 */
	private void onLocationPropertiesFinish(Intent data) {
		if (data==null) return;
		LocationManager man = Host.geti().getModel().getLocationManager();
		String id = data.getStringExtra("id");
		boolean isDeleted = data.getBooleanExtra("isDeleted", false);
		if (isDeleted) {
			man.remove(id);
			// The location shown was deleted, so home is shown instead.
			if (id.equals(man.getSelectedId())) man.setSelectedId(Location.ID_HOME);
		}
		else {
			boolean isGeo = data.getBooleanExtra("isGeoLocation", false);
			// The geo info is read under the manager's lock, the same lock used wherever it is
			// read or written in this class.
			if (isGeo) {
				GeoLocationInfo srcGeoInfo = (GeoLocationInfo)data.getSerializableExtra("geoLocationInfo");
                synchronized(man){
                    man.getGeoLocationInfo().read(srcGeoInfo);
                }
			}
			man.invalidate();
		}
		// After a deletion, a change or a geo info update, the manager and the options are
		// reapplied, then the location is resolved on the GL thread.
		man.apply();
		Options.getWrite().invalidate();
		myApp.glThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				myApp.atomicResolveSelectedLocationAndLandscape(true);
			}
		});
	}
	
	/**
	 * Ignores an empty result. An edit request opens the sky eraser on the current landscape; any
	 * other result selects the returned landscape id.
	 */
	private void onLandscapeOrganizerFinish(int resultCode, Intent data) {
		if (data == null) return;
		// RESULT_CODE_EDIT_CURRENT skips selectedId and opens the editor instead.
		if (resultCode == LandscapeOrganizerActivity.RESULT_CODE_EDIT_CURRENT){
			onEditCurrentLandscape();
		}
		else {
			String selectedId = data.getStringExtra("selectedId");
			selectLandscape(selectedId);
		}
	}
	
	/**
	 * True when the landscape directory URL ends in yla. For example, a URL ending in .yla
	 * matches, and an empty or null URL gives false.
	 */
	private boolean isYla(LandscapeInfo itemInfo) {
		String url = itemInfo.getDirUrl();
		if (TextUtils.isEmpty(url)) return false;
		// The check has no dot, so any URL ending in those three letters counts.
		return url.endsWith("yla");
	}
	
	/**
	 * Reads the current landscape on the GL thread, builds the sky eraser intent there, and starts
	 * it on the UI thread.
	 */
	private void onEditCurrentLandscape(){
		getCurrentLandscapeInfo(new GetCurrentLandscapeCallback() {

			@Override
			public void onLandscapeAcquired(Landscape landscape) {
				LandscapeInfo info = landscape.info;
				String landscapeId = info.getDirUrl();
				// The directory URL is prefixed with the app's URL scheme before the editor
				// receives it.
				final Intent intent = SkyEraserActivity.getOpenLandscapeIntent(getActivity(), "yowindow://" + landscapeId);
                // Activities must be started from the main thread, but this callback runs on the
                // GL thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBeforeNativeUiOpen();
                        startActivityForResult(intent, RC_SKY_ERASER);
                    }
                });
			}
		});
	}

	
	/**
	 * The callback runs on the GL thread, so callers must hop back to the UI thread themselves
	 * before starting activities.
	 */
	private void getCurrentLandscapeInfo(GetCurrentLandscapeCallback callback) {
		GetCurrentLandscapeTask task = new GetCurrentLandscapeTask(callback);
		myApp.glThreadController.queueEvent(task);
	}


    /**
     * Queues the selection of the given landscape for the current location on the GL thread.
     */
    private void selectLandscape(final String landscapeId) {
		myApp.glThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
                // The phone flag from the device profile is passed as the sky eraser argument.
                boolean isSkyEraserCall = DeviceProfile.isPhone;
				myApp.atomicSelectLandscapeToCurrentLocation(landscapeId, isSkyEraserCall);
			}
		});
	}


    /**
     * Runs on each options change and reapplies the sound and immersive settings.
     */
    private EventListener onOptionsChange = new EventListener() {

        @Override
        public void onEvent(Event event) {
            reflectOptions();
        }
    };

	
    @Override
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public App getApp() {
        return myApp;
    }

    /**
     * Not counted through onBeforeNativeUiOpen, so the pause it causes counts as the app going to
     * the background.
     */
    public void openAlarmClockActivity() {
        Intent intent = new Intent(getActivity(), AlarmListActivity.class);
        intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public AppModel getModel() {
        return getApp().getModel();
    }


    /**
     * Hockey app update
     */
    private void hockeyCheckForUpdates() {
        UpdateManager.register(getActivity(), HostModel.getHockeyAppId());
    }

    /**
     * Registers crash reporting with the app id from HostModel.
     */
    private void hockeyCheckForCrashes() {
        CrashManager.register(getActivity(), HostModel.getHockeyAppId());
    }
	
	/**
	 * Shows the exception message with a note that the system may be modified. OK closes the
	 * activity.
	 */
	private void openPoorAndroidDialog(Exception e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(e.getMessage() + "\nProbably your Android software was modified");
		builder.setTitle("YoWindow cannot be launched");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

    /**
     * Opens the system dream settings.
     */
    @TargetApi(18)
    private void openDaydreamPicker() {
        Intent intent = new Intent(Settings.ACTION_DREAM_SETTINGS);
        boolean callable = RsAndroidUtil.isCallable(getActivity(), intent);
        startActivity(intent);
    }

    /**
     * The number of child activities opened through onBeforeNativeUiOpen whose pause has not yet
     * been counted.
     */
    private int myChildActivityCount = 0;

    /**
     * Every child activity started for a result calls this first, so that onPause can tell its
     * pause apart from the app going to the background.
     */
    public void onBeforeNativeUiOpen() {
        myChildActivityCount++;
        myApp.beforeNativeUiOpen();
    }
	
	/**
	 * A missing GL controller throws here, instead of being skipped as in handleActivityResult.
	 */
	public void onAfterNativeUiClosed() {
        if (myApp.glThreadController==null){
            throw new RuntimeException("glThreadController is null");
        }
		myApp.afterNativeUiClosed();
	}

    public boolean isLaunched() {
        return myIsLaunched;
    }

    public LocationInfo getLastLocationInfo() {
        return myLastLocationInfo;
    }

    /**
     * Handles a notification intent. It sends the id to analytics and, if the notification needs a
     * newer app version, shows an update alert. Otherwise it offers the landscape named in the
     * extras, if there is one.
     */
    private void processFirebaseNotification(Intent intent) {
        String message = intent.getStringExtra("title");
        String content = intent.getStringExtra("message");
        String idString = intent.getStringExtra("id");


        Tracker tracker = Host.geti().getTracker();
        HitBuilders.EventBuilder event = new HitBuilders.EventBuilder().setCategory("notifications").setAction("id=" + idString);
        tracker.send(event.build());

        // A missing or non-numeric versionCode makes Integer.parseInt throw, which leaves -1 and
        // skips the version check.
        int versionCode = -1;
        try {
            versionCode = Integer.parseInt(intent.getStringExtra("versionCode"));
        }
        catch(NumberFormatException e){
            D.severe(e);
        }
        boolean update = false;
        // For example, a notification versionCode of 120 with 115 installed shows the update
        // alert. 120 installed skips it.
        if (versionCode!=-1){
            try {
                int versionCodeCurrent = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                if (versionCodeCurrent<versionCode){
                    update = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                D.severe(e);
            }
        }
        // The update alert replaces the landscape offer. The two never show together.
        if (update){
            openUpdateAppAlert(message);
        } else {
            String landscape = intent.getStringExtra("landscape");
            if (landscape != null) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("notifications").setAction("openLandscapeOffer, landscape=" + landscape).build());
                // The id held in AMERICANA_ALERT_INFO gets the rich dialog with a screenshot; any
                // other landscape gets a plain offer.
                if (RsUtil.equal(landscape, "com.yowindow.americana")) {
                    alertNewLandscape(MobileFragment.AMERICANA_ALERT_INFO, null);
                } else {
                    openLandscapeOffer(message, content, landscape);
                }
            }
        }
    }

    /**
     * Records the offer in analytics, then opens the rich dialog with the info's landscape id and
     * screenshot. onCancel runs when that dialog is dismissed.
     */
    public void alertNewLandscape(NewLandscapeAlertInfo newLandscapeAlertInfo, Runnable onCancel) {
        Host.geti().getTracker().send(new HitBuilders.EventBuilder().setCategory("offers").setAction("new landscape id=" + newLandscapeAlertInfo.landscapeId).build());
        String title = RsLocale.get("New landscape") + " - " + RsLocale.get("Americana");
        openRichLandscapeOffer(title, newLandscapeAlertInfo.landscapeId, newLandscapeAlertInfo.screenshotDrawable, onCancel);
    }

    /**
     * Builds a dialog whose Open button and screenshot both select the landscape on the GL thread.
     * The dismiss listener runs onCancel on any dismiss, including after Open or a tap on the
     * image.
     */
    private Dialog openRichLandscapeOffer(String title, final String landscapeId, int drawable, final Runnable onCancel) {
        Builder builder = null;
        // getActivity returns null once the fragment is detached, so the NullPointerException is
        // rethrown with the destroy flag attached.
        try {
            builder = new Builder(getActivity());
        } catch(NullPointerException e){
            throw new RuntimeException("openRichLandscapeOffer(), myIsDestroyRequested="+myIsDestroyRequested+", caused by...\n"+RsUtil.formatStackTrace(e));
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_landscape_dialog_layout, null);
        builder.setView(view).setTitle(title).setCancelable(true)
                .setPositiveButton(RsLocale.get("Open"), new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myApp.glThreadController.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                myApp.atomicSelectLandscapeToCurrentLocation(landscapeId, false);
                            }
                        });
                    }
                });
        // The dialog is created before the image listener is set, because that listener dismisses
        // it.
        final Dialog dialog = builder.create();
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        Drawable drawable1 = ResourcesCompat.getDrawable(getResources(), drawable, null);
        imageView.setImageDrawable(drawable1);
        // A tap on the screenshot selects the landscape and closes the dialog, just like Open.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myApp.glThreadController.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        myApp.atomicSelectLandscapeToCurrentLocation(landscapeId, false);
                    }
                });
                dialog.dismiss();
            }
        });
        // onCancel may be null, for example when processFirebaseNotification opens the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * A plain title and message dialog. Open selects the landscape on the GL thread.
     */
    private void openLandscapeOffer(String title, String message, final String landscapeId) {
        Builder builder = new Builder(getActivity());
        builder.setTitle(title).setMessage(message).setCancelable(true).setIcon(R.drawable.ic_launcher)
                .setPositiveButton(RsLocale.get("Open"), new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                myApp.glThreadController.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        myApp.atomicSelectLandscapeToCurrentLocation(landscapeId, false);
                    }
                });
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Update opens the store page through openStoreRatePage.
     */
    private void openUpdateAppAlert(String title) {
        String message = RsLocale.get("You need to update YoWindow");
        Builder builder = new Builder(getActivity());
        builder.setMessage(message).setCancelable(true).setIcon(R.drawable.ic_launcher).setTitle(title)
                .setPositiveButton(RsLocale.get("Update"), new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStoreRatePage();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Loads the alarm instance named by the _id extra. It starts the sound on the UI thread and
     * the prompt on the GL thread. Without an id, or if the instance is not found, the wake lock
     * is released and nothing rings.
     */
    private void handleAlarmIntentAfterAppStart(Intent intent) {
        if (!intent.hasExtra("_id")) {
            D.p("handleAlarmIntent(), alarm intent has NO alarm instance id!!!");
            releaseAlarmWakeLock();
            return;
        }
        // The hasExtra check above rules out the -1 default.
        long alarmInstanceId = intent.getLongExtra("_id", -1);
        myAlarmInstance = AlarmInstance.get(getActivity().getContentResolver(), alarmInstanceId);
        D.p("handleAlarmIntent(), alarmInstance=" + myAlarmInstance);
        if (myAlarmInstance != null) {
            // Sound starts on the UI thread because this method is also reached from handleIntent.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    startAlarmSound(myAlarmInstance);
                }
            });
            // The prompt's result arrives through onAlarmPromptFinish.
            myApp.glThreadController.queueEvent(new Runnable() {

                @Override
                public void run() {
                    if (myIsDestroyRequested) {
                        return;
                    }
                    AlarmPromptController alarmPromptController =
                            myApp.getView().screen.getAlarmPromptController();
                    alarmPromptController.onFinish.add(onAlarmPromptFinish);
                    alarmPromptController.start();
                }
            });
        } else {
            releaseAlarmWakeLock();
        }
    }

    /**
     * One-shot handler for the prompt's finish event. It removes itself, then acts on the result
     * on the UI thread.
     */
    private EventListener onAlarmPromptFinish = new EventListener() {

        @Override
        public void onEvent(Event event) {
            final AlarmPromptController alarmPromptController =
                    myApp.getView().screen.getAlarmPromptController();
            // Removed at once so that a later alarm's prompt does not call this listener twice.
            alarmPromptController.onFinish.remove(onAlarmPromptFinish);

            final int result = alarmPromptController.result;

            // The result is read before the hop, because the controller may be reused by then.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (myIsDestroyRequested) {
                        return;
                    }
                    // 1 - snooze, 2 - dismiss
                    if (result == 1) {
                        snoozeAlarm();

                        getActivity().finish();

                    } else if (result == 2) {
                        dismissAlarm();
                    }
                }
            });
        }
    };

    /**
     * Releases the wake lock, stops the sound and broadcasts a dismiss state change for the
     * current instance. The instance is put into the intent before the field is cleared.
     */
    private void dismissAlarm() {
        releaseAlarmWakeLock();

        stopAlarmSound();

        Intent dismissAlarmIntent = AlarmStateManager.createStateChangeIntent(getActivity().getApplicationContext(), "DISMISS_TAG", myAlarmInstance, 7);
        myAlarmInstance = null;
        getActivity().sendBroadcast(dismissAlarmIntent);
    }

    /**
     * Does the same as dismissAlarm but broadcasts a snooze. onPause and the prompt's snooze
     * result both call it.
     */
    private void snoozeAlarm() {
        releaseAlarmWakeLock();

        stopAlarmSound();

        Intent snoozeAlarmIntent = AlarmStateManager.createStateChangeIntent(getActivity().getApplicationContext(), "SNOOZE_TAG", myAlarmInstance, 4);
        myAlarmInstance = null;
        getActivity().sendBroadcast(snoozeAlarmIntent);
    }

    /**
     * Sends a ring event, then plays either the built-in alarm program or the instance's ringtone,
     * with the call state passed along. myIsAlarmRinging lets stopAlarmSound know that something
     * is playing.
     */
    private void startAlarmSound(AlarmInstance alarmInstance) {
        Host.geti().getTracker().send(new HitBuilders.EventBuilder().setCategory("alarmClock").setAction("ring").build());

        // Any call state other than idle counts as being in a call.
        boolean inTelephoneCall = AlarmService.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        // The stub ringtone URL picks the built-in program. An earlier program still playing is
        // stopped before it is replaced.
        if (RingtonePickerActivity.YO_WINDOW_STUB_URL.equals(alarmInstance.ringtone)) {
            if (myAlarmProgram != null) {
                myAlarmProgram.stop();
            }
            myAlarmProgram = new VillageAlarmProgram(myApp.getSoundManager());
            myAlarmProgram.inTelephoneCall = inTelephoneCall;
            myAlarmProgram.vibrate = alarmInstance.vibrate;
            myAlarmProgram.start();
        } else {
            AlarmSoundPlayer.start(getActivity().getApplicationContext(), alarmInstance, inTelephoneCall);
        }
        myIsAlarmRinging = true;
    }

    /**
     * Returns at once when nothing is ringing, so a second call does nothing.
     */
    private void stopAlarmSound() {
        if (!myIsAlarmRinging) {
            return;
        }
        myIsAlarmRinging = false;
        if (myAlarmProgram != null) {
            myAlarmProgram.stop();
            myAlarmProgram = null;
        } else {
            AlarmSoundPlayer.stop(getActivity().getApplicationContext());
        }
    }

    /**
     * Sends an analytics event, counts the child activity and opens settings. The result comes
     * back as RC_OPTIONS.
     */
    public void openOptionsActivity() {
        Host.geti().getTracker().send(new HitBuilders.EventBuilder().setCategory("app").setAction("openOptionsActivity").build());
        onBeforeNativeUiOpen();
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, RC_OPTIONS);
    }

    /**
     * Latitude and longitude are added only when the cached location info gives both as numbers.
     * Otherwise the radar opens without a position.
     */
    public void openRadarActivity(){
        double lat = Double.NaN;
        double lon = Double.NaN;
        onBeforeNativeUiOpen();
        boolean hasLocationInfo = myLastLocationInfo!=null;
        if (hasLocationInfo) {
            EarthPosition ep = myLastLocationInfo.getEarthPosition();
            lat = ep.getLatitude();
            lon = ep.getLongitude();
        }
        Intent intent = new Intent(getActivity(), RadarActivity.class);

        // NaN is the default when there is no info, and it also filters out missing coordinates.
        if (hasLocationInfo && !Double.isNaN(lat) && !Double.isNaN(lon)) {
            intent.putExtra("extra_lat", lat);
            intent.putExtra("extra_long", lon);
        }
        intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, RC_RADAR);
    }


    /**
     * Opens the sky eraser with action_open_any. The result comes back as RC_SKY_ERASER.
     */
    public void openSkyEraser() {
        Intent intent = new Intent(getActivity(), SkyEraserActivity.class);
        intent.setAction("action_open_any");
        onBeforeNativeUiOpen();
        startActivityForResult(intent, RC_SKY_ERASER);
    }

    /**
     * Sends the organizer the server URL, provider ids, geo info, location ids, the selected id,
     * the home id and the geo location state. A null server script URL throws instead of opening.
     */
    public void openLocationOrganizer() {
        String url = YoServer.geti().getServerScriptUrl();
        if (url == null) {
            throw new RuntimeException("openLocationOrganizer(), serverScriptUrl is null");
        }
        Intent intent = new Intent();
        LocationManager man = Host.geti().getModel().getLocationManager();
        intent.putExtra("serverScriptUrl", YoServer.geti().getServerScriptUrl());
        LocationGlobalContext globalLocationContext = createGlobalLocationContext();
        intent.putExtra("globalLocationContext", globalLocationContext);
        // The geo info is put into the intent under the manager's lock.
        synchronized(man){
            GeoLocationInfo geoLocationInfo = man.getGeoLocationInfo();
            intent.putExtra("geoLocationInfo", geoLocationInfo);
        }
        intent.putExtra("selectOnChoice", true);
        intent.putExtra("selectedId", man.getSelectedId());
        // The intent carries the ids under yo.app.ids, but onLocationOrganizerFinish reads them
        // back as ids.
        ArrayList<String> ids = man.getIds();
        intent.putStringArrayListExtra("yo.app.ids", ids);
        String homeId = man.getHomeId();
        if (homeId != null) {
            intent.putExtra("homeId", homeId);
        }
        intent.putExtra("geoLocationEnabled", man.isGeoLocationEnabled());
        String lastGeoLocationId = man.getLastGeoLocationId();
        if (lastGeoLocationId != null) {
            intent.putExtra("geoLocationId", lastGeoLocationId);
        }
        intent.setClass(getActivity(), LocationOrganizerActivity.class);
        onBeforeNativeUiOpen();
        startActivityForResult(intent, RC_LOCATION_ORGANIZER);
    }

    /**
     * Copies the current, forecast and USA forecast provider ids from the weather options.
     */
    private LocationGlobalContext createGlobalLocationContext() {
        LocationGlobalContext globalLocationContext = new LocationGlobalContext();
        globalLocationContext.currentProviderId = OptionsWeather.getCurrentProviderId();
        globalLocationContext.forecastProviderId = OptionsWeather.getForecastProviderId();
        globalLocationContext.usaForecastProviderId = OptionsWeather.getUsaForecastProviderId();
        return globalLocationContext;
    }

    /**
     * Replaces the manager's locations with the returned ids, then fixes the selection, home and
     * geo info. It applies and writes the options and resolves the location again on the GL
     * thread.
     */
    public void onLocationOrganizerFinish(int resultCode, Intent data) {
        if (data == null) return;
        String selectedId = data.getStringExtra("selectedId");
        LocationManager man = Host.geti().getModel().getLocationManager();
        if (selectedId == null) {
            selectedId = man.getSelectedId();
        }
        String homeId = data.getStringExtra("homeId");
        boolean isLocationEnabled = data.getBooleanExtra("geoLocationEnabled", false);
        man.setGeoLocationEnabled(isLocationEnabled);
        ArrayList<String> ids = data.getStringArrayListExtra("ids");
        // With no ids returned, only the geo location switch set above is changed.
        if (ids == null) return;
        // The list is cleared and rebuilt from the returned ids. An id that is not in
        // LocationInfoCollection throws.
        man.clear();
        for (String id : ids) {
            if (LocationInfoCollection.geti().get(id) == null) {
                throw new RuntimeException("LocationInfo not found, id=" + id);
            }
            man.add(id);
        }
        // The selection is kept when it is home or still listed; otherwise the first id is used.
        // For example, if b was selected and the returned ids are a and c, then a is selected. An
        // empty list leaves the selection alone and calls D.severe.
        if ((Location.ID_HOME.equals(selectedId)) || (man.have(selectedId))) {
            man.setSelectedId(selectedId);
        }
        else if (man.getIds().size() != 0) {
            man.setSelectedId(man.getIds().get(0));
        } else {
            D.severe("AppViewController.onLocationOrganizerFinish(), man.ids.size() == 0");
        }
        man.setHomeId(homeId);

        GeoLocationInfo srcGeoInfo = (GeoLocationInfo) data.getSerializableExtra("geoLocationInfo");
        synchronized(man){
            man.getGeoLocationInfo().read(srcGeoInfo);
        }

        // The home id and geo info are set before apply, so a single apply covers every change.
        man.apply();

        Options.getWrite().invalidate();

        updateImmersiveMode();

        myApp.glThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                myApp.atomicResolveSelectedLocationAndLandscape(true);
            }
        });
    }

    /**
     * Opens location search with the query and language. The result comes back as
     * RC_LOCATION_SEARCH. A null location server URL ends the method without opening, although the
     * first-launch event has already been sent.
     */
    public void openLocationSearch(String query, boolean isInitialHomeSearch) {
        if (isInitialHomeSearch) {
            Host.geti().getTracker().send(new HitBuilders.EventBuilder().setCategory("firstLaunch").setAction("searchLocationTap").build());
        }
        Intent intent = new Intent(getActivity(), LocationSearchActivity.class);
        intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_SEARCH);
        intent.putExtra(SearchManager.QUERY, query);
        String serverUrl = YoServer.geti().locationServerUrl;
        // Checked after the intent is built but before the child activity is counted, so an early
        // return leaves myChildActivityCount unchanged.
        if (serverUrl == null) {
            D.severeStackTrace("locationServerUrl is null, skipped");
            return;
        }
        intent.putExtra("extraServerUrl", serverUrl);
        String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
        intent.putExtra("extraLanguage", lang);
        intent.putExtra("initialHomeSearch", isInitialHomeSearch);
        onBeforeNativeUiOpen();
        startActivityForResult(intent, RC_LOCATION_SEARCH);
    }

    /**
     * canDelete is true only for a location that is not a geo location and is either not home or
     * is in the manager's list. For example, home that is not listed gives false, and a listed
     * plain location gives true.
     */
    public void openLocationProperties() {
        LocationManager man = Host.geti().getModel().getLocationManager();
        Location location = myApp.getModel().getLocation();
        String id = location.getResolvedId();
        Intent intent = new Intent(getActivity(), LocationPropertiesActivity.class);
        intent.setFlags(intent.getFlags()|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("id", id);
        boolean isGeoLocation = location.isGeoLocation();
        intent.putExtra("isGeoLocation", isGeoLocation);
        synchronized(man){
            boolean homeLocation = location.isHome();
            // This is worked out under the manager's lock, together with the geo info it puts into
            // the intent.
            boolean canDelete = (!isGeoLocation) && ((!homeLocation) || (man.have(id)));
            intent.putExtra("canDelete", canDelete);
            GeoLocationInfo srcGeoInfo = man.getGeoLocationInfo();
            intent.putExtra("geoLocationInfo", srcGeoInfo);
        }

        intent.putExtra("globalLocationContext", createGlobalLocationContext());

        onBeforeNativeUiOpen();
        startActivityForResult(intent, RC_LOCATION_PROPERTIES);
    }

    /**
     * A result from the first home search makes the found location home and selects home. In every
     * case the location and landscape are resolved again on the GL thread.
     */
    public void onLocationSearchFinish(int resultCode, Intent data) {
        String locationId = null;
        String name = null;
        boolean isInitialHomeSearch = false;
        if (data != null) {
            String locationIdString = "extraLocationId";
            locationId = data.getStringExtra(locationIdString);
            String nameString = "extraName";
            name = data.getStringExtra(nameString);
            String initialHomeSearchString = "initialHomeSearch";
            isInitialHomeSearch = data.getBooleanExtra(initialHomeSearchString, false);
        }
        // Only the initial home search changes the manager. The tracking label is yes or no
        // depending on whether a location came back.
        if (isInitialHomeSearch) {
            Tracker tracker = Host.geti().getTracker();
            HitBuilders.EventBuilder event= new HitBuilders.EventBuilder().setCategory("firstLaunch").setAction("manualLocationSearchResult").setLabel(locationId != null ? "yes" : "no");
            tracker.send(event.build());
            if (locationId != null) {
                LocationManager man = Host.geti().getModel().getLocationManager();
                man.setSelectedId(Location.ID_HOME);
                man.setHomeId(locationId);
                man.apply();

                Options.getWrite().invalidate();
            }
        }

        updateImmersiveMode();

        // This runs even when the search was cancelled, so the shown location is re-resolved.
        myApp.glThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                myApp.atomicResolveSelectedLocationAndLandscape(true);
            }
        });
    }

    /**
     * Adds the favorite ids and the selected id to the intent. Editing is enabled when the current
     * landscape's URL ends in yla. The landscape is read on the GL thread, and the organizer is
     * opened on the UI thread.
     */
    public void openLandscapeOrganizer(final String selectedLandscapeId) {
        final Intent intent = new Intent();
        intent.putStringArrayListExtra("ids", Host.geti().getModel().getFavoriteLandscapes().getIds());
        intent.putExtra("selectedId", selectedLandscapeId);

        // The intent is final so the GL thread callback can finish filling it in.
        getCurrentLandscapeInfo(new GetCurrentLandscapeCallback() {

            @Override
            public void onLandscapeAcquired(Landscape landscape) {
                LandscapeInfo info = landscape.info;
                if (isYla(info)) {
                    intent.putExtra("extra_edit_enabled", true);
                }
                intent.setClass(getActivity(), LandscapeOrganizerActivity.class);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onBeforeNativeUiOpen();
                        startActivityForResult(intent, RC_LANDSCAPE_ORGANIZER);
                    }
                });
            }
        });
    }

    /**
     * Called on the GL thread by GetCurrentLandscapeTask with the stage's current landscape.
     */
    public interface GetCurrentLandscapeCallback{
		public void onLandscapeAcquired(Landscape landscape);
	}

    /**
     * Handles Play services connection errors raised by the geo location monitor.
     */
    private class MyConnectionErrorHandler implements GoogleGeoLocationMonitor.ConnectionErrorHandler {

        @Override
        public void onConnectionError(ConnectionResult result) {
            // Nothing happens when Version.STORE equals the store constant this check excludes.
            if (Version.STORE != HostModel.Store.AMAZON) {
                if (result.hasResolution()) {
                    try {
                        result.startResolutionForResult(MobileFragment.this.getActivity(), RC_CONNECTION_FAILURE_RESOLUTION);
                    } catch (IntentSender.SendIntentException e) {
                        D.severe(e);
                    }
                } else {
                    // An error without a resolution is stored. It shows now unless the fragment is
                    // paused, and otherwise onPostResume shows it.
                    myPendingConnectionErrorCode = result.getErrorCode();
                    if(!myIsPaused){
                        showPendingConnectionErrorFragment();
                    }
                }
            }
        }

        /**
         * Shows the stored error code and clears it. Below API 11 the code is only passed to
         * D.severe and kept, so every later call repeats that.
         */
        public void showPendingConnectionErrorFragment() {
            if(myPendingConnectionErrorCode !=-1){
                if (Build.VERSION.SDK_INT >= 11) {
                    showErrorDialogHoneyComb(myPendingConnectionErrorCode);
                    myPendingConnectionErrorCode = -1;
                }
                else {
                    D.severe("error code=" + myPendingConnectionErrorCode);
                }
            }
        }

        /**
         * A null dialog from GooglePlayServicesUtil means there is nothing to show for the code.
         */
        private void showErrorDialogHoneyComb(int errorCode) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, MobileFragment.this.getActivity(), RC_CONNECTION_FAILURE_RESOLUTION);
            if (dialog == null) {
                return;
            }
            SupportErrorDialogFragment fragment = SupportErrorDialogFragment.newInstance(dialog);
            fragment.show(MobileFragment.this.getMainActivity().getSupportFragmentManager(), "tag");
        }
    }

    /**
     * Runnable queued on the GL thread. It reads the stage's landscape and passes it to the
     * callback, if one was given.
     */
    public class GetCurrentLandscapeTask implements Runnable{
		
		private GetCurrentLandscapeCallback myCallback;
		public GetCurrentLandscapeTask(GetCurrentLandscapeCallback callback) {
			myCallback = callback;
		}

		@Override
		public void run() {
			Landscape landscape = getApp().getView().screen.yostage.getLandscape();
			if (myCallback != null) {
				myCallback.onLandscapeAcquired(landscape);
			}
		}
	}

    /**
     * Listener passed to com.b.a.b_2.a_2.a in onStart for the free edition. When an offer whose
     * feature reference is UNLIMITED comes in, it marks the unlimited purchase and shows a
     * message.
     */
    private class MyBatchListener implements e, f {
        @Override
        public void onRedeemAutomaticOffer(m offer) {
            D.p("onRedeemAutomaticOffer()");
            boolean result = false;
            for(k feature: offer.c()) {
                String featureRef = feature.b();
                D.p("onRedeemAutomaticOffer(), featureRef=" + featureRef + ", value=" + feature.a());
                result = "UNLIMITED".equals(featureRef);
            }
            LicenseManager licenseManager = Host.geti().getModel().getLicenseManager();
            // The message shows only when the unlimited purchase is not yet recorded, so a repeat
            // offer sets nothing and shows nothing.
            if (!licenseManager.isUnlimitedPurchased() && result){
                licenseManager.setUnlimitedPurchased(true);
                String success = (String) offer.b().get("reward_message");
                displayRedeemResult(success);
            }
        }

        /**
         * Shows the offer's reward message followed by the granted line. With no reward message,
         * only the granted line shows. Dismissing the dialog reapplies immersive mode.
         */
        private void displayRedeemResult(String success) {
            Builder builder = new Builder(getActivity());
            String congrats = RsLocale.get("Full Version privilege granted.")+"\n";

            if (success==null){
                success = congrats;
            } else {
                success += "\n" + congrats;
            }
            builder.setMessage(success);
            builder.setTitle("YoWindow");
            AlertDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    updateImmersiveMode();
                }
            });
            dialog.show();
        }

        @Override
        public void onURLWithCodeFound(String code) {
            D.p("onURLWithCodeFound(), code="+code);
        }

        /**
         * Records the purchase when the code unlocks UNLIMITED. The result dialog shows either
         * way.
         */
        @Override
        public void onURLCodeSuccess(String code, m offer) {
            D.p("onURLCodeSuccess(), code="+code+", offer="+offer);
            boolean result = false;
            for(k feature: offer.c()) {
                String featureRef = feature.b();
                D.p("featureRef="+featureRef+", value="+feature.a());
                result = "UNLIMITED".equals(featureRef);
            }
            if (result){
                Host.geti().getModel().getLicenseManager().setUnlimitedPurchased(true);
            }
            MobileFragment.this.displayResult(result);
        }

        /**
         * A failed code shows the "Unexpected code" dialog.
         */
        @Override
        public void onURLCodeFailed(String code, j reason, g error) {
            D.p("onURLCodeUnlockFailed(), code="+code+", reason="+reason);
            MobileFragment.this.displayResult(false);
        }
    }

    /**
     * Set only at the end of a successful onCreateView. Lifecycle methods check it before using
     * myApp.
     */
    private boolean myIsLaunched=false;
    private int myOnCreateCounter;
    private boolean myIsAlarmRinging;
	
	/**
	 * The redeem controller is created on first use and reused after that.
	 */
	public void redeemCode() {
		if (myRedeemController == null) {
			myRedeemController = new RedeemController(this);
		}
		myRedeemController.start();
	}
	
	/**
	 * Starts the restore controller when GET_ACCOUNTS is granted, and it is always treated as
	 * granted below API 23. Otherwise it asks for the permission, and onRequestPermissionsResult
	 * calls back here.
	 */
	@SuppressLint("NewApi")
    public void restorePrivileges(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            if (myRestorePrivilegesController == null) {
                myRestorePrivilegesController = new RestorePrivilegesController(this);
            }
            myRestorePrivilegesController.start();
        } else {
            requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, PRC_GET_ACCOUNTS);
        }
	}

    public OverflowMenuController getOverflowMenuController() {
        return myOverflowMenuController;
    }
	
	public ShareController getShareController() {
		return myShareController;
	}

    public FiveStarDialogController getFiveStarDialogController() {
        return myFiveStarDialogController;
    }

    /**
     * Sets the app sound to the options volume, or to zero while myIsPaused is set.
     */
    public void updateSound() {
        float volume = OptionsSound.getVolume();
        if (myIsPaused) {
            volume = 0;
        }
        myApp.getSoundManager().setVolume(volume);
    }

    /**
     * Must run on the main thread, and throws otherwise. When the resolved selected location
     * changes, it ends the old index action and starts one for the new location, titled with the
     * location's name.
     */
    private void updateAppIndexPage() {
        if (Thread.currentThread()!= RsSystemContext.geti().mainThreadController.getThread()){
            throw new RuntimeException("Not a main thread");
        }
        LocationManager man = Host.geti().getModel().getLocationManager();
        // resolveId turns the selected id, which may be home, into a concrete location id. A null
        // result leaves the index as it was.
        String locationId = man.resolveId(man.getSelectedId());
        if (locationId!=null) {
            LocationInfo info = LocationInfoCollection.geti().get(locationId);
            if (info == null) {
                D.severe("info missing for locationId="+locationId+", skipped");
                return;
            }
            // A new action starts only when the id differs from the last one indexed. For example,
            // moving from location A to location B ends A's action and starts B's.
            if (!RsUtil.equal(myAppIndexPageLocationId, locationId)){
                if (myAppIndexAction != null) {
                    PendingResult<Status> result = AppIndex.AppIndexApi.end(myGoogleApiClient, myAppIndexAction);
                    myAppIndexAction = null;
                }

                myAppIndexPageLocationId = locationId;

                String title = RsLocale.get("Weather")+" "+info.getName();
                // The app URI uses the package name and the same location_id query that
                // handleIntent reads back from incoming web URLs.
                Uri appUri = Uri.parse("android-app://" + myApp.getContext().getPackageName() + "/http/site.example/weather?location_id=" + locationId);
                myAppIndexAction = Action.create("http://schema.org/ViewAction", title, Uri.parse("http://site.example/weather.php?location_id=" + locationId), appUri);

                PendingResult<Status> result = AppIndex.AppIndexApi.start(myGoogleApiClient, myAppIndexAction);
            }
        }
    }

    /**
     * Ends the current action and drops it. With no action it calls D.severeStackTrace and
     * returns.
     */
    private void endCurrentAppIndexAction() {
        if (myAppIndexAction == null) {
            D.severeStackTrace("myAppIndexAction is null");
            return;
        }
        PendingResult<Status> result = AppIndex.AppIndexApi.end(myGoogleApiClient, myAppIndexAction);
        myAppIndexAction = null;
    }

    /**
     * Returns the EXTRA_REFERRER URI if there is one. Otherwise it parses the EXTRA_REFERRER_NAME
     * string, and with neither it returns null.
     */
    private Uri getReferrerCompatible(Intent intent) {
        Uri referrer = intent.getParcelableExtra(Intent.EXTRA_REFERRER);
        if (referrer==null){
            String str = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);
            if (str!=null) {
                referrer = null;
                try {
                    referrer = Uri.parse(str);
                } catch (ParseException e) {
                    // ignore
                }
            }
        }
        return referrer;
    }

    /**
     * While paused, the share waits for onResume. Otherwise storage permission is asked for first.
     */
    public void shareWithPermission() {
        if (myIsPaused) {
            myIsSharePending = true;
        } else {
            requestShare();
        }
    }

    private void requestShare() {
        requestExternalStoragePermission(new PermissionCallback() {

            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    getShareController().share();
                } else {
                    displayStoragePermissionDeniedWarningForSharing();
                }
            }
        });
    }

    /**
     * Gives true at once below API 23 or when the permission is already granted. Otherwise the
     * callback waits in a single slot, so a second request replaces an earlier one, until
     * onAtomicStoragePermission answers it.
     */
    @TargetApi(23)
    public void requestExternalStoragePermission(PermissionCallback callback) {
        if (Build.VERSION.SDK_INT < 23) {
            callback.onResult(true);
        } else if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(true);
        } else {
            // onRequestPermissionsResult answers this under
            // PRC_ATOMIC_EXTERNAL_STORAGE_PERMISSION, right away or after app start.
            myStoragePermissionCallback = callback;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PRC_ATOMIC_EXTERNAL_STORAGE_PERMISSION);
        }
    }

    /**
     * The slot is cleared before the callback runs, so the callback may request again. Without a
     * stored callback nothing happens.
     */
    private void onAtomicStoragePermission(boolean isGranted) {
        PermissionCallback callback = myStoragePermissionCallback;
        myStoragePermissionCallback = null;
        if (callback != null) {
            callback.onResult(isGranted);
        }
    }

    /**
     * Explains why storage is needed for sharing. Retry goes through shareWithPermission again,
     * and Cancel only closes the dialog.
     */
    public void displayStoragePermissionDeniedWarningForSharing() {
        Builder builder = new Builder(getActivity());

        String shareString = RsLocale.get("Share");
        String action = RsLocale.get(shareString);
        String reason = RsLocale.get("YoWindow requires a permission to store an image file before sharing it.");

        String title = action;
        String message = reason;
        Builder dlg = builder.setMessage(message).setCancelable(true).setTitle(title);
        String cancelText = RsLocale.get("Cancel");
        Builder negativeButton = dlg.setNegativeButton(cancelText, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        String retry = RsLocale.get("Retry");
        // Retry asks for the permission again, or defers if the fragment is paused by then.
        Builder positiveButton = negativeButton.setPositiveButton(retry, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareWithPermission();
            }
        });

        AlertDialog alertDlg = positiveButton.create();
        alertDlg.show();
    }

    /**
     * Opens the product's rate page. If no activity can handle that URL, it opens the store's web
     * page for the app package instead.
     */
    public void openStoreRatePage() {
        String url = HostModel.getProductRatePageUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The fallback is not guarded, so it throws if nothing can open a web URL either.
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW);
            fallbackIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app"));
            startActivity(fallbackIntent);
        }
    }

    /**
     * Opens a mail chooser for a support message. The subject packs the version, f or u for the
     * license, maker and model, the Android release, the location id and name, and optional
     * markers. The body asks for details.
     */
    public void sendSupportEmail() {
        String version;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
            D.severe(e);
        }
        String locationId = getApp().getModel().getLocation().getResolvedId();
        LocationInfo info = LocationInfoCollection.geti().get(locationId);
        String locationName = info.getName();
        // The f or u suffix follows the license: f for free, u otherwise.
        String reportHeader = RsLocale.get("YoWindow Report") + " " + version + (Host.geti().getModel().getLicenseManager().isFree() ? "f" : "u") + " " + Build.MANUFACTURER + "," + Build.MODEL + " A" + Build.VERSION.RELEASE + " " + locationId + " " + locationName;
        if (info.getCurrentProviderId() != null) {
            reportHeader += " current=" + info.getCurrentProviderId();
        }
        if (info.getStationInfo() != null) {
            reportHeader += " station=" + info.getStationInfo().getId();
        }
        reportHeader += " " + YoServer.geti().getServerName();
        if (isInstalledOnExternalStorage()) {
            reportHeader += " SD";
        }
        // A trailing !t marks that notifications or the temperature display are turned off.
        if ((!OptionsNotification.isNotificationsEnabled()) || (!OptionsNotification.isTemperatureEnabled())) {
            reportHeader += " !t";
        }
        // The landscape name is added only when it is not the default village landscape. An
        // unknown id adds landscape-? instead.
        String landscape = info.getLandscape();
        if ((landscape != null) && (!RsUtil.equal(landscape, "com.yowindow.village"))) {
            LandscapeInfo li = LandscapeInfoCollection.geti().get(landscape);
            reportHeader += " " + (li != null ? li.getName() : "landscape-?");
        }
        LocationManager man = Host.geti().getModel().getLocationManager();
        // With geo location on, the position is added with four decimals in the US locale, so a
        // latitude of 55.75583 becomes 55.7558 with a dot.
        if (man.isGeoLocationEnabled()) {
            GeoLocationInfo geoLocationInfo = man.getGeoLocationInfo();
            reportHeader += " "
                    + String.format(Locale.US, "%.4f", new Object[] { Double.valueOf(geoLocationInfo.getLatitude()) }) + ","
                    + String.format(Locale.US, "%.4f", new Object[] { Double.valueOf(geoLocationInfo.getLongitude()) });
        }
        String reportBody = RsLocale.get("YoWindow Weather") + "\n" + RsLocale.get("What exactly went wrong?") + " " + RsLocale.get("We need a maximum of details.") + "\n";
        String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
        // A line saying which languages support uses is added unless the locale language is en or
        // ru.
        if (!RsUtil.equal(lang, "en") && !RsUtil.equal(lang, "ru")) {
            reportBody = reportBody + "We speak English and Russian.\n";
        }
        reportBody = reportBody + "\n";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@company.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, reportHeader);
        intent.putExtra(Intent.EXTRA_TEXT, reportBody);
        try {
            startActivity(Intent.createChooser(intent, RsLocale.get("Send mail") + "..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends one screen view and a set of state events on each create: geo location on or off, the
     * home location's providers and station, the home landscape, sound and enabled alarms.
     */
    private void analyticsOnCreate() {
        Tracker tracker = Host.geti().getTracker();
        tracker.setScreenName("App");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        boolean geoLocationEnabled = Host.geti().getModel().getLocationManager().isGeoLocationEnabled();
        tracker.send(new HitBuilders.EventBuilder().setCategory("geoLocation").setAction(geoLocationEnabled ? "on" : "off").build());

        // getSafeHomeId is used so that a home without info still gives an id to look up. Missing
        // info skips the provider events.
        String homeId = Host.geti().getModel().getLocationManager().getSafeHomeId();
        LocationInfo info = LocationInfoCollection.geti().get(homeId);
        if (info != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("weather").setAction("currentProvider").setLabel(info.getCurrentProviderId()).build());
            tracker.send(new HitBuilders.EventBuilder().setCategory("weather").setAction("forecastProvider").setLabel(info.getForecastProviderId()).build());
            if (info.getStationInfo() != null) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("weather").setAction("station").build());
            }
            tracker.send(new HitBuilders.EventBuilder().setCategory("state").setAction("landscapeSelected").setLabel(OptionsGeneral.wasAnyLandscapeSelected() ? "on" : "off").build());
        }

        // The landscape id resolved for home decides the Landscapes event. A null id sends
        // nothing.
        String landscapeId = Host.geti().getModel().getResolvedLandscapeStringForLocationId(Location.ID_HOME);
        if (landscapeId != null) {
            // any landscape that is not built in is reported as a picture
            if (Arrays.asList(NativeLandscapes.IDS).indexOf(landscapeId) == -1 && landscapeId != null && !RsUtil.equal(landscapeId, "")) {
                landscapeId = "picture";
            }
            tracker.send(new HitBuilders.EventBuilder().setCategory("Landscapes").setAction(landscapeId).build());
            // The count here is read before onCreateView increments it.
            if (OptionsGeneral.getLaunchCount() > 30) {
                tracker.send(new HitBuilders.EventBuilder().setCategory("Landscapes 30+ launches").setAction(landscapeId).build());
            }
        }

        boolean isSoundOn = OptionsSound.getVolume() > 0;
        tracker.send(new HitBuilders.EventBuilder().setCategory("Sound").setAction(isSoundOn ? "on" : "off").build());

        boolean isAlarmEnabled = false;
        // Walks the saved alarm JSON by key. An alarm whose enabled field is 1 marks alarms as in
        // use, and a single event is sent.
        JSONObject alarms = JsonUtil.getJson(Options.getRead().getJson(), "alarmClock/alarms");
        if (alarms != null && alarms.names() != null) {
            JSONArray names = alarms.names();
            int n = names.length();
            for (int i = 0; i < n; i++) {
                if (JsonUtil.getInt(JsonUtil.getJson(alarms, (String) JsonUtil.get(names, i)), "enabled") == 1) {
                    isAlarmEnabled = true;
                }
            }
        }
        if (isAlarmEnabled) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("alarmClock").setAction("enabled").build());
        }
    }

    public void test() {
        myApp.glThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Opens a mail chooser for a detailed report. The subject is like the support one without the
     * provider and station parts. The body holds the store, server URL, several time zone
     * readings, the log when D.LOG_TO_STRING is set, and the full options JSON.
     */
    public void sendReport() {
        String version;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
            D.severe(e);
        }
        String locationId = getApp().getModel().getLocation().getResolvedId();
        LocationInfo info = LocationInfoCollection.geti().get(locationId);
        String locationName = info.getName();
        String reportHeader = RsLocale.get("Android detailed report") + " " + version + (Host.geti().getModel().getLicenseManager().isFree() ? "f" : "u") + " " + Build.MANUFACTURER + "," + Build.MODEL + " A" + Build.VERSION.RELEASE + " " + locationId + " " + locationName;
        if (isInstalledOnExternalStorage()) {
            reportHeader += " SD";
        }
        if ((!OptionsNotification.isNotificationsEnabled()) || (!OptionsNotification.isTemperatureEnabled())) {
            reportHeader += " !t";
        }
        String landscape = info.getLandscape();
        if ((landscape != null) && (!RsUtil.equal(landscape, "com.yowindow.village"))) {
            LandscapeInfo li = LandscapeInfoCollection.geti().get(landscape);
            reportHeader += " " + (li != null ? li.getName() : "landscape-?");
        }
        LocationManager man = Host.geti().getModel().getLocationManager();
        if (man.isGeoLocationEnabled()) {
            GeoLocationInfo geoLocationInfo = man.getGeoLocationInfo();
            reportHeader += " "
                    + String.format(Locale.US, "%.4f", new Object[] { Double.valueOf(geoLocationInfo.getLatitude()) }) + ","
                    + String.format(Locale.US, "%.4f", new Object[] { Double.valueOf(geoLocationInfo.getLongitude()) });
        }
        reportHeader += " " + YoServer.geti().getServerName();

        // The offsets below are in minutes and negated to match the sign of
        // Date.getTimezoneOffset. For example, a zone three hours east with no DST gives 10800000
        // ms, divided by 60000 that is 180, and negated -180.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        long calendarTimezoneOffset = -(long)((cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET))/60000f);
        long calendarDstOffset = -(long)(cal.get(Calendar.DST_OFFSET)/60000f);
        String reportBody = "\nstore=" + Version.STORE + "" + "\nserverUrl=" + YoServer.geti().getServerUrl() + "" + "\nTimeUtil.timezoneOffset=" + TimeUtil.timezoneOffset + "" + "\nTimeUtil.parsedTimezoneOffset=" + TimeUtil.parsedTimezoneOffset + "" + "\nDate.timeZoneOffset=" + new Date().getTimezoneOffset() + "\ncalendarTimezoneOffset=" + calendarTimezoneOffset + "\ncalendarDstOffset=" + calendarDstOffset + "\ngmtCorrection=" + TimeUtil.getLocalGmtCorrectionMinutes() + "\nnew Date()=" + new Date() + "\ntoGMTString()=" + new Date().toGMTString() + "\ntoLocalString()=" + new Date().toLocaleString() + "\n" + "\n";
        // The whole D.log string is added to the mail body.
        if (D.LOG_TO_STRING) {
            reportBody = reportBody + "\nlog...\n" + D.log;
        }
        // The options JSON is formatted for reading and added last.
        reportBody = reportBody + JsonUtil.formatForHuman(Options.getRead().getJson());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "android@company.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, reportHeader);
        intent.putExtra(Intent.EXTRA_TEXT, reportBody);
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the weather cache file to the external storage root and mails it as an attachment,
     * with memory figures in megabytes, where 1048576 bytes is one MB. A failed copy throws a
     * RuntimeException.
     */
    private void sendWeatherCache() {
        Toast.makeText(getActivity(), "YoWindow crashed with Out of memory! Please send the report.", Toast.LENGTH_SHORT).show();
        File file = new File(WeatherManager.geti().getCache().path);
        // A fixed file name, so each report overwrites the previous copy.
        String dstPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "weatherCache.json";
        File copy = new File(dstPath);
        try {
            copy.createNewFile();
            FileUtil.copyFile(file, copy);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        Uri uri = Uri.parse("file://" + dstPath);
        String subject = "Report: YoWindow Weather Crash";
        String body = "We have attached internal YoWindow file (" + "weatherCache.json" + ") for the investigation of the crash." + "\n";
        // maxMemory is the heap limit and totalMemory the heap in use now, both divided down to
        // whole megabytes.
        body = body + "total memory: " + Runtime.getRuntime().maxMemory() / 1048576L + "MB, memory consumed: " + Runtime.getRuntime().totalMemory() / 1048576L + "MB" + "\n" + "YoWindow support team.";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "android@company.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(intent);
    }

    /**
     * Collects every picture landscape id still in use, meaning ids that start with picture., from
     * the geo info, the geo location and each listed location. It then deletes each cached picture
     * file whose prefixed name is not in that set. For example, a file abc becomes picture.abc and
     * is deleted when no location uses it.
     */
    private void purgePictureLandscapes() {
		LocationManager man = Host.geti().getModel().getLocationManager();
		HashSet<String> picLandscapes = new HashSet<String>();

        GeoLocationInfo geoLocationInfo;
        // The reference is taken under the lock, but the reads below happen after the lock is
        // released.
        synchronized(man){
            geoLocationInfo = man.getGeoLocationInfo();
        }
		String currLandscapeId = geoLocationInfo.getLandscape();
		if (currLandscapeId != null && currLandscapeId.indexOf("picture.") == 0) {
			picLandscapes.add(currLandscapeId);
		}
		String currLocationId = geoLocationInfo.getLocationId();
		if (currLocationId != null) {
			LocationInfo currLocation = LocationInfoCollection.geti().get(currLocationId);
			if (currLocation != null) {
				currLandscapeId = currLocation.getLandscape();
			}
			if (currLandscapeId != null && currLandscapeId.indexOf("picture.") == 0) {
				picLandscapes.add(currLandscapeId);
			}
		}
		// Each listed location is assumed to have info in LocationInfoCollection.
		ArrayList<String> locationIds = man.getIds();
		int n = locationIds.size();
		for (int i = 0; i < n; i++) {
			String locationId = locationIds.get(i);
			LocationInfo location = LocationInfoCollection.geti().get(locationId);
			String landscapeId = location.getLandscape();
			if (landscapeId != null && landscapeId.indexOf("picture.") == 0) {
				picLandscapes.add(landscapeId);
			}
		}
		// The cache lives under the external storage root. listFiles returns null when the
		// directory is missing, and then nothing is deleted.
		String path = Environment.getExternalStorageDirectory() + "/" + YoLibrary.landscapePictureCacheExternalStoragePath;
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				// File names are stored without the picture. prefix that landscape ids carry.
				name = "picture." + name;
				boolean v = picLandscapes.contains(name);
				D.p("picture file: " + file.getName() + ", seen=" + v);
				if (!v) {
					HostModel.deletePictureLandscape(name);
				}
			}
		}
	}
	
	/**
	 * Must run on the main thread, and throws otherwise. Immersive mode is on when the option is
	 * set or D.SCREEN_SHOOTING is.
	 */
	public void updateImmersiveMode() {
        if (Thread.currentThread()!= RsSystemContext.geti().mainThreadController.getThread()){
            throw new RuntimeException("Not main thread");
        }
        setImmersiveMode(OptionsGeneral.isImmersiveModeEnabled() || D.SCREEN_SHOOTING);
        // Video capture also forces fullscreen, replacing the flags that setImmersiveMode just
        // set.
        if (D.VIDEO_CAPTURE) {
            myMainContentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * From API 19 this uses system UI visibility flags on the content layout. Below that it falls
     * back to the window's fullscreen flag.
     */
    private void setImmersiveMode(boolean isImmersiveModeEnabled) {
		if (Build.VERSION.SDK_INT >= 19) {
			setImmersiveUiVisibilityKitKat(isImmersiveModeEnabled);
		}
		else {
			// Don't have ImmersiveMode on previous versions
			if (isImmersiveModeEnabled) {
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			else {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		}
	}
	
	/**
	 * Created in afterAppStart and disposed in onDestroy, so it is null before start.
	 */
	private FpsViewController myFpsViewController;
	
	/**
	 * Builds the visibility flags from the options. A hidden status bar adds fullscreen, and
	 * immersive mode also hides the navigation bar with sticky behaviour. For example, a visible
	 * status bar with immersive mode off gives 0, so both bars show.
	 */
	@TargetApi(19)
	private void setImmersiveUiVisibilityKitKat(boolean immersiveModeEnabled) {
		int visibility = 0;
		if (!OptionsGeneral.isStatusBarVisible()) {
			visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; 
		}
		if (immersiveModeEnabled) {
			visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		myMainContentLayout.setSystemUiVisibility(visibility);
	}
	
	/**
	 * Starts the inspector tutorial on the GL thread, unless the fragment is being destroyed by
	 * then.
	 */
	public void startInspectorTutorial() {
		getApp().glThreadController.queueEvent(new Runnable() {

			@Override
			public void run() {
				if (isDestroyRequested()) {
					return;
				}
				getApp().getController().requestTutorialInspectorController().start();
			}
		});
	}
	
	public void startHudSwipeTutorial() {
		getApp().glThreadController.queueEvent(new Runnable() {

			@Override
			public void run() {
				if (isDestroyRequested()) {
					return;
				}
				getApp().getController().requestTutorialHudSwipeController().start();
			}
		});
	}


	
	/**
	 * The time swipe tutorial needs myApp.tutorialAtlasTask, and throws on the main thread if it
	 * is null. The finish listener records completion.
	 */
	public void startTimeSwipeTutorial() {
		if (myApp.tutorialAtlasTask == null) {
			throw new RuntimeException("myApp.tutorialAtlasTask is null");
		}
		getApp().glThreadController.queueEvent(new Runnable() {

			@Override
			public void run() {
				if (isDestroyRequested()) {
					return;
				}
				TutorialTimeSwipeController controller = getApp().getController().requestTutorialTimeSwipeController();
				controller.onFinish.add(onTimeSwipeTutorialFinish);
				controller.start();
			}
		});
	}
	
	/**
	 * Runs when the time swipe tutorial ends. A completed tutorial is saved through the options on
	 * the main thread, which is where options are written.
	 */
	private EventListener onTimeSwipeTutorialFinish = new EventListener() {

		@Override
		public void onEvent(Event event) {
			TutorialTimeSwipeController c = getApp().getController().requestTutorialTimeSwipeController();
			D.p("onTimeSwipeTutorialFinish(), complete="+c.isComplete());
			if (c.isComplete()) {
                RsSystemContext.geti().mainThreadController.queueEvent(
                        new Runnable() {
                            @Override
                            public void run() {
                                OptionsGeneral.setTutorialComplete(true);
                                Options.getWrite().apply();
                            }
                        }
                );
            }
		}
	};


    /**
     * Raised on the GL thread by the header's location button. It hops to the main thread, where a
     * missing home id opens the first home search and otherwise opens the location organizer.
     */
    private EventListener onLocationButtonAction = new EventListener() {
        @Override
        public void onEvent(Event event) {
            RsSystemContext.geti().mainThreadController.queueEvent(
                new Runnable() {
                    @Override
                    public void run() {
                        boolean isFirstRun = Host.geti().getModel().getLocationManager().getHomeId()==null;
                        if (isFirstRun) {
                            openLocationSearch(null, true);
                        } else {
                            openLocationOrganizer();
                        }
                    }
                }
            );
        }
    };

    /**
     * Registered on MainActivity in onCreateView and removed in onDestroy. It forwards
     * configuration changes to the app.
     */
    private EventListener onConfigurationChanged = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myApp.onConfigurationChanged();
        }
    };

    /**
     * Request code for the GET_ACCOUNTS prompt started by restorePrivileges.
     */
    public static final int PRC_GET_ACCOUNTS = 3;

    /**
     * True when the FLAG_EXTERNAL_STORAGE bit is set in the app's flags, which marks an install on
     * external storage. A failed lookup gives false.
     */
    public boolean isInstalledOnExternalStorage() {
		boolean result=false;
        try {
            int flags = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).applicationInfo.flags;
            int flag = ApplicationInfo.FLAG_EXTERNAL_STORAGE;
            int i = flags & flag;
            result = i == flag;
        } catch(PackageManager.NameNotFoundException noSuchElement){
            D.severe(noSuchElement);
        }
        return result;
	}
	
	/**
	 * Shows whether the code was granted. Dismissing the dialog reapplies immersive mode, since
	 * the dialog may have shown the system bars.
	 */
	private void displayResult(boolean isGranted) {
		AlertDialog.Builder builder = new Builder(getActivity());
		if (isGranted) {
			String congrats = RsLocale.get("Full Version privilege granted.")+"\n";
			String noAds = RsLocale.get("Advertising removed, no limitations.");
			builder.setMessage(congrats + noAds);
		}
		else {
			builder.setMessage(RsLocale.get("Unexpected code"));
		}
		builder.setTitle("YoWindow");
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				updateImmersiveMode();
			}
		});
		dialog.show();
	}

    /**
     * Refreshes the cached location info when the delta reports a full change or an info change.
     */
    private EventListener onLocationChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            LocationDelta delta = (LocationDelta)((DeltaEvent)event).delta;
            if (delta.all || delta.info) {
                myLastLocationInfo = myApp.getModel().getLocation().getInfo();
            }
        }
    };

    /**
     * updateAppIndexPage throws when not on the main thread, so this relies on the location
     * manager raising the change there.
     */
    private EventListener onLocationManagerChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            updateAppIndexPage();
        }
    };
}
