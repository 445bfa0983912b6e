/*
 * Runs the launch and the lifetime of the animated weather scene. preload bundles GL surface
 * creation, resolving the launch location, host preloading, UI textures, the stage textures and
 * the first landscape load into one composite task. When that task finishes, afterPreload wires up
 * the view, the license and the stage, and start then fades out the wait screen. Work hops between
 * the main thread (mainThreadController) and the GL thread (glThreadController). Most queued
 * runnables check myIsDisposing first because dispose can run before they execute. Later location
 * and landscape choices go through the wait screen controller as tasks that a newer choice
 * cancels.
 */
package yo.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GoogleApiAvailability;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.UiManager;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.BaseTextureLoadTask;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;
import rs.lib.pixi.TextureManager;
import rs.lib.sound.RsSoundManager;
import rs.lib.task.CompositeTask;
import rs.lib.task.ManualTask;
import rs.lib.task.RunnableTask;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.texture.TextureAtlas;
import rs.lib.texture.TextureAtlasLoadTask;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.thread.RsThreadManager;
import rs.lib.util.RsAndroidUtil;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.app.model.AppModel;
import yo.app.videoCapture.VideoCaptureController;
import yo.app.view.AppController;
import yo.app.view.AppGLSurfaceView;
import yo.app.view.AppMomentController;
import yo.app.view.AppView;
import yo.app.view.AppYoStageController;
import yo.app.view.ads.BannerController;
import yo.app.view.ads.InterstitialController;
import yo.host.Host;
import yo.host.HostPreloadTask;
import yo.host.UiPreloadTask;
import yo.host.controller.AccelerometerController;
import yo.host.controller.SelectLocationTask;
import yo.host.model.HostModel;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.host.view.WaitScreenController;
import yo.host.view.YoStageController;
import yo.host.view.YoTheme;
import yo.lib.YoLibrary;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationDelta;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.model.location.geo.GeoLocationMonitor;
import yo.lib.model.location.geo.GeoLocationRequestTask;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.lib.ui.screen.wait.ProgressWaitPage;
import yo.lib.ui.screen.wait.WaitScreen;

/**
 * Abstract: subclasses implement the two permission requests and may set myFragment and override
 * the banner accessors.
 */
