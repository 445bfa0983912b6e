/*
 * All stage work runs on the GL thread, reached through queueGl, while Android calls arrive on the
 * main thread. The volatile visible and disposing flags are the state the two threads share.
 * Start-up happens in a fixed order: start, then the first surface creation, then glStart, then
 * the composite preload, then afterPreload, which builds the screen, sets myIsStarted and only
 * then registers the option and widget listeners from the main thread. Once dispose sets
 * myIsDisposing, every queued runnable is dropped, and dispose tears down the stage on the GL
 * thread.
 */
package yo.wallpaper;

import android.os.ConditionVariable;
import android.view.MotionEvent;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.controls.UiManager;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.PixiRenderer;
import rs.lib.pixi.Stage;
import rs.lib.task.CompositeTask;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.texture.TextureAtlas;
import rs.lib.time.Moment;
import rs.lib.util.RsUtil;

import yo.host.Host;
import yo.host.HostPreloadTask;
import yo.host.UiPreloadTask;
import yo.host.WidgetMomentChangeEvent;
import yo.host.controller.AccelerometerController;
import yo.host.model.options.Options;
import yo.host.view.YoTheme;
import yo.lib.YoLibrary;
import yo.lib.model.location.Location;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;
import yo.wallpaper.model.WallpaperModel;
import yo.wallpaper.model.options.OptionsWallpaper;
import yo.wallpaper.view.DefaultWallpaperScreen;
import yo.wallpaper.view.WallpaperScreen;
import yo.wallpaper.view.WallpaperView;
import yo.wallpaper.view.WallpaperYoStageController;

/**
 * Runs one wallpaper engine. Once the GL surface exists it makes the model (the home location) and
 * the stage, and preloads the UI atlas, the stage textures and the landscape: the wallpaper's own
 * choice, else the location's. Then it shows the screen, plays the stage while the wallpaper is
 * visible, and follows the home screen offset, the options and the location picked on a widget.
 * Android calls come on the main thread; the stage work is queued to the GL thread.
 */
public class WallpaperController {
	private Wallpaper.Engine myEngine;
	private AccelerometerController myAccelerometerController = new AccelerometerController();
	private WallpaperModel myModel;
	private WallpaperYoStageController myYoStageController;
	private CompositeTask myPreloadTask;
	private UiPreloadTask myUiPreloadTask;
	private LandscapeLoadTask myLandscapeLoadTask;
	private YoLibrary myYoLib;
	/**
	 * Written on the main thread and read on the GL thread, so volatile keeps both sides current.
	 */
	private volatile boolean myIsVisible;
	private volatile boolean myIsDisposing;
	/**
	 * Set and read only on the GL thread. It stays false until the screen exists, and the GL
	 * handlers check it before touching the screen or stage.
	 */
	private boolean myIsStarted;
	/**
	 * Starts centred. The GL thread writes it, and the screen reads it through getOffsetX during
	 * layout.
	 */
	private float myOffsetX = 0.5f;

