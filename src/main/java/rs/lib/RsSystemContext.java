/*
 * Process-wide singleton holding the application Context, a main-looper Handler, the current time
 * format and a main-thread controller. initialize must run once before geti, which throws
 * otherwise. Creating the instance also runs DeviceProfile.init. Loading the class loads the
 * native rslib library.
 */
package rs.lib;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.google.android.gms.analytics.Tracker;

import rs.lib.event.Signal;
import rs.lib.thread.IThreadController;
import rs.lib.thread.MainThreadController;
import rs.lib.time.TimeFormat;
import rs.lib.time.TimeUtil;

/**
 * This singleton class carries various system context stuff.
 */
public class RsSystemContext {

	static {
			System.loadLibrary("rslib");
	}

	public static final String EVENT_TIME_FORMAT = "timeFormat";
	private Context myContext;
	private TimeFormat myTimeFormat;
	private Handler myHandler;

	public Signal onTimeFormatChange = new Signal();
	public Tracker analyticsTracker;
	public IThreadController mainThreadController;

	private static RsSystemContext ourInstance;

	public static void initialize (Context context) {
		if (ourInstance != null) {
			// A repeat call only reports the problem and keeps the first instance and its context.
			D.severe("RsSystemContext() called for the second time");
			return;
		}
		ourInstance =  new RsSystemContext(context);
	}

	private RsSystemContext (Context context) {
		if (context == null)
			throw new RuntimeException("context is null");

		myContext = context;
		// The handler must exist before mainThreadController is built, since getHandler returns
		// this field.
		myHandler = new Handler(context.getMainLooper());
		DeviceProfile.init(context);
		myTimeFormat = TimeUtil.autoDetectSystemTimeFormat(context);
		mainThreadController = new MainThreadController(getHandler());
	}

	public void setTimeFormat(TimeFormat timeFormat) {
		myTimeFormat = timeFormat;
		// Listeners get a null event and read the new value through getTimeFormat.
		onTimeFormatChange.dispatch(null);
	}

	public TimeFormat getTimeFormat() {
		return myTimeFormat;
	}


	public static RsSystemContext geti () {
		if (ourInstance == null)
			throw new RuntimeException("RsSystemContext is not initizlized. Call RsSystemContext.initialize(Context) in main Activity.onCreate()");

		return ourInstance;
	}

    public Handler getHandler() {
        return myHandler;
    }

	public AssetManager getAssetManager() {
		return myContext.getAssets();
	}

	public Context getContext() {
		return myContext;
	}

	public boolean isConnected() {
		// Reaches the context through the singleton via geti rather than this instance; with no
		// active network the result is false.
		ConnectivityManager cm = (ConnectivityManager) geti()
				.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		//noinspection deprecation
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		//noinspection deprecation
		return activeNetwork != null && activeNetwork.isConnected();
	}

	public static boolean isInitialized() {
		 return ourInstance != null;
	}
}
