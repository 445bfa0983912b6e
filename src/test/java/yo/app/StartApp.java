package yo.app;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a component as the system would (default: the launcher activity; -Dstart=class for an
 * activity, service, wallpaper, dream or widget provider), lets it run, prints the view tree and
 * writes a screenshot. Not a test of the suite: Launch runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Class<?> cls = Class.forName(System.getProperty("start", "yo.app.activity.MainActivity"));
        long runMs = Long.parseLong(System.getProperty("run.ms", "3000"));
        View root = null;
        if (Activity.class.isAssignableFrom(cls)) {
            Activity a = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
            run(runMs);
            root = a.getWindow().getDecorView();
        } else if (WallpaperService.class.isAssignableFrom(cls)) {
            WallpaperService w = Robolectric.buildService(cls.asSubclass(WallpaperService.class)).create().get();
            WallpaperService.Engine e = w.onCreateEngine();
            e.onCreate(e.getSurfaceHolder());
            e.onSurfaceCreated(e.getSurfaceHolder());
            e.onSurfaceChanged(e.getSurfaceHolder(), android.graphics.PixelFormat.RGBX_8888, 720, 1280);
            e.onVisibilityChanged(true);
            run(runMs);
            System.out.println("wallpaper engine " + e.getClass().getName() + " running");
        } else if (Service.class.isAssignableFrom(cls)) {
            Robolectric.buildService(cls.asSubclass(Service.class), new Intent()).create().startCommand(0, 1);
            run(runMs);
            System.out.println("service " + cls.getName() + " running");
        } else if (AppWidgetProvider.class.isAssignableFrom(cls)) {
            AppWidgetManager m = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
            int id = shadowOf(m).createWidget(cls.asSubclass(AppWidgetProvider.class),
                    m.getInstalledProviders().isEmpty() ? android.R.layout.simple_list_item_1
                            : findLayout(m, cls));
            run(runMs);
            root = shadowOf(m).getViewFor(id);
        }
        if (root == null) {
            return;
        }
        print(root, 0);
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File(System.getProperty("screenshot", "target/screen.png"));
        f.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(f);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        System.out.println("screenshot " + bmp.getWidth() + "x" + bmp.getHeight() + " -> " + f.getAbsolutePath());
    }

    private static int findLayout(AppWidgetManager m, Class<?> cls) {
        ComponentName c = new ComponentName(RuntimeEnvironment.getApplication(), cls);
        for (android.appwidget.AppWidgetProviderInfo info : m.getInstalledProviders()) {
            if (info.provider.equals(c)) {
                return info.initialLayout;
            }
        }
        return android.R.layout.simple_list_item_1;
    }

    /** Lets the main looper and the renderer thread run for ms of real time. */
    private static void run(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    static void print(View v, int depth) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), depth + 1);
            }
        }
    }
}