@SuppressLint("RtlHardcoded")
public abstract class App {
	/**
	 * Set by subclasses; afterFadeIn starts the interstitial controller only when this is
	 * non-null.
	 */
	protected Fragment myFragment;
	/**
	 * One minute; the timer is built with a repeat count of 1, so it fires once per start and then
	 * asks the moment controller to go live on the GL thread.
	 */
	private static final long RESET_TO_LIVE_TIMEOUT_MS = 60000;
	/**
	 * Two minutes; when it fires once, the home location is selected on the GL thread.
	 */
	public static final long RESET_TO_HOME_TIMEOUT_MS = 120000;
	public static boolean DEBUG_LIFECYCLE = false;
	public static boolean DEBUG_AUTO_RELOAD = false;
	/**
	 * When this is set and a location is already selected, preload first asks the server for this
	 * id and then launches with the id the server returns.
	 */
	public String inputLocationId;
	/**
	 * Overrides the landscape normally derived from the launch location, and preloadLandscape also
	 * writes it into that location's info.
	 */
	public String inputLandscapeId;
	/**
	 * Null until onGLSurfaceCreated; the timer and UI-preload listeners return early while it is
	 * null.
	 */
	public AbstractGLThreadController glThreadController;
	/**
	 * Created only when some tutorial content is needed; dispose frees its atlas.
	 */
	public TextureAtlasLoadTask tutorialAtlasTask;
	/**
	 * Completed from the permission callback whether or not permission was granted, so the geo
	 * request queued after it can run either way.
	 */
	private ManualTask myFirstLocationPermissionTask;
	private UiPreloadTask myUiPreloadTask;
	private Timer myResetToLiveTimer;
	private Timer myResetToHomeTimer;
	private SelectLocationTask mySelectLocationTask;
	private LandscapeLoadTask myLandscapeLoadTask;
	/**
	 * Composite of everything the launch waits for; more tasks are appended after it starts
	 * (surface textures, landscape watcher), and the manual tasks inside keep it open until those
	 * appends are done.
	 */
	private CompositeTask myPreloadTask;
	/**
	 * Manual task that holds the preload composite open until the launch landscape load reports
	 * that it has finished.
	 */
	private ManualTask myLoadLandscapeWatcherTask;
	/**
	 * Non-null from preload until the main-thread step of onGLSurfaceCreated completes it; a null
	 * value there means the surface was created a second time.
	 */
	private Task mySurfaceCreatedTask;
	private YoLibrary myYoLib;
	private AppController myController;
	private AppModel myModel;
	private AppMomentController myMomentController;
	private AppView myView;
	private AccelerometerController myAccelerometerController;
	private Runnable myDebugAutoUpdateRunnable;
	/**
	 * Default role is 1; role 2 forces the home location at preload, and role 3 allows the
	 * IP-based auto-detect fallback. Must be set before preload reads it.
	 */
	private int myRole = 1;
	private boolean myIsDisposing = false;
	private boolean myIsPreloading = false;
	/**
	 * glOnLocationKnown can be reached both from onGLSurfaceCreated and from the runnable that
	 * onLocationKnown queues, depending on which happens first; this flag makes only the first
	 * call count.
	 */
	private boolean myIsGlOnLocationKnownCalled = false;
	private long myStartMs;
	/**
	 * Location id chosen for launch; glOnLocationKnown applies it to the model and
	 * preloadLandscape loads its landscape.
	 */
	private String myLaunchLocationId;
	private VideoCaptureController myVideoCaptureController;
	private ScreenshotController myScreenshotController;
	/**
	 * May run on any thread; a cancelled preload is ignored, otherwise afterPreload is moved to
	 * the GL thread.
	 */
	private Task.OnFinishListener onPreloadFinish = new Task.OnFinishListener() {

		@Override
		public void onFinish(TaskEvent event) {
			if (event.getTask().isCancelled()) return; 
			glThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					if (myIsDisposing) return;
					afterPreload();
				}
			});
		}
	};

	/**
	 * Runs on the GL surface's thread: builds the model, the library, the wait screen and the
	 * stage controller, then returns to the main thread to add the texture loads to the preload
	 * composite.
	 */
	private EventListener onGLSurfaceCreated = new EventListener() {

		@Override
		public void onEvent(Event event) {
			// Unsubscribed at once so that a recreated surface does not repeat this setup.
			myView.glView.onSurfaceCreated.remove(onGLSurfaceCreated);
			if (mySurfaceCreatedTask == null) {
				D.severe("App.onGLSurfaceCreated() called for the second time");
				return;
			}
			glThreadController = myView.glView.getThreadController();
			// Model must be created exactly once, here on the GL thread.
			if (myModel != null) throw new RuntimeException("myModel is already created");
			myModel = new AppModel();
			myModel.getMomentModel().day.setDebugSeasonId(Host.geti().debugSeasonId);
			myModel.getMomentModel().weatherController.setDebugWeather(Host.geti().debugWeather);
			myModel.setWeatherAutoUpdate(true);
			myMomentController = new AppMomentController(App.this);

			// The library is bound to this thread; afterPreload and glOnUiPreloadFinish later
			// fetch it with getThreadInstance, so they must run on the same GL thread.
			myYoLib = YoLibrary.instantiate(Thread.currentThread());
			Stage stage = myView.getStage();
			UiManager uiManager = stage.getUiManager();
			int uiDpiId = DeviceProfile.suggestUiDpiId();
			
			// On TV the UI density is lowered by one step when the scaled 720-pixel HUD would be
			// taller than half the display, e.g. scale 1.5 gives 1080, which is more than 540 on a
			// 1080-pixel display.
			if (DeviceProfile.isTv) {
				float scale = DeviceProfile.getScaleForDpiId(uiDpiId);
				float displayScreenHeightPx = DeviceProfile.getDisplayHeight();
				// in case of bigger upscaling of image we can get blank spaces on the edge of the hud 
				D.p("dpiScale=" + scale + ", displayHeight=" + displayScreenHeightPx + 
						", originHudHeight * dpiScale=" + scale * 720 + 
						", displayHeight / 2 = " + displayScreenHeightPx / 2f);
				if (scale * 720 > displayScreenHeightPx / 2f) {
					uiDpiId -= 1;
				}
			}
			
			// Stored globally as well as on the UI manager so other code reads the same density.
			DeviceProfile.uiDpiId = uiDpiId;
			uiManager.setDpi(uiDpiId);
			
			// The wait screen is shown right away so something is drawn while the rest of the
			// preload runs.
			WaitScreenController waitScreenController = new WaitScreenController(getView().getRenderer());
			waitScreenController.name = "WaitScreenController.App";
			myController.setWaitScreenController(waitScreenController);
			WaitScreen waitScreen = waitScreenController.getView();
			Stage localStage = getView().getStage();
			localStage.name = "App stage";
			localStage.addChild(waitScreen);
			waitScreen.setVisible(true);
			myView.waitScreen = waitScreen;
			waitScreenController.start();
			
			// Must exist before glOnLocationKnown below, because preloadLandscape takes its
			// YoStage.
			myYoStageController = new AppYoStageController(App.this);
			myYoStageController.init();

			stage.setBackgroundColor(0x117EB1);
			// If the location was resolved before the surface existed, onLocationKnown could not
			// queue GL work, so the landscape load starts from here instead.
			if (myLaunchLocationId != null) {
				glOnLocationKnown();
			}
			
			// Texture tasks are appended to the composite before mySurfaceCreatedTask is
			// completed, so the composite cannot finish in between.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					if (mySurfaceCreatedTask == null) {
						D.severe("App.onGLSurfaceCreated() called for the second time");
						return;
					}
					if (myIsDisposing) return;
					addTexturesToPreloadTask();
					mySurfaceCreatedTask.done();
					mySurfaceCreatedTask = null;
				}
			});
		}
		
	};

	private YoStageController myYoStageController;
	protected Context myContext;
	
	/**
	 * Handles the server answer for inputLocationId: on error or cancel it falls back to the
	 * already selected id; on success it makes the returned id the selection.
	 */
	private EventListener onInputLocationInfoLoad = new EventListener() {

		@Override
		public void onEvent(Event event) {
			ServerLocationInfoLoadTask task = (ServerLocationInfoLoadTask)((TaskEvent)event).getTask();
			LocationManager locationManager = Host.geti().getModel().getLocationManager();
			task.onFinishSignal.remove(this);
			String locationId = null;
			if (task.isCancelled() || task.getError() != null) {
				locationId = locationManager.getSelectedId();
				// preload only takes this path when a selected id exists, so a null here means the
				// selection was cleared in the meantime.
				if (locationId == null) throw new RuntimeException("onInputLocationInfoLoad.onFinish(), selectedId is null, error=" + task.getError() + ", cancelled=" + task.isCancelled());
			}
			else {
				locationId = task.getInfo().getId();
				locationManager.setSelectedId(locationId);
			}
			onLocationKnown(locationId);
		}

	};
	
	/**
	 * Geo auto-detect result; its locationInfo may be null when nothing was found, and
	 * onFirstLocationKnown accepts that.
	 */
	EventListener onGeoLocationAutoDetectFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			GeoLocationRequestTask task = (GeoLocationRequestTask)((TaskEvent)event).getTask();
			onFirstLocationKnown(task.locationInfo);
		}
	};
	
	/**
	 * IP auto-detect result, handled the same way as the geo result.
	 */
	EventListener onIpLocationAutoDetectFinish = new EventListener() {
		@Override
		public void onEvent(Event event) {
			ServerLocationInfoLoadTask task = (ServerLocationInfoLoadTask)((TaskEvent)event).getTask();
			onFirstLocationKnown(task.getInfo());
		}
	};

	/**
	 * Cancel and error outcomes are dropped without action, which leaves the wait screen on its
	 * initial page; success continues on the GL thread.
	 */
	private Task.OnFinishListener onUiPreloadFinish = new Task.OnFinishListener() {

		@Override
		public void onFinish(TaskEvent event) {
			if (glThreadController == null)return; 
			if (event.getTask().isCancelled()) return;
			if (event.getTask().getError() != null) {
				return;
			}

			glThreadController.queueEvent(new Runnable() {

				@Override
				public void run() {
					if (myIsDisposing) return;
					glOnUiPreloadFinish();
				}

			});
		}
	};

	/**
	 * Only deltas that touch the home flag trigger a new resolve of the selected location and
	 * landscape.
	 */
	private EventListener onLocationChange = new EventListener() {

		public void onEvent(Event event) {
			if (myIsDisposing) return;
			DeltaEvent e = (DeltaEvent)event;
			LocationDelta delta = (LocationDelta)e.delta;
			if (!delta.home) return;
			atomicResolveSelectedLocationAndLandscape(false);
		}
	};

	private EventListener onOptionsChange = new EventListener() {

		public void onEvent(Event event) {
			reflectOptions();
		}
	};

	/**
	 * Passed to waitScreen.fadeOut in start; afterFadeIn runs whether or not the fade was
	 * cancelled.
	 */
	private WaitScreen.FinishCallback onScreenFadeIn = new WaitScreen.FinishCallback() {

		public void onFinish(boolean isCancel) {
			afterFadeIn();
		}
	};

	/**
	 * Dispatched on the main thread after the first frame that shows the progress page.
	 */
	public Signal onAfterLaunchWaitScreenShown = new Signal();
	private EventListener onLicenseChange = new EventListener() {

		public void onEvent(Event event) {
			if (myIsDisposing) return; 
			onLicenseChange();
		}
	};

	/**
	 * Commits a finished location selection: the selected id is applied, options are saved on the
	 * main thread, and deferred work on the current thread is flushed.
	 */
	private Task.OnFinishListener onLocationSelectFinish = new Task.OnFinishListener() {

		@Override
		public void onFinish(TaskEvent event) {
			SelectLocationTask task = (SelectLocationTask)event.getTask();
			// Cleared only when it is still the current task, so a superseded task does not null
			// out its replacement.
			if (task == mySelectLocationTask) mySelectLocationTask = null;
			if (task.isCancelled() || task.getError() != null) return;
			String id = task.getAbstractId();
			final HostModel hostModel = Host.geti().getModel();
			hostModel.getLocationManager().setSelectedId(id);
			hostModel.getLocationManager().apply();
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					Options opt = Options.getWrite();
					opt.invalidate();
				}
			});
			glThreadController.getDeferrer().apply();
		}
	};

	/**
	 * The task's fields are read before it is disposed; a cancelled load stops after cleanup,
	 * otherwise the stage controller receives the landscape or the error.
	 */
	private Task.OnFinishListener onLandscapeSelectionLoadFinish = new Task.OnFinishListener() {

		@Override
		public void onFinish(TaskEvent event) {
			LandscapeLoadTask task = (LandscapeLoadTask)event.getTask();
			boolean isCancel = task.isCancelled();
			Landscape landscape = task.landscape;
			Exception error = task.getError();
			myLandscapeLoadTask.dispose();
			myLandscapeLoadTask = null;
			
			if (isCancel) return;
			
			// A null yostage means the view has already been disposed.
			YoStage yostage = getView().screen.yostage;
			if (yostage == null) {
				D.severe("AppController.onLandscapeSelectionLoadFinish(), yostage is null, that means AppView disposed, skipped");
				return;
			}
			myYoStageController.selectLandscape(landscape, error);
			glThreadController.getDeferrer().apply();
		}
	};

	/**
	 * Shake handling on the GL thread: only with fun features enabled and only under fair,
	 * partlyCloudy or mostlyCloudy skies does the landscape play its special event.
	 */
	private EventListener onShake = new EventListener() {

		@Override
		public void onEvent(Event event) {
			D.p("onShake()");
			glThreadController.queueEvent(new Runnable() {

				@Override
				public void run() {
					if (!OptionsGeneral.isFunEnabled()) return;
					AppModel model = getModel();
					YoStage yostage = getView().screen.yostage;
					Weather weather = model.getMomentModel().weather;
					Landscape landscape = yostage.getLandscape();
					String clouds = weather.sky.clouds.getValue();
					boolean ok = RsUtil.equal(clouds, "fair") || RsUtil.equal(clouds, "partlyCloudy") || RsUtil.equal(clouds, "mostlyCloudy");
					if (ok) landscape.specialEvent("amelie");
				}
			});
		}
	};

	public Signal onAfterFadeIn = new Signal();
	public Signal onAfterStart = new Signal();

	/**
	 * Both flags start true, so the first onStart and onResume do not log as duplicates.
	 */
	protected boolean myIsStopped = true;
	protected boolean myIsPaused = true;
	protected boolean myIsNativeUiOpen = false;

	private RsSoundManager mySoundManager;

	/**
	 * Timers may tick on another thread, so the action is queued onto the GL thread once GL
	 * exists.
	 */
	private EventListener onResetToLiveTick = new EventListener() {

		@Override
		public void onEvent(final Event event) {
			if (glThreadController == null) return; 
			glThreadController.queueEvent(new Runnable() {

				@Override
				public void run() {
					myMomentController.goLive();
				}
			});
		}
	};

	private EventListener onResetToHomeTick = new EventListener() {

		@Override
		public void onEvent(final Event event) {
			if (glThreadController == null) return;
			glThreadController.queueEvent(new Runnable() {

				@Override
				public void run() {
					atomicSelectLocation(Location.ID_HOME, false);
				}
			});
		}
	};
	private EventListener onSystemUiVisibilityChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			if (myIsDisposing) return;
			glThreadController.queueEvent(new Runnable() {

				@Override
				public void run() {
					getView().screen.invalidate();
				}
			});
		}
	};

	/**
	 * Builds the parts that need no GL surface: view, controller, accelerometer, both one-shot
	 * reset timers and the sound manager.
	 */
	public App(Context context) {
		myContext = context;
		myStartMs = System.currentTimeMillis();
		myView = new AppView(this);
		myController = new AppController(this);
		myAccelerometerController = new AccelerometerController();
		myResetToLiveTimer = new Timer(RESET_TO_LIVE_TIMEOUT_MS, 1);
		myResetToLiveTimer.onTick.add(onResetToLiveTick);
		myResetToHomeTimer = new Timer(RESET_TO_HOME_TIMEOUT_MS, 1);
		myResetToHomeTimer.onTick.add(onResetToHomeTick);
		mySoundManager = new RsSoundManager(myContext, "sound");
	}

	/**
	 * Raises myIsDisposing first so every queued runnable that checks it returns, then cancels
	 * pending tasks and listeners, disposes the view before the model, and disposes the GL thread
	 * controller last.
	 */
	public void dispose() {
		myIsDisposing = true;
		// Tells the GL thread controller that shutdown has begun before the parts it serves are
		// torn down.
		if (glThreadController != null) glThreadController.setDisposing(true);
		if (myPreloadTask != null) {
			myPreloadTask.cancel();
			myPreloadTask = null;
		}

		Options.getRead().onChange.remove(onOptionsChange);

		myResetToLiveTimer.onTick.remove(onResetToLiveTick);
		myResetToLiveTimer.stop();
		myResetToLiveTimer = null;

		myResetToHomeTimer.onTick.remove(onResetToHomeTick);
		myResetToHomeTimer.stop();
		myResetToHomeTimer = null;

		if (mySelectLocationTask != null) {
			mySelectLocationTask.cancel();
			mySelectLocationTask = null;
		}

		if (myLandscapeLoadTask != null) {
			myLandscapeLoadTask.cancel();
			myLandscapeLoadTask = null;
		}

		myAccelerometerController.onShake.remove(onShake);
		myAccelerometerController.setPlay(false);
		myAccelerometerController = null;
		Host.geti().getModel().getLicenseManager().onChange.remove(onLicenseChange);

		if (myController != null) myController.dispose();

		mySoundManager.dispose();
		mySoundManager = null;
		
		// The theme was installed in glOnUiPreloadFinish and belongs to this app.
		if (myView.getStage() != null) {
			UiManager uiManager = myView.getStage().getUiManager();
			if (uiManager.theme != null) {
				uiManager.theme.dispose();
				uiManager.theme = null;
			}
		}
		
		if (tutorialAtlasTask != null) {
		    TextureAtlas atlas = tutorialAtlasTask.getAtlas();
		    if (atlas != null) atlas.dispose();
		    tutorialAtlasTask = null;
		}
		
		if (myYoLib != null) {
			myYoLib.dispose();
			myYoLib = null;
		}
		
		if (myYoStageController != null) {
			myYoStageController.dispose();
			myYoStageController = null;
		}
		myView.waitScreen = null;
		myView.dispose();
		myView = null;
		
		// Model and moment controller exist only if the surface was ever created.
		if (myModel != null) {
			myModel.getLocation().onChange.remove(onLocationChange);
			myMomentController.dispose();
			myMomentController = null;
			myModel.dispose();
			myModel = null;
		}
		myController = null;
		if (glThreadController != null) {
			glThreadController.dispose();
			glThreadController = null;
		}
	}

	/**
	 * Creates the GL surface view; a banner is started only for free builds that are not on TV and
	 * not in screenshot, video capture or ad-skipping debug modes.
	 */
	public void onCreate() {
		AppGLSurfaceView value = new AppGLSurfaceView(this);
		myView.glView = value;
		
		boolean needAd = HostModel.isFree() && !DeviceProfile.isTv && !D.SCREEN_SHOOTING && !D.VIDEO_CAPTURE && !HostModel.DEBUG_SKIP_ADVERTISING;
		if (!needAd) return;
		
		myController.startBannerController();
	}

	/**
	 * Adds the GL view to rootView and starts the launch composite; completion arrives through
	 * onPreloadFinish.
	 */
	public void preload(ViewGroup rootView) {
		myIsPreloading = true;
		
		AppGLSurfaceView glView = myView.glView;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// A value of -1 keeps the match-parent size; other values force a fixed pixel size.
		if (D.SCREEN_WIDTH != -1) params.width = D.SCREEN_WIDTH;
		if (D.SCREEN_HEIGHT != -1) params.height = D.SCREEN_HEIGHT;
		rootView.addView(glView, params);
		
		
		// Started now and completed only after the surface exists, so the composite waits for the
		// GL setup.
		mySurfaceCreatedTask = new ManualTask();
		mySurfaceCreatedTask.setName("Surface Created");
		mySurfaceCreatedTask.start();
		glView.onSurfaceCreated.add(onGLSurfaceCreated);
		if (D.debug) {
			glView.renderer.setDebugSoundManager(mySoundManager);
			glView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
		}
		
		myPreloadTask = new CompositeTask();
		myPreloadTask.setName("MainActivity.preload task");
		
		if (mySurfaceCreatedTask != null) myPreloadTask.add(mySurfaceCreatedTask);
		
		HostModel hostModel = Host.geti().getModel();
		LocationManager locationManager = hostModel.getLocationManager();
		
		// Role 2 always launches on the home location when any location is selected.
		if (locationManager.getSelectedId() != null && RsUtil.equal(myRole, 2)) {
			locationManager.setSelectedId(Location.ID_HOME);
		}

		String locationId = locationManager.getSelectedId();
		// Three paths: a known selection is used directly, an input id is looked up on the server
		// first, and with no selection the location is auto-detected.
		if (locationId != null) {
			if (inputLocationId == null) onLocationKnown(locationId);
			else {
				ServerLocationInfoRequest request = new ServerLocationInfoRequest(inputLocationId);
				ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(request);
				task.onFinishSignal.add(onInputLocationInfoLoad);
				myPreloadTask.add(task, true);
			}
		} else {
			Task task = createLocationAutoDetectTask();
			// When no auto-detect is possible, the first-launch handling runs at once with no
			// location info.
			if (task == null) onFirstLocationKnown(null);
			else myPreloadTask.add(task, true);
		}
		HostPreloadTask hostPreloadTask = Host.geti().getPreloadTask();
		// The host preload is shared, so it is only waited on when it has not finished yet.
		if (!hostPreloadTask.isFinished()) myPreloadTask.add(hostPreloadTask);
		myPreloadTask.onFinishCallback = onPreloadFinish;
		myPreloadTask.start();
	}

	/**
	 * Runs on the GL thread once the composite has finished without being cancelled.
	 */
	private void afterPreload() {
		D.logLiveButton("AppPhoneScreen.afterPreload(), myIsDisposing=" + myIsDisposing + ", isPreloadCancelled=" + myPreloadTask.isCancelled());
		if (myIsDisposing) return;

		myIsPreloading = false;
		boolean isCancel = myPreloadTask.isCancelled();
		myPreloadTask.onFinishCallback = null;
		myPreloadTask.dispose();
		myPreloadTask = null;
		

		if (isCancel) return;
		
		// onStop skips stopContent while preloading, so a stop that happened during preload is
		// applied here.
		if (myIsStopped) stopContent();
		
		myView.afterPreload();
		
		myView.screen.yostage = myYoStageController.getYoStage();
		BaseTextureLoadTask overcastTextureTask = myYoStageController.getYoStage().getTextures().overcastTextureTask;
		// Overcast texture and UI atlas are required by the scene; their absence is treated as
		// fatal.
		if (overcastTextureTask.getTexture() == null) throw new RuntimeException("Overcast texture missing, error=" + overcastTextureTask.getError());
		if (YoLibrary.getThreadInstance().uiAtlas == null) throw new RuntimeException("YoLibrary.uiAtlas is null");
		
		HostModel hostModel = Host.geti().getModel();
		reflectLicense();
		// License is reflected before listening, so the limit is correct even if no change ever
		// fires.
		hostModel.getLicenseManager().onChange.add(onLicenseChange);
		// The stage controller takes the launch landscape from the finished load task before the
		// task is disposed.
		myYoStageController.afterPreload(myLandscapeLoadTask);
		myLandscapeLoadTask.dispose();
		myLandscapeLoadTask = null;
		myController.afterPreload();
		start();
	}

	/**
	 * Runs on the main thread after surface creation, because the loads need the renderer.
	 */
	private void addTexturesToPreloadTask() {
		PixiRenderer renderer = getView().getRenderer();
		if (renderer == null) throw new RuntimeException("PixiRenderer is null");
		
		myUiPreloadTask = new UiPreloadTask(renderer);
		// An already finished UI preload is not added and gets no finish listener.
		if (!myUiPreloadTask.isFinished()) {
			myUiPreloadTask.onFinishCallback = onUiPreloadFinish;
			myPreloadTask.add(myUiPreloadTask);
		}

		// Tutorial atlas is loaded off TV when any tutorial or HUD swipe step is still incomplete,
		// or in screenshot or video capture mode.
		if (!DeviceProfile.isTv &&
				(!OptionsGeneral.isTutorialComplete() 
				|| !OptionsGeneral.isTutorialInspectorComplete()
				|| !OptionsGeneral.wasHudSwipedUp()
				|| !OptionsGeneral.wasHudSwipedDown()
				|| D.SCREEN_SHOOTING
				|| D.VIDEO_CAPTURE
				)) {
			TextureAtlasLoadTask tutorialAtlasTask = new TextureAtlasLoadTask(renderer, "tutorial");
			tutorialAtlasTask.filtering = 1;
			this.tutorialAtlasTask = tutorialAtlasTask;
			myPreloadTask.add(tutorialAtlasTask);
		}
		
		myPreloadTask.add(myYoStageController.getYoStage().getTextures().requestLoadTask());
		
	}
	
	/**
	 * Picks geo detection when the availability check returns 0 (success), location services are
	 * on and a monitor exists; otherwise uses IP detection only in role 3, else returns null.
	 */
	private Task createLocationAutoDetectTask() {
		
		{
		    Bundle bundle = new Bundle();
		    Host.geti().firebaseAnalytics.logEvent("create_location_autodetect_task", bundle);
		}
		
		HostModel hostModel = Host.geti().getModel();
		LocationManager locationManager = hostModel.getLocationManager();
		
		Task result = null;
		GeoLocationMonitor locationMonitor = locationManager.getGeoLocationMonitor();
		int locationServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
		boolean locationServicesEnabled = locationServicesAvailable == 0 && RsAndroidUtil.isLocationServicesEnabled(getContext()) && locationMonitor != null;
		
		if (locationServicesEnabled) {
			Bundle bundle = new Bundle();
			Host.geti().firebaseAnalytics.logEvent("location_detection_available", bundle);
			result = createGeoLocationAutoDetectTask();
		}
		else if (myRole == 3){
			result = createIpLocationAutoDetectTask();
		}
		else {
			Bundle bundle = new Bundle();
			Host.geti().firebaseAnalytics.logEvent("location_detection_unavailable", bundle);
		}
		return result;
	}

	/**
	 * Builds a composite in which, on Android 6 and later, a manual permission task comes first
	 * and the 10-second geo request runs after it.
	 */
	private Task createGeoLocationAutoDetectTask() {
		CompositeTask result = new CompositeTask();
		result.setName("GeoLocation auto-detect composite");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			myFirstLocationPermissionTask = new ManualTask();
			result.add(myFirstLocationPermissionTask);
		}
		HostModel hostModel = Host.geti().getModel();
		LocationManager locationManager = hostModel.getLocationManager();
		GeoLocationMonitor locationMonitor = locationManager.getGeoLocationMonitor();
		if (locationMonitor == null) throw new RuntimeException("locationMonitor is null");
		GeoLocationRequestTask requestTask = new GeoLocationRequestTask(locationMonitor);
		requestTask.onFinishSignal.add(onGeoLocationAutoDetectFinish);
		requestTask.timeoutMs = 10000;
		
		// "successive" makes the request wait for the permission task to finish.
		result.add(requestTask, false, "successive");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The permission task is started before asking, so done() is valid whenever the
			// callback arrives.
			myFirstLocationPermissionTask.start();
			atomicRequestLocationPermission(new PermissionCallback() {
				@Override
				public void onResult(boolean granted) {
					myFirstLocationPermissionTask.done();
				}
			});
		}
		return result;
	}

	/**
	 * Asks the server to resolve the location with the id "auto".
	 */
	private Task createIpLocationAutoDetectTask() {
		ServerLocationInfoRequest request = new ServerLocationInfoRequest("auto");
		ServerLocationInfoLoadTask task = new ServerLocationInfoLoadTask(request);
		task.onFinishSignal.add(onIpLocationAutoDetectFinish);
		return task;
	}

	/**
	 * First-launch handling: registers the detected location (possibly null) as home, logs whether
	 * a home id now exists and whether location services and fine-location permission are
	 * available, saves options and launches on home.
	 */
	private void onFirstLocationKnown(LocationInfo locationInfo) {
		HostModel hostModel = Host.geti().getModel();
		LocationManager locationManager = hostModel.getLocationManager();
		locationManager.addFirstAutoDetectedLocation(locationInfo);
		locationManager.apply();
		
		{
			Bundle bundle = new Bundle();
			Host.geti().firebaseAnalytics.logEvent("on_first_location_known", bundle);
		}
		{
			Bundle bundle = new Bundle();
			Host.geti().firebaseAnalytics.logEvent(locationManager.getHomeId() != null ? "geo_location_found" : "geo_location_not_found", bundle);
		}

		Tracker tracker = Host.geti().getTracker();
        tracker.send(new HitBuilders.EventBuilder()
        	.setCategory("firstLaunch")
            .setAction("autoDetection")
            .setLabel(locationManager.getHomeId() != null ? "yes" : "no")
            .build());
		
		
		int locationServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
		boolean locationServicesEnabled = locationServicesAvailable == 0 && RsAndroidUtil.isLocationServicesEnabled(getContext());
		

		// From Android 6 the fine-location permission must also be granted for location services
		// to count as enabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) locationServicesEnabled = locationServicesEnabled && myContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		
        tracker.send(new HitBuilders.EventBuilder()
        	.setCategory("firstLaunch")
            .setAction("geoLocation")
            .setLabel(locationServicesEnabled ? "yes" : "no")
            .build());
		
		Options opt = Options.getWrite();
		opt.invalidate();
		
		onLocationKnown(Location.ID_HOME);
	}

	/**
	 * Records the launch id and adds a watcher task so the composite waits for the landscape; GL
	 * work is queued here only if the surface already exists, otherwise onGLSurfaceCreated starts
	 * it.
	 */
	private void onLocationKnown(String locationId) {
		myLaunchLocationId = locationId;
		myLoadLandscapeWatcherTask = new ManualTask();
		myLoadLandscapeWatcherTask.setName("Load Landscape");
		myPreloadTask.add(myLoadLandscapeWatcherTask);
		myLoadLandscapeWatcherTask.start();
		if (glThreadController != null) {
			glThreadController.queueEvent(new Runnable() {
				@Override
				public void run() {
					if (myIsDisposing) return;
					glOnLocationKnown();
				}
			});
		}
	}
	
	/**
	 * Applies the launch location to the model on the GL thread and starts loading its landscape.
	 */
	private void glOnLocationKnown() {
		if (myIsGlOnLocationKnownCalled) {
			D.severeStackTrace("glOnLocationKnown() is already called");
			return;
		}
		myIsGlOnLocationKnownCalled = true;
		myModel.getLocation().setLocationId(myLaunchLocationId);
		preloadLandscape();
	}

	/**
	 * Installs the loaded UI atlas for this thread and the font atlas, builds the theme, gives the
	 * stage and wait screen their fonts and switches the wait screen to its progress page.
	 */
	private void glOnUiPreloadFinish() {
		if (myIsDisposing) return;
		WaitScreen waitScreen = getView().waitScreen;
		if (myUiPreloadTask.isCancelled()) return;
		
		YoLibrary.getThreadInstance().uiAtlas = myUiPreloadTask.getAtlas();
		TextureManager tm = getView().getRenderer().getTextureManager();
		TextureAtlas atlas = myUiPreloadTask.getAtlas();
		Stage.getThreadInstance().getFontAtlas().setup(tm, atlas);
		
		if (D.debug) {
		}
		
		// The task is released once its atlas is installed.
		myUiPreloadTask.release();
		myUiPreloadTask = null;
		UiManager uiManager = myView.getStage().getUiManager();
		
		YoTheme theme = new YoTheme(uiManager);
		uiManager.theme = theme;
		
		// switch the yo stage fonts to the theme fonts
		YoStage yoStage = myYoStageController.getYoStage();
		yoStage.mediumFontStyle = theme.getMediumFontStyle();
		yoStage.smallFontStyle = theme.getSmallFontStyle();

		waitScreen.mediumFontStyle = theme.getMediumFontStyle();
		waitScreen.smallFontStyle = theme.getSmallFontStyle();
		waitScreen.temperatureFontStyle = theme.getTemperatureFontStyle();
		waitScreen.setPage(waitScreen.requestProgressPage());
		getView().getStage().setBackgroundColor(0x000000);
		
		// notify once the WaitScreen has been drawn
		getView().getRenderer().afterDrawCalls.add(new Runnable() {
			
			@Override
			public void run() {
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
					
					@Override
					public void run() {
						if (myIsDisposing) return;
						onAfterLaunchWaitScreenShown.dispatch(null);
					}
				});
			}
		});
	}
	
	/**
	 * Resolves the launch landscape, starts its load and, on the main thread, completes the
	 * watcher task when the load finishes, including when it fails or is cancelled.
	 */
	private void preloadLandscape() {
		String landscapeId = Host.geti().getLandscapeStringForLocationId(myLaunchLocationId);
		if (inputLandscapeId != null) {
			landscapeId = inputLandscapeId;
			
			// modify location info to reflect selected landscape
			LocationManager m = Host.geti().getModel().getLocationManager();
			// The override is stored in the resolved location's info, the location manager is
			// invalidated and options are saved on the main thread.
			String locationId = m.resolveId(myLaunchLocationId);
			LocationInfo info = LocationInfoCollection.geti().get(locationId);
			if (info != null) {
				info.setLandscape(inputLandscapeId);
				m.invalidate();
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
					
					@Override
					public void run() {
						Options.getWrite().invalidate();
						
					}
				});
			}
		}
		YoStage yoStage = myYoStageController.getYoStage();
		LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(yoStage, landscapeId);
		task.onFinishCallback = new Task.OnFinishListener() {
			
			@Override
			public void onFinish(TaskEvent event) {
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
					
					@Override
					public void run() {
						if (myIsDisposing) return;
						myLoadLandscapeWatcherTask.done();
						myLoadLandscapeWatcherTask = null;
					}
				});
			}
		};
		myLandscapeLoadTask = task;
		myLandscapeLoadTask.start();
		ProgressWaitPage waitPage = getView().waitScreen.getProgressPage();
		// The progress page may not exist yet if the UI preload has not finished.
		if (waitPage != null) waitPage.setLocationId(myLaunchLocationId);
		
	}

	/**
	 * Runs on the GL thread at the end of afterPreload: flushes deferred work, starts listening
	 * for location changes, then on the main thread enables sensors and options and fades the wait
	 * screen.
	 */
	private void start() {
		RsThreadManager.getCurrentThreadController().getDeferrer().apply();
		D.p("AppController.start(), ms=" + (System.currentTimeMillis() - myStartMs));
		AppModel model = getModel();
		model.getLocation().onChange.add(onLocationChange);
		
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (myIsDisposing) return;
				// Sensor playback starts only when the app is not stopped; startContent turns it
				// on later otherwise.
				if (!myIsStopped) myAccelerometerController.setPlay(true);
				myAccelerometerController.onShake.add(onShake);
				myAccelerometerController.setParallaxEnabled(OptionsGeneral.isParallaxEnabled());
				onAfterStart.dispatch(null);
				reflectOptions();
				Options.getRead().onChange.add(onOptionsChange);
				
				// Nested afterDrawCalls put the fade two frames after this point, so the scene has
				// been drawn before the wait screen fades.
				getView().getRenderer().afterDrawCalls.add(new Runnable() {
					
					@Override
					public void run() {
						// fade out the wait screen one frame later
						getView().getRenderer().afterDrawCalls.add(new Runnable() {
							
							@Override
							public void run() {

								if (myIsDisposing) return;
								WaitScreen waitScreen = getView().waitScreen;
								if (myIsDisposing) return;
								waitScreen.fadeOut(onScreenFadeIn);
								
							}
						});
						
					}
				});
				
			}
		});
		

	}

	/**
	 * Only parallax follows options here.
	 */
	private void reflectOptions() {
		myAccelerometerController.setParallaxEnabled(OptionsGeneral.isParallaxEnabled());
	}

	public boolean isPaused() {
		return myIsPaused;
	}

	public boolean isStopped() {
		return myIsStopped;
	}

	/**
	 * The start signal always fires, but content is not started while preloading; afterPreload
	 * starts from running content and only applies a stop.
	 */
	public void onStart() {
		if (DEBUG_LIFECYCLE) D.p("App.onStart()");
		if (!myIsStopped) D.severe("App.onStart(), already started");
		
		myIsStopped = false;
		onStartSignal.dispatch(null);
		if (myIsPreloading) return;
		if (myIsDisposing) return;
		startContent();
	}

	/**
	 * Mirror of onStart: during preload the stop is applied later by afterPreload.
	 */
	public void onStop() {
		if (DEBUG_LIFECYCLE) D.p("App.onStop()");
		if (myIsStopped) D.severe("App.onStop(), already stopped");
		
		myIsStopped = true;
		onStopSignal.dispatch(null);
		
		if (myIsPreloading) return;
		if (myIsDisposing) return;
		stopContent();
	}

	/**
	 * Pause state only records and signals; rendering is paused by stopContent.
	 */
	public void onResume() {
		if (DEBUG_LIFECYCLE) D.p("App.resume()");
		if (!myIsPaused) D.severe("App.resume(), already resumed");
		myIsPaused = false;
		onResumeSignal.dispatch(null);
	}

	public void onPause() {
		if (DEBUG_LIFECYCLE) D.p("App.pause()");
		if (myIsPaused) D.severe("App.pause(), already paused");
        myIsPaused = true;
        onPauseSignal.dispatch(null);
	}

	/**
	 * Resumes sensors, cancels both reset timers, resumes renderer and GL view, then on the GL
	 * thread lets the controller wake and resumes weather auto-update.
	 */
	private void startContent() {
		myAccelerometerController.setPlay(true);
		stopResetToLiveTimer();
		stopResetToHomeTimer();
		getView().screen.stage.renderer.onAppPauseChange(false);
		getView().glView.onResume();
		glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (myIsDisposing) return; 
				myController.releaseSleep();
			    myModel.setWeatherAutoUpdate(true);
			}

		});
	}

	/**
	 * Sensors stop first, then the GL thread puts the controller to sleep and halts weather
	 * updates; back on the main thread the GL view is paused only if the app is paused by then.
	 */
	private void stopContent() {
		myAccelerometerController.setPlay(false);
		glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (myIsDisposing) return;
				myController.requestSleep();
				myModel.setWeatherAutoUpdate(false);
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
					
					@Override
					public void run() {
						if (myIsDisposing) return;
						if (!myIsPaused) return;
						getView().glView.onPause();
						getView().screen.stage.renderer.onAppPauseChange(true);
					}
				});
			}

		});
	}

	public void handleTutorialFinish() {
	}

	/**
	 * Starts the interstitial controller for free builds outside capture and ad-skipping modes
	 * when a fragment exists, then signals onAfterFadeIn; unlike the banner, TV is not excluded.
	 */
	private void afterFadeIn() {
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (myIsDisposing) return;
		        boolean needAd = HostModel.isFree() && !D.SCREEN_SHOOTING && !D.VIDEO_CAPTURE && !HostModel.DEBUG_SKIP_ADVERTISING;
		        if (needAd && getFragment() != null) {
					myController.startInterstitialController();
		        }
		        onAfterFadeIn.dispatch(null);
			}
		});
	}

	public void onConfigurationChanged() {
		BannerController bc = myController.getBannerController();
		if (bc != null) bc.update();
	}

	public abstract void atomicRequestLocationPermission(PermissionCallback callback);
	public abstract void requestExternalStoragePermission(PermissionCallback callback);
	
	/**
	 * The moment model's weather controller gets the day limit from the license.
	 */
	private void reflectLicense() {
		AppModel model = getModel();
		HostModel hostModel = Host.geti().getModel();
		model.getMomentModel().weatherController.setLimitedDaysCount(hostModel.getLicenseManager().getLimitedDaysCount());
	}
	
	/**
	 * Ads update on the calling thread; the moment model is touched only on the GL thread.
	 */
	private void onLicenseChange() {

		BannerController bc = myController.getBannerController();
		if (bc != null) bc.update();
		
		InterstitialController ic = myController.getInterstitialController();
		if (ic != null) ic.update();
		
		glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				if (myIsDisposing) return;
				// The moment model lives on the GL thread.
				reflectLicense();
				getView().screen.invalidate();
			}
		});
	}

	/**
	 * Compares the selected id with the target of a pending select task, or with the model's
	 * location when none is pending; a mismatch selects the location, otherwise only the landscape
	 * is resolved. E.g. selected A while B is pending leads to selecting A.
	 */
	public void atomicResolveSelectedLocationAndLandscape(boolean isInstant) {
		HostModel hostModel = Host.geti().getModel();
		LocationManager locationManager = hostModel.getLocationManager();
		String selectedLocationId = locationManager.getSelectedId();
		if (selectedLocationId == null) {
			D.severe("resolveCurrentLocationAndLandscape(), locationManager.selectedId=null, skipped");
			return;
		}
		String modelLocationId = getModel().getLocation().getLocationId();
		String taskLocationId = mySelectLocationTask != null ?  locationManager.resolveId(mySelectLocationTask.getAbstractId()) : modelLocationId;  
		
		if (!RsUtil.equal(selectedLocationId, taskLocationId)) {
			atomicSelectLocation(selectedLocationId, isInstant);
			return;
		}
		
		String landscapeString = hostModel.getResolvedLandscapeStringForLocationId(selectedLocationId);
		atomicSelectLandscape(landscapeString, isInstant);
	}

	/**
	 * Logged even when skipped; selecting the model's current id does nothing. A new task replaces
	 * and cancels any pending one, and onLocationSelectFinish commits the result.
	 */
	public void atomicSelectLocation(String id, boolean isInstant) {
		Host.geti().getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("app")
				.setAction("atomicSelectLocation")
				.build());
		if (id == null) {
			D.severe("atomicSelectLocation(), locationId=null, skipped");
			return;
		}
		String currentId = getModel().getLocation().getLocationId();
		if (RsUtil.equal(id, currentId)) return;
		
        InterstitialController ic = myController.getInterstitialController();
        if (ic != null) ic.requestShow();
		
		AppView view = getView();
		SelectLocationTask task = new SelectLocationTask(myYoStageController, id);
		myController.getWaitScreenController().addTask(task, isInstant);
		if (mySelectLocationTask != null) mySelectLocationTask.cancel();
		mySelectLocationTask = task;
		task.onFinishCallback = onLocationSelectFinish;
		
		// The progress page gets the id only when its resolved info is known locally, otherwise
		// null.
		String locationId = Host.geti().getModel().getLocationManager().resolveId(id);
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		locationId = info == null ? null : id;
		
		view.waitScreen.requestProgressPage().setLocationId(locationId);

	}

	/**
	 * GL thread only. The change runs as a wait-screen task: unless forceApply, an unchanged
	 * landscape is skipped; otherwise it is written into the location info and loaded, and options
	 * are saved.
	 */
	public void atomicSelectLandscapeToCurrentLocation(final String landscapeString, final boolean isInstant, final boolean forceApply) {
		if (Thread.currentThread() != glThreadController.getThread()) throw new RuntimeException("not GL thread");
		if (landscapeString == null) return;
		myController.getWaitScreenController().addTask(new RunnableTask(new Runnable() {
			
			@Override
			public void run() {
				String locationId = myModel.getLocation().getResolvedId();
				LocationInfo info = LocationInfoCollection.geti().get(locationId);
				String landscapeId = info.getLandscape();
				if (!forceApply && RsUtil.equal(landscapeId, landscapeString)) return;
				info.setLandscape(landscapeString);
				info.apply();
				atomicSelectLandscape(landscapeString, isInstant);
				
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
					
					@Override
					public void run() {
						Options opt = Options.getWrite();
						opt.invalidate();
						
					}
				});
			}
		}), isInstant);
	}
	
	public void atomicSelectLandscapeToCurrentLocation(final String landscapeString, boolean isInstant) {
		atomicSelectLandscapeToCurrentLocation(landscapeString, isInstant, false);
	}

	/**
	 * Records the choice in options on the main thread even when nothing changes. Returns null for
	 * a null string or when it equals the pending load's landscape (or the current one if no load
	 * is pending); otherwise cancels any pending load and returns the new task.
	 */
	public Task atomicSelectLandscape(final String landscapeString, boolean isInstant) {
		Host.geti().getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("app")
				.setAction("atomicSelectLandscape")
				.build());
		if (landscapeString == null) {
			D.severeStackTrace("AppController.atomicSelectLandscape(), landscapeString=null, skipped");
			return null;
		}
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				OptionsGeneral.setAnyLandscapeWasSelected();
				// Index 0 means the string starts with this prefix.
				if (landscapeString.indexOf("com.yowindow.") == 0) OptionsGeneral.setNativeLandscapeSelected(landscapeString);
				
			}
		});
		YoStage yostage = getView().screen.yostage;
		Landscape landscape = yostage.getLandscape();
		String currentLandscapeString = landscape.info.getId();
		currentLandscapeString = myLandscapeLoadTask != null ? myLandscapeLoadTask.landscapeString : currentLandscapeString;
		if (RsUtil.equal(currentLandscapeString, landscapeString)) {
			return null;
		}
		if (myLandscapeLoadTask != null) {
			myLandscapeLoadTask.cancel();
			myLandscapeLoadTask = null;
		}
		LandscapeLoadTask task = Host.geti().createLandscapeLoadTask(yostage, landscapeString);
		myLandscapeLoadTask = task;
        InterstitialController ic = myController.getInterstitialController();
        if (ic != null) ic.requestShow();
        task.onFinishCallback = onLandscapeSelectionLoadFinish;
		myController.getWaitScreenController().addTask(task, isInstant);
		return task;
	}

	/**
	 * On the GL thread, forces a reload of current weather and forecast; the location must already
	 * be set. In debug auto-reload mode the current weather is also reloaded every 5000 ms, and
	 * the loop is created only once.
	 */
	public void updateWeather() {
		glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				Location location = getModel().getLocation();
				if (location.getLocationId() == null) throw new RuntimeException("Location is not initialized yet, App.isDisposing=" + myIsDisposing);
				final LocationWeather lw = location.weather;
				lw.current.reload(true);
				lw.forecast.reload(true);
				
				if (DEBUG_AUTO_RELOAD) {
					if (myDebugAutoUpdateRunnable == null) {
						myDebugAutoUpdateRunnable = new Runnable() {
							
							@Override
							public void run() {
								lw.current.reload(true);
								glThreadController.postDelayed(this, 5000);
							}
						};
						myDebugAutoUpdateRunnable.run();
					}
				}
			}
		});
	}

	/**
	 * Reset before start so the full timeout counts from now.
	 */
	public void startResetToLiveTimer() {
		myResetToLiveTimer.reset();
		myResetToLiveTimer.start();
	}

	public void stopResetToLiveTimer() {
		myResetToLiveTimer.stop();
	}

	/**
	 * Reset before start so the full two minutes count from now.
	 */
	public void startResetToHomeTimer() {
		myResetToHomeTimer.reset();
		myResetToHomeTimer.start();
	}

	public void stopResetToHomeTimer() {
		myResetToHomeTimer.stop();
	}

	/**
	 * Opens the store page URL; if no app can handle it, opens the web store page instead.
	 * NEW_TASK is needed because myContext may not be an activity.
	 */
	public void openYoWindowUnlimitedStorePage() {
		String unlimitedStorePageUrl = HostModel.getUnlimitedStorePageUrl();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(unlimitedStorePageUrl));
		try {
            myContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// fall back to the Play Store web page
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app"));
            myContext.startActivity(intent);
		}
	}

	public boolean isNativeUiOpen() {
		return myIsNativeUiOpen;
	}
	
	public Signal onNativeUiOpen = new Signal();

	public Signal onNativeUiClose = new Signal();

	public Signal onAdTapped = new Signal();

	public Signal onStartSignal = new Signal();

	public Signal onStopSignal = new Signal();

	public Signal onResumeSignal = new Signal();

	public Signal onPauseSignal = new Signal();
	/**
	 * Main thread only: marks native UI as open, signals and puts the GL controller to sleep;
	 * afterNativeUiClosed undoes each step.
	 */
	public void beforeNativeUiOpen() {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("not main thread");
		myIsNativeUiOpen = true;
		onNativeUiOpen.dispatch(null);
		glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				getController().requestSleep();
			}
		});

	}
	
	public void afterNativeUiClosed() {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) throw new RuntimeException("not main thread");
		// A close without a matching open is logged but still carried out.
		if (!myIsNativeUiOpen) D.severeStackTrace("already closed");  
		myIsNativeUiOpen = false;
		onNativeUiClose.dispatch(null);
		glThreadController.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				getController().releaseSleep();
				
			}
		});
		
	}

	public Fragment getFragment() {
		return myFragment;
	}

	/**
	 * Returns the view group that hosts the banner, or null.
	 */
	public ViewGroup getBannerContainer() {
		return null;
	}
	
    /**
     * Returns the TextView for the "Remove ads" button, or null.
     */
    public TextView getBannerRemoveTextView() {
		return null;
	}

    public AppController getController() {
		return myController;
	}

    public AppMomentController getMomentController() {
    	return myMomentController;
    }
    
    
	public AccelerometerController getAccelerometerController() {
		return myAccelerometerController;
	}

	public RsSoundManager getSoundManager() {
		return mySoundManager;
	}

	public AppModel getModel() {
		return myModel;
	}

	public AppView getView() {
		return myView;
	}

	public Context getContext() {
		return myContext;
	}

	public boolean isPreloading() {
		return myIsPreloading;
	}

	public void setRole(int role) {
		myRole = role; 
	}

	public int getRole() {
		return myRole;
	}

	/**
	 * Created on first request and reused afterwards.
	 */
	public ScreenshotController requestScreenshotController() {
		if (myScreenshotController == null) {
			myScreenshotController = new ScreenshotController(this);
		}
		return myScreenshotController;

	}

	/**
	 * Created on first request and reused afterwards.
	 */
	public VideoCaptureController requestVideoCaptureController() {
		if (myVideoCaptureController == null) {
			myVideoCaptureController = new VideoCaptureController(this);
		}
		return myVideoCaptureController;
	}

	public boolean isDisposing() {
		return myIsDisposing;
	}

	public YoStageController getYoStageController() {
		return myYoStageController;
	}
}