	private EventListener onSurfaceCreated = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// A second call is a lost GL context; the renderer uploads the textures again.
			getRenderer().onSurfaceCreated.remove(this);
			// If the surface arrives after disposal has begun, nothing is built.
			if (myIsDisposing) return;
			glStart();
		}
	};

	private Task.OnFinishListener onPreloadFinish = new Task.OnFinishListener() {
		@Override
		public void onFinish(TaskEvent event) {
			// Whatever thread finishes the preload, afterPreload runs on the GL thread, and only
			// while not disposing.
			queueGl(new Runnable() {
				@Override
				public void run() {
					afterPreload();
				}
			});
		}
	};

	private Task.OnFinishListener onLandscapeLoadFinish = new Task.OnFinishListener() {
		@Override
		public void onFinish(final TaskEvent event) {
			queueGl(new Runnable() {
				@Override
				public void run() {
					LandscapeLoadTask task = (LandscapeLoadTask) event.getTask();
					// A newer glReloadLandscape cancels the older task and replaces the field. A
					// superseded task is therefore only disposed, and its result never overrides
					// the newer choice.
					if (task != myLandscapeLoadTask) {
						task.dispose();
						return;
					}
					myLandscapeLoadTask = null;
					// A cancelled result is dropped. A load error is handed on so the stage
					// controller can show it.
					if (!task.isCancelled()) myYoStageController.selectLandscape(task.landscape, task.getError());
					task.dispose();
				}
			});
		}
	};

	private EventListener onStageResize = new EventListener() {
		@Override
		public void onEvent(Event event) {
			Stage stage = getRenderer().stage;
			// Called once directly in afterPreload to size the screen, then on every stage resize.
			myEngine.getView().screen.setSize(stage.getWidth(), stage.getHeight());
		}
	};

	private EventListener onOptionsChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			// Sound volume and the tilt sensor are applied on the main thread right away. Play
			// state and landscape follow on the GL thread.
			reflectOptions();
			queueGl(new Runnable() {
				@Override
				public void run() {
					glReflectPlay();
					glReloadLandscape();
					myEngine.getView().screen.invalidate();
				}
			});
		}
	};

	private EventListener onSelectionChange = new EventListener() {
		@Override
		public void onEvent(Event event) {
			WidgetMomentChangeEvent e = (WidgetMomentChangeEvent) event;
			// A selection with no location id means home.
			final String locationId = e.locationId == null ? Location.ID_HOME : e.locationId;
			final Moment moment = new Moment();
			// The moment is copied now, so later changes to the event's moment do not reach the
			// queued work.
			moment.assign(e.moment);
			queueGl(new Runnable() {
				@Override
				public void run() {
					myModel.getLocation().setLocationId(locationId);
					myModel.getMomentModel().moment.assign(moment);
					myModel.getMomentModel().moment.apply();
					// The new location may call for another landscape.
					glReloadLandscape();
					myEngine.getView().screen.invalidate();
				}
			});
		}
	};

	public WallpaperController(Wallpaper.Engine engine) {
		myEngine = engine;
	}

	public void start() {
		// Nothing is built until the GL surface exists. The listener removes itself on its first
		// call.
		getRenderer().onSurfaceCreated.add(onSurfaceCreated);
	}

	/**
	 * Main thread: the stage is taken apart on the GL thread, between frames, and waited for.
	 */
	public void dispose() {
		// Set first, so that every queued GL runnable and the pending listener registration from
		// afterPreload are skipped from now on.
		myIsDisposing = true;
		Options.getRead().onChange.remove(onOptionsChange);
		Host.geti().getWidgetSelectionController().onSelectionChange.remove(onSelectionChange);
		myAccelerometerController.setPlay(false);
		// Host is told to stop only if it was told the wallpaper was playing.
		if (myIsVisible) Host.geti().setWallpaperPlaying(false);
		final ConditionVariable done = new ConditionVariable();
		// Queued directly rather than through queueGl, which would drop the runnable now that
		// myIsDisposing is true.
		myEngine.getView().glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				glDispose();
				done.open();
			}
		});
		// Waits at most 2000 ms. If the GL thread has not run the teardown by then, dispose
		// returns anyway.
		done.block(2000);
	}

	private void glDispose() {
		// Finish handlers of cancelled tasks go through queueGl and are skipped, so the tasks are
		// not handed to a stage being torn down.
		if (myPreloadTask != null) myPreloadTask.cancel();
		if (myLandscapeLoadTask != null) myLandscapeLoadTask.cancel();
		WallpaperView view = myEngine.getView();
		// The screen exists only after a successful preload.
		if (view.screen != null) {
			getRenderer().stage.removeChild(view.screen);
			view.screen.dispose();
			view.screen = null;
		}
		if (myYoStageController != null) myYoStageController.dispose();
		if (myModel != null) myModel.dispose();
		UiManager uiManager = getRenderer().stage.getUiManager();
		if (uiManager.theme != null) uiManager.theme.dispose();
		if (myYoLib != null) myYoLib.dispose();
	}

	public void setVisible(final boolean visible) {
		myIsVisible = visible;
		Host.geti().setWallpaperPlaying(visible);
		reflectOptions();
		if (visible) {
			// The renderer and GL view are resumed before the queued glReflectPlay so that the GL
			// thread runs it. Pausing happens in glReflectPlay when the wallpaper is hidden.
			getRenderer().onAppPauseChange(false);
			myEngine.getView().glView.onResume();
		}
		queueGl(new Runnable() {
			@Override
			public void run() {
				glReflectPlay();
			}
		});
	}

	/**
	 * 0 shows the left end of the scene, 1 the right end (the home screen's first and last page).
	 */
	public void setOffsetX(final float value) {
		queueGl(new Runnable() {
			@Override
			public void run() {
				// An unchanged value causes no relayout. For example, with a 1920-wide stage on a
				// 1080-wide screen, 0.25 puts the stage at floor(-840 * 0.25) = -210.
				if (myOffsetX == value) return;
				myOffsetX = value;
				if (myIsStarted) myEngine.getView().screen.invalidate();
			}
		});
	}

	public void onTouchEvent(MotionEvent event) {
		// The platform may reuse the original event after this call returns, so a copy is queued.
		// The GL thread recycles the copy after use.
		final MotionEvent e = MotionEvent.obtain(event);
		// The time is taken when the touch arrives, not when the GL thread gets to it.
		final long timestamp = System.currentTimeMillis();
		queueGl(new Runnable() {
			@Override
			public void run() {
				if (myIsStarted) getRenderer().stage.getInteractionManager().onTouchEvent(e, timestamp);
				e.recycle();
			}
		});
	}

	private void glStart() {
		PixiRenderer renderer = getRenderer();
		// Binds the library to the GL thread. afterPreload later reads it back through
		// getThreadInstance.
		myYoLib = YoLibrary.instantiate(Thread.currentThread());
		renderer.stage.getUiManager().setDpi(DeviceProfile.suggestUiDpiId());
		renderer.stage.setBackgroundColor(0x000000);
		myModel = new WallpaperModel();
		// Starts at home. A widget selection can later change the location.
		myModel.getLocation().setLocationId(Location.ID_HOME);
		myYoStageController = new WallpaperYoStageController(myEngine);
		YoStage yostage = myYoStageController.init();

		myPreloadTask = new CompositeTask();
		myPreloadTask.setName("Wallpaper preload");
		myUiPreloadTask = new UiPreloadTask(renderer);
		myPreloadTask.add(myUiPreloadTask);
		myPreloadTask.add(yostage.getTextures().requestLoadTask());
		// myModel must already be set, because resolveLandscapeString may read its location.
		myLandscapeLoadTask = Host.geti().createLandscapeLoadTask(yostage, resolveLandscapeString());
		// A landscape that fails to load leaves the sky alone, with the error shown.
		myPreloadTask.add(myLandscapeLoadTask, true);
		HostPreloadTask hostPreloadTask = Host.geti().getPreloadTask();
		// The host preload is waited for only if it is still running.
		if (!hostPreloadTask.isFinished()) myPreloadTask.add(hostPreloadTask);
		myPreloadTask.onFinishCallback = onPreloadFinish;
		myPreloadTask.start();
	}

	private void afterPreload() {
		// If the preload was cancelled or failed, no screen is built, and the remaining tasks are
		// disposed.
		boolean ok = !myPreloadTask.isCancelled() && myPreloadTask.getError() == null;
		myPreloadTask.dispose();
		myPreloadTask = null;
		if (!ok) {
			myUiPreloadTask.dispose();
			myUiPreloadTask = null;
			myLandscapeLoadTask.dispose();
			myLandscapeLoadTask = null;
			return;
		}
		Stage stage = getRenderer().stage;
		TextureAtlas atlas = myUiPreloadTask.getAtlas();
		YoLibrary.getThreadInstance().uiAtlas = atlas;
		stage.getFontAtlas().setup(getRenderer().getTextureManager(), atlas);
		// Released once the atlas has been handed to the library and the fonts.
		myUiPreloadTask.release();
		myUiPreloadTask = null;
		// The theme must exist before the screen, because the logo box and the selection indicator
		// take its medium font style when they are built.
		YoTheme theme = new YoTheme(stage.getUiManager());
		stage.getUiManager().theme = theme;
		YoStage yostage = getYoStage();
		yostage.mediumFontStyle = theme.getMediumFontStyle();
		yostage.smallFontStyle = theme.getSmallFontStyle();

		WallpaperScreen screen = new DefaultWallpaperScreen(myEngine);
		screen.yostage = yostage;
		myEngine.getView().screen = screen;
		stage.addChild(screen);
		// The stage controller takes the preloaded landscape before the task is disposed.
		myYoStageController.afterPreload(myLandscapeLoadTask);
		myLandscapeLoadTask.dispose();
		myLandscapeLoadTask = null;
		screen.afterPreload();
		onStageResize.onEvent(null);
		stage.onResize.add(onStageResize);
		// Set before glReflectPlay, which returns early until the screen is started.
		myIsStarted = true;
		glReflectPlay();
		// Listeners are added on the main thread. If dispose ran in the meantime, its removals are
		// already done, so adding them now is skipped.
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (myIsDisposing) return;
				Options.getRead().onChange.add(onOptionsChange);
				Host.geti().getWidgetSelectionController().onSelectionChange.add(onSelectionChange);
			}
		});
	}

	/**
	 * The stage plays while the wallpaper is visible, unless animations are off; the weather is kept
	 * up to date while visible. Once hidden, the GL view pauses.
	 */
	private void glReflectPlay() {
		if (!myIsStarted) return;
		// For example, when visible with dynamic mode off, the stage stands still but the weather
		// still updates.
		getYoStage().setPlay(myIsVisible && OptionsWallpaper.isDynamicMode());
		myModel.setWeatherAutoUpdate(myIsVisible);
		if (myIsVisible) return;
		// The pause runs on the main thread and checks again, because visibility may have come
		// back or disposal begun since it was queued.
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (myIsVisible || myIsDisposing) return;
				myEngine.getView().glView.onPause();
				getRenderer().onAppPauseChange(true);
			}
		});
	}

	/**
	 * Loads the landscape that the options and the location now ask for, unless it is shown or
	 * loading already.
	 */
	private void glReloadLandscape() {
		String landscapeString = resolveLandscapeString();
		Landscape landscape = getYoStage().getLandscape();
		// The current landscape is the one loading, if any, otherwise the shown one's id, or null
		// when none is shown.
		String current = myLandscapeLoadTask != null ? myLandscapeLoadTask.landscapeString : landscape.info == null ? null : landscape.info.getId();
		if (landscapeString == null || RsUtil.equal(current, landscapeString)) return;
		// The older task's finish handler sees it as stale and disposes it.
		if (myLandscapeLoadTask != null) myLandscapeLoadTask.cancel();
		myLandscapeLoadTask = Host.geti().createLandscapeLoadTask(getYoStage(), landscapeString);
		myLandscapeLoadTask.onFinishCallback = onLandscapeLoadFinish;
		myLandscapeLoadTask.start();
	}

	private String resolveLandscapeString() {
		String id = OptionsWallpaper.getSelectedLandscape();
		// A landscape chosen in the wallpaper options wins over the location's own landscape.
		return id != null ? id : Host.geti().getLandscapeStringForLocationId(myModel.getLocation().getLocationId());
	}

	/**
	 * Main thread: the sound volume and the tilt sensor, which runs while visible.
	 */
	private void reflectOptions() {
		myEngine.getSoundManager().setVolume(OptionsWallpaper.getSoundVolume());
		myAccelerometerController.setParallaxEnabled(OptionsWallpaper.isParallaxEnabled());
		// The sensor runs only while the wallpaper is visible and not being disposed.
		myAccelerometerController.setPlay(myIsVisible && !myIsDisposing);
	}

	private void queueGl(final Runnable r) {
		myEngine.getView().glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// The flag is checked when the runnable runs, not when it is queued.
				if (!myIsDisposing) r.run();
			}
		});
	}

	private PixiRenderer getRenderer() {
		return myEngine.getView().glView.renderer;
	}

	private YoStage getYoStage() {
		return myYoStageController.getYoStage();
	}

	public WallpaperModel getModel() {
		return myModel;
	}

	public AccelerometerController getAccelerometerController() {
		return myAccelerometerController;
	}

	public float getOffsetX() {
		return myOffsetX;
	}
}
