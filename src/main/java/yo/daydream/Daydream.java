package yo.daydream;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.service.dreams.DreamService;
import android.widget.RelativeLayout;

import yo.app.App;
import yo.app.PermissionCallback;

/**
 * The screen saver: the main screen's scene in the dream role (home location, no header buttons),
 * with the dream options: fullscreen, night mode (a dim screen) and the sound volume. A touch ends
 * it.
 */
public class Daydream extends DreamService {
	private App myApp;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setInteractive(false);
		setFullscreen(OptionsDream.isFullscreen());
		setScreenBright(!OptionsDream.isNightMode());
		RelativeLayout root = new RelativeLayout(this);
		setContentView(root);
		myApp = new DreamApp(this);
		myApp.setRole(2);
		myApp.onCreate();
		myApp.getSoundManager().setVolume(OptionsDream.getSoundVolume());
		myApp.preload(root);
	}

	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
		myApp.onStart();
		myApp.onResume();
	}

	@Override
	public void onDreamingStopped() {
		myApp.onPause();
		myApp.onStop();
		super.onDreamingStopped();
	}

	@Override
	public void onDetachedFromWindow() {
		// returns once the GL thread has paused, so no frame draws what is taken apart
		myApp.getView().glView.onPause();
		myApp.dispose();
		myApp = null;
		super.onDetachedFromWindow();
	}

	/**
	 * A dream can't ask for permissions: it goes on with those already granted.
	 */
	private static class DreamApp extends App {
		DreamApp(Context context) {
			super(context);
		}

		@Override
		public void atomicRequestLocationPermission(PermissionCallback callback) {
			callback.onResult(isGranted(Manifest.permission.ACCESS_FINE_LOCATION));
		}

		@Override
		public void requestExternalStoragePermission(PermissionCallback callback) {
			callback.onResult(isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE));
		}

		private boolean isGranted(String permission) {
			return myContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
		}
	}
}
