/*
 * Shared helpers for the Robolectric editor tests. init prepares the test context, the analytics
 * tracker and the storage permission, and writePhoto makes a two-band photo file. start builds
 * SkyEraserActivity from an action and a data URI, and waitFor and click idle the main looper
 * until a screen is shown or posted work has had a chance to run. stroke turns photo pixel
 * coordinates into touch events on the drawing view, and count tallies the pixels of one exact
 * colour. Tests call init first, then usually writePhoto and start, then waitFor before they touch
 * any view.
 */
package yo.lib.skyeraser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rs.lib.RsSystemContext;
import rs.lib.RsTestUtil;

import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.core.DrawingView;
import yo.lib.skyeraser.cv.ImageProcessing;

/**
 * Test helper: photos made on the fly, the editor started from its intents, waiting for its
 * screens and touching its views.
 */
public class EditorTestUtil {
    /**
     * The two colours of every photo from writePhoto; other tests count or compare pixels against
     * them, so changing one changes what those tests expect.
     */
    public static final int SKY = 0xff5a96e6;
    public static final int GROUND = 0xff3c7828;

    public static void init() {
        RsTestUtil.initContext();
        // Sets a tracker on the shared system context before any editor activity is built.
        RsSystemContext.geti().analyticsTracker = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).newTracker("test");
        // Granted on the application's shadow so permission checks for external storage pass in
        // the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * A 40x30 photo: sky over the upper half, ground below; JPEG or PNG by the name's ending.
     */
    public static File writePhoto(String name) throws IOException {
        // 40 by 30 pixels; with the ground drawn from row 15 down, rows 0 to 14 are sky (40 * 15 =
        // 600 pixels) and rows 15 to 29 are ground.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SKY);
        Paint paint = new Paint();
        paint.setColor(GROUND);
        new Canvas(bitmap).drawRect(0, 15, 40, 30, paint);
        // Written to the app's cache dir under the given name, so a second call with the same name
        // overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // Quality 95 only matters for JPEG, which is lossy, so pixel colours near the sky and
        // ground edge may not match SKY or GROUND exactly.
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    public static ActivityController<SkyEraserActivity> start(String action, Uri data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyEraserActivity.class);
        intent.setAction(action);
        intent.setData(data);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the returned controller holds a resumed activity.
        return Robolectric.buildActivity(SkyEraserActivity.class, intent).setup();
    }

    /**
     * Idles until the editor's container holds a fragment of the wanted type with a view, and the
     * content view has been laid out with a non-zero width, which view lookups and touch mapping
     * rely on.
     */
    public static <T extends Fragment> T waitFor(final Activity activity, final Class<T> type) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return top(activity, type) != null && top(activity, type).getView() != null
                        && activity.findViewById(android.R.id.content).getWidth() > 0;
            }
        });
        return top(activity, type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T top(Activity activity, Class<T> type) {
        // Casts to SkyEraserActivity, so passing any other activity throws ClassCastException.
        Fragment fragment = ((SkyEraserActivity) activity).getSupportFragmentManager().findFragmentById(yo.lib.R.id.sky_eraser_fragment_container);
        // Null when the container is empty or holds another fragment, which keeps waitFor idling.
        return type.isInstance(fragment) ? (T) fragment : null;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // With a condition that is always true, the call only gives idleUntil one pass at the
        // looper for the work the click posted.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return true;
            }
        });
    }

    /**
     * A touch gesture through the given photo pixels of the drawing view ({x0, y0, x1, y1, ...}).
     */
    public static void stroke(DrawingView view, int... photoPoints) {
        // Photo coordinates are offset by the view's photo position, then scaled about the
        // display's centre by the factor ImageProcessing gives for fitting the photo to the
        // display.
        int dw = view.getResources().getDisplayMetrics().widthPixels;
        int dh = view.getResources().getDisplayMetrics().heightPixels;
        float scale = ImageProcessing.getScaleFactor(view.getPhoto(), dw, dh);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, dw / 2, dh / 2);
        long time = SystemClock.uptimeMillis();
        // photoPoints must hold x, y pairs; each pair becomes one touch event.
        for (int i = 0; i < photoPoints.length; i += 2) {
            // The 0.5 aims at the pixel's centre so the point still falls inside that photo pixel
            // after scaling; e.g. point (20, 5) with a photo offset of (0, 0) becomes (20.5, 5.5)
            // before the matrix.
            float[] p = {photoPoints[i] + view.getPhotoX() + 0.5f, photoPoints[i + 1] + view.getPhotoY() + 0.5f};
            matrix.mapPoints(p);
            // The first pair is the DOWN and later pairs are MOVEs; every event shares one
            // timestamp.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, p[0], p[1], 0));
            // After the last pair an UP at the same spot ends the gesture, so a single pair gives
            // a DOWN followed by an UP.
            if (i == photoPoints.length - 2) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, p[0], p[1], 0));
            }
        }
    }

    /**
     * Counts exact ARGB matches only, so pixels that are slightly off or partly transparent are
     * left out.
     */
    public static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }
}
