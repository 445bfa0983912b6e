/*
 * Static record of the device's screen and form factor. init fills it once from the window
 * manager, resources and build info, and the rest of the code reads it through the static fields
 * and getters. Screen width, height and dpi can be overridden from the D fields. Until init runs
 * the defaults stand: phone, not tablet, density NaN, uiDpiId HDPI, and zero or null sizes.
 */
package rs.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import rs.lib.util.RsAndroidUtil;

public class DeviceProfile {
	
	public static final String SCREEN_PHONE = "phone";
	public static final String SCREEN_TABLET = "tablet";

	public static boolean isPhone = true;
	public static boolean isTablet = false;
    public static boolean isSmallTablet = false;
	public static boolean isTv = false;
    public static boolean deviceXiaomi;

    public static String screenType;
	/**
	 * density scale factor
	 */
	public static float density = Float.NaN;
	
	public static int dpi;
	/**
	 * dpi id we suggest to use for design (decoration) for this screen dpi
	 */
	public static int uiDpiId = 2;

	public static final int LDPI = 0;
	public static final int MDPI = 1;
	public static final int HDPI = 2;
	public static final int XHDPI = 3;
	public static final int XXHDPI = 4;
	public static final int XXXHDPI = 5;

	/**
	 * Indexed by the DPI id constants, so XXHDPI (4) maps to 1.5 and LDPI (0) to 0.25.
	 */
	public static final float[] UI_DPI_SCALES = new float[] {0.25f, 1/2f, 0.75f, 1f, 1.5f, 2f};
    public static final String[] UI_DPI_NAMES = new String[] {"ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi"};

	public static int dragThreshold;
	private static int ourDisplayWidth;
	private static int ourDisplayHeight;
	private static Point ourSmallestScreenSize;
	private static Point ourLargestScreenSize;

	@SuppressWarnings("deprecation")
	public static void init(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Case-insensitive substring match on the manufacturer; the flag only feeds
        // canDetectConnectionForWidgetService.
        deviceXiaomi = (Build.MANUFACTURER.toLowerCase().indexOf("Xiaomi".toLowerCase()) != -1);

        ourDisplayWidth = display.getWidth();
        ourDisplayHeight = display.getHeight();

		if(D.SCREEN_WIDTH != -1){
			ourDisplayWidth = D.SCREEN_WIDTH;
		}
		if(D.SCREEN_HEIGHT != -1){
			ourDisplayHeight = D.SCREEN_HEIGHT;
		}
		final int screenLayout = context.getResources().getConfiguration().screenLayout
			& Configuration.SCREENLAYOUT_SIZE_MASK;
		isTv = RsAndroidUtil.isTv(context);
		// Exceptional devices to be promoted to tablets regardless of screen layout
		boolean exceptionalDevice = Build.MANUFACTURER.toLowerCase().indexOf("Carformer".toLowerCase()) != -1 ||
				                    Build.MODEL.toLowerCase().indexOf("QRoi".toLowerCase()) != -1;
		// Large and xlarge layouts count as tablets, as do the matched exceptional devices.
		// isSmallTablet is the large-but-not-xlarge share, which also takes in an exceptional
		// device with a smaller layout.
		isTablet = screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE || exceptionalDevice;
        isSmallTablet = isTablet && screenLayout < Configuration.SCREENLAYOUT_SIZE_XLARGE;


		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		// Both points start at the current display size and keep it unless the size range is
		// queried below.
		ourSmallestScreenSize = new Point(ourDisplayWidth, ourDisplayHeight);
        ourLargestScreenSize = new Point(ourDisplayWidth, ourDisplayHeight);

        // The range is queried only when neither dimension is overridden. Overriding just one
        // dimension also skips it, which leaves both points at the overridden size.
        if (Build.VERSION.SDK_INT >= 16 && D.SCREEN_WIDTH == -1 && D.SCREEN_HEIGHT == -1) {
			getJellyBeanCurrentSizeRange(display, ourSmallestScreenSize, ourLargestScreenSize);
		}
		
		// Density 2.0 gives 320, classed below as XHDPI; density 3.0 gives 480, which is XXHDPI.
		// The D.DPI override replaces dpi but not density.
		dpi = (int)(metrics.density * 160f);
		
		if(D.DPI != -1){
			dpi = D.DPI;
		}
		
		DeviceProfile.density = metrics.density;
		
		if(D.debug){
		}
		
		// Must follow the dpi assignment, since suggestUiDpiId reads dpi.
		uiDpiId = suggestUiDpiId();

		if(D.debug){
		}
		
		isPhone = !isTablet;
				
		screenType = isPhone ? SCREEN_PHONE : SCREEN_TABLET;

		ViewConfiguration vc = ViewConfiguration.get(context);

		// Touch slop in pixels for this display, already scaled by density.
		dragThreshold = vc.getScaledTouchSlop();
	}
	
	public static float getScaleForDpiId(int dpiId){
		
		// Ids outside 0 to 5 fall back to scale 1.
		return dpiId >= 0 && dpiId  <= 5 ? UI_DPI_SCALES[dpiId] : 1;
	}
	
	public static int suggestUiDpiId(){
		
		// Boundaries are inclusive: 140 is LDPI, 141 MDPI, 260 HDPI, 261 XHDPI, and anything above
		// 500 XXXHDPI.
		return 
			dpi <= 140 ? LDPI :
			dpi <= 180 ? MDPI : 
			dpi <= 260 ? HDPI : 
			dpi <= 340 ? XHDPI : 
			dpi <= 500 ? XXHDPI : XXXHDPI;
	
	}

	public static int getMaxDisplayWidth () {
		return Math.max(ourDisplayWidth, ourDisplayHeight);
	}

	public static int getMinDisplayLength () {
		return Math.min(ourDisplayWidth, ourDisplayHeight);
	}

	public static int getDisplayWidth () {
		return ourDisplayWidth;
	}

	public static int getDisplayHeight () {
		return ourDisplayHeight;
	}

	public static Point getSmallestScreenSize() {
		return ourSmallestScreenSize;
	}

	public static Point getLargestScreenSize() {
		return ourLargestScreenSize;
	}

	/**
	 * Returns false only for devices flagged by the manufacturer check in init.
	 */
	public static boolean canDetectConnectionForWidgetService()
    {
        return !deviceXiaomi;
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void getJellyBeanCurrentSizeRange(Display display, Point outSmallestSize, Point outLargestSize) {
		// Fills both points in place with the smallest and largest application display sizes the
		// system reports.
		display.getCurrentSizeRange(outSmallestSize, outLargestSize);
	}
}
