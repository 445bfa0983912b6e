/*
 * Host runs once per process in onCreate: it publishes itself for geti(), then start() builds the
 * shared services in a fixed order. The order is system context and debug flags, analytics, the
 * model and its options file, the server, the preload task, location tracking, widgets, the
 * notification and the weather job. A throw stops start() at the failing step, so getters for
 * later steps may return null; the catch blocks only record the exception. Other components reach
 * these services through geti() and the getters. The options listener keeps the server in step
 * with the server URL setting for as long as the process lives.
 */
package yo.host;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.UUID;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.RsUtil;

import yo.app.BuildConfig;
import yo.host.controller.WidgetSelectionController;
import yo.host.model.HostModel;
import yo.host.model.Version;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.host.model.options.OptionsGeneral;
import yo.host.notification.NotificationController;
import yo.lib.model.server.YoServer;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.widget.WidgetHost;

/**
 * The Application: sets up the system context, the host model and its options, analytics, the
 * widget host, the notification and the weather job for every component of the process. A failure is kept for the main screen to report:
 * a native library this Android can't load in poorAndroidException, any other in launchException.
 */
public class Host extends Application {
    /**
     * A fixed id, so scheduleWeatherJob can find the job scheduled on an earlier launch among the
     * pending jobs.
     */
    public static final int WEATHER_JOB_ID = 1;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, so the job gets one run per hour-long period.
     */
    public static final long WEATHER_JOB_PERIOD_MS = 60 * 60 * 1000;
    private static Host ourInstance;

    public Exception launchException;
    public Exception poorAndroidException;
    public String debugSeasonId;
    public String debugWeather;
    public FirebaseAnalytics firebaseAnalytics;
    private Tracker myTracker;
    private HostModel myModel;
    private HostPreloadTask myPreloadTask;
    private RemoteConfigController myRemoteConfigController = new RemoteConfigController();
    private WidgetSelectionController myWidgetSelectionController = new WidgetSelectionController();
    private WidgetHost myWidgetHost;
    private NotificationController myNotificationController;
    private boolean myIsWallpaperPlaying = false;
    private boolean myIsServerUrlReflected = false;
    private String myServerUrl;

    /**
     * Runs on every options change; reflectServerUrl then skips the rebuild unless the server URL
     * itself changed.
     */
    private EventListener onOptionsChange = new EventListener() {
        @Override
        public void onEvent(Event event) {
            reflectServerUrl();
        }
    };

    public static Host geti() {
        return ourInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before start() so code reached from start() can already get this instance through
        // geti().
        ourInstance = this;
        try {
            start();
        } catch (LinkageError e) {
            poorAndroidException = new Exception(e);
        } catch (Exception e) {
            launchException = e;
        }
    }

    private void start() {
        // Initializes only when no other component of the process has done so already.
        if (!RsSystemContext.isInitialized()) RsSystemContext.initialize(this);
        D.debug = BuildConfig.DEBUG;
        D.beta = Version.STORE == HostModel.Store.BETA;

        myTracker = GoogleAnalytics.getInstance(this).newTracker(BuildConfig.APPLICATION_ID);
        RsSystemContext.geti().analyticsTracker = myTracker;
        FirebaseApp.initializeApp(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        myModel = new HostModel(this);
        Options options = Options.getWrite();
        // The path must be set before load(); the file lives in the app's private files directory.
        options.path = getFilesDir() + "/options.json";
        options.load();
        // -1 marks an install version code not yet stored, so it is written only on the first
        // launch that finds it missing.
        if (OptionsGeneral.getInstallVersionCode() == -1) OptionsGeneral.setInstallVersionCode(BuildConfig.VERSION_CODE);
        // A random UUID is created once and then kept in the options for later launches.
        if (OptionsGeneral.getCliendId() == null) OptionsGeneral.setCliendId(UUID.randomUUID().toString());
        // Called before the listener is added so the server exists from startup, not only after
        // the first change.
        reflectServerUrl();
        options.onChange.add(onOptionsChange);

        myPreloadTask = new HostPreloadTask();
        myPreloadTask.start();

        myModel.getLocationManager().start();
        myWidgetHost = new WidgetHost(this);
        myNotificationController = new NotificationController();
        myNotificationController.start();
        scheduleWeatherJob();
    }

    /**
     * The app's server comes from the server URL setting, whenever the setting changes.
     */
    private void reflectServerUrl() {
        String url = OptionsDebug.getServerUrl();
        // The flag lets the first call through whatever the compare returns, so
        // YoServer.instantiate runs at least once; after that, only a changed URL rebuilds it.
        if (myIsServerUrlReflected && RsUtil.equal(url, myServerUrl)) return;
        myIsServerUrlReflected = true;
        myServerUrl = url;
        YoServer.instantiate(url);
    }

    /**
     * The periodic weather job, scheduled once; it survives reboots.
     */
    private void scheduleWeatherJob() {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A job that is already pending is left as it is, so a relaunch neither duplicates it nor
        // restarts its period.
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == WEATHER_JOB_ID) return;
        }
        // Any kind of network connection meets the job's condition.
        scheduler.schedule(new JobInfo.Builder(WEATHER_JOB_ID, new ComponentName(this, WeatherUpdateJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(WEATHER_JOB_PERIOD_MS)
                .setPersisted(true)
                .build());
    }

    public HostModel getModel() {
        return myModel;
    }

    public Tracker getTracker() {
        return myTracker;
    }

    public HostPreloadTask getPreloadTask() {
        return myPreloadTask;
    }

    public RemoteConfigController getRemoteConfigController() {
        return myRemoteConfigController;
    }

    public WidgetSelectionController getWidgetSelectionController() {
        return myWidgetSelectionController;
    }

    public WidgetHost getWidgetHost() {
        return myWidgetHost;
    }

    public boolean isWallpaperPlaying() {
        return myIsWallpaperPlaying;
    }

    public void setWallpaperPlaying(boolean value) {
        myIsWallpaperPlaying = value;
    }

    /**
     * Delegates to the model, which falls back to the default favorite landscape when the location
     * has none.
     */
    public String getLandscapeStringForLocationId(String locationId) {
        return myModel.getResolvedLandscapeStringForLocationId(locationId);
    }

    /**
     * The task makes the landscape from a landscape id, a .yla or a .ywlj path.
     */
    public LandscapeLoadTask createLandscapeLoadTask(YoStage stage, String landscapeString) {
        return new LandscapeLoadTask(stage, landscapeString);
    }
}
