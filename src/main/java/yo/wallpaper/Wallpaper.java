/*
 * Android asks the service for an engine per wallpaper instance, and each engine owns one GL view,
 * one sound manager and one controller. The engine passes its surface and visibility events to the
 * view and controller, and passes offset and touch events to the controller. Other classes reach
 * the model, view, controller, sounds and context through the engine's getters.
 */
package yo.wallpaper;

import android.content.Context;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import rs.lib.sound.RsSoundManager;

import yo.wallpaper.model.WallpaperModel;
import yo.wallpaper.view.WallpaperView;

/**
 * The live wallpaper: each engine (the home screen's, or a preview's) draws the landscape stage on
 * its surface through a GL view.
 */
public class Wallpaper extends WallpaperService {

	@Override
	public WallpaperService.Engine onCreateEngine() {
		// Each call gets its own engine, with its own view and controller. A preview and the home
		// screen can therefore run at the same time.
		return new Engine();
	}

	public class Engine extends WallpaperService.Engine {
		private WallpaperView myView;
		private WallpaperController myController;
		private RsSoundManager mySoundManager;

		/**
		 * The GL view draws on the engine's surface, which the engine hands on to it.
		 */
		public class GLView extends yo.lib.skyeraser.AppGLSurfaceView {
			public GLView() {
				super(Wallpaper.this, null);
				// The engine forwards surface events to the view by hand in onSurfaceCreated,
				// onSurfaceChanged and onSurfaceDestroyed. The view is taken off the holder's
				// callbacks so that it does not also hear them directly.
				getHolder().removeCallback(this);
			}

			@Override
			public SurfaceHolder getHolder() {
				// The view works on the engine's surface rather than on a holder of its own.
				return getSurfaceHolder();
			}

			public void destroy() {
				// No window ever detaches this view, so its detach step is run by hand before it
				// is disposed.
				onDetachedFromWindow();
				dispose();
			}
		}

		@Override
		public void onCreate(SurfaceHolder holder) {
			super.onCreate(holder);
			setTouchEventsEnabled(true);
			// The sound manager and the view must exist before the controller starts, because
			// start reaches the renderer through the view.
			mySoundManager = new RsSoundManager(getContext(), "sound");
			myView = new WallpaperView(new GLView());
			myController = new WallpaperController(this);
			myController.start();
		}

		@Override
		public void onDestroy() {
			// The controller is disposed first, so that its queued GL-thread teardown runs while
			// the GL view still exists.
			myController.dispose();
			myView.glView.destroy();
			mySoundManager.dispose();
			super.onDestroy();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			myView.glView.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			myView.glView.surfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			myView.glView.surfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			myController.setVisible(visible);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// Only the horizontal page fraction is used, from 0 to 1.
			myController.setOffsetX(xOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			myController.onTouchEvent(event);
		}

		public WallpaperModel getModel() {
			return myController.getModel();
		}

		public WallpaperView getView() {
			return myView;
		}

		public WallpaperController getController() {
			return myController;
		}

		public RsSoundManager getSoundManager() {
			return mySoundManager;
		}

		public Context getContext() {
			return Wallpaper.this;
		}
	}
}
