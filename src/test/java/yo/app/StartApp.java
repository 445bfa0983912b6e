/*
 * Builds the class named by -Dstart and drives it through the lifecycle calls the system makes for
 * its kind. run() then keeps the main looper and other threads going for the set time. Activities
 * and widget providers give a view root, which print() walks and which is drawn into a bitmap. For
 * MainActivity the HUD is also painted and listed on the GL thread, because the GL drawing itself
 * paints nothing. Wallpapers, services and any other class end after their run, with no
 * screenshot.
 */
package yo.app;

import android.app.Activity;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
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

import rs.lib.font.TextField;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;

import yo.app.activity.MainActivity;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a component as the system would (default: the launcher activity; -Dstart=class for an
 * activity, service, wallpaper, dream or widget provider) with the server replacement as the app's
 * server and the device at Oxford, lets it run, prints the view tree (and the main screen's HUD) and
 * writes a screenshot. Not a test of the suite: Launch runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // A class name not on the classpath ends the run with ClassNotFoundException, and a
        // non-numeric run.ms ends it with NumberFormatException.
        Class<?> cls = Class.forName(System.getProperty("start", "yo.app.activity.MainActivity"));
        long runMs = Long.parseLong(System.getProperty("run.ms", "3000"));
        AppTestUtil.startServer();
        AppTestUtil.setDevicePosition(51.75, -1.26);
        // root stays null for services, wallpapers and any other class, and app stays null for
        // every activity except MainActivity; together they decide what gets drawn below.
        View root = null;
        App app = null;
        if (Activity.class.isAssignableFrom(cls)) {
            // setup() takes the activity through create, start and resume.
            Activity a = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
            if (a instanceof MainActivity) {
                AppTestUtil.waitForStart(AppTestUtil.getFragment((MainActivity) a));
                app = AppTestUtil.getFragment((MainActivity) a).getApp();
            }
            run(runMs);
            root = a.getWindow().getDecorView();
        } else if (WallpaperService.class.isAssignableFrom(cls)) {
            WallpaperService w = Robolectric.buildService(cls.asSubclass(WallpaperService.class)).create().get();
            // The engine's callbacks are called in order: create, surface created, surface changed
            // to 720x1280 RGBX_8888, then visible.
            WallpaperService.Engine e = w.onCreateEngine();
            e.onCreate(e.getSurfaceHolder());
            e.onSurfaceCreated(e.getSurfaceHolder());
            e.onSurfaceChanged(e.getSurfaceHolder(), android.graphics.PixelFormat.RGBX_8888, 720, 1280);
            e.onVisibilityChanged(true);
            run(runMs);
            System.out.println("wallpaper engine " + e.getClass().getName() + " running");
        } else if (Service.class.isAssignableFrom(cls)) {
            // startCommand(0, 1) runs after create, passing no flags and a start id of 1.
            Robolectric.buildService(cls.asSubclass(Service.class), new Intent()).create().startCommand(0, 1);
            run(runMs);
            System.out.println("service " + cls.getName() + " running");
        } else if (AppWidgetProvider.class.isAssignableFrom(cls)) {
            AppWidgetManager m = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
            // With no installed providers the widget uses a plain list item layout; otherwise
            // findLayout looks up the provider's own initial layout.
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
        // A root that was never laid out (width 0) is measured to at most 720x1280 px and laid out
        // at its measured size, so it can be drawn.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // createBitmap rejects a zero size, so each side is at least 1 px.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        if (app != null) {
            final App a = app;
            int[] loc = new int[2];
            app.getView().glView.getLocationInWindow(loc);
            // The canvas is shifted to the GL view's place in the window, so the HUD drawn next
            // lands over that view.
            canvas.translate(loc[0], loc[1]);
            // The stage is read on its GL thread, and gl() blocks until painting ends, so the
            // bitmap is complete before it is written.
            AppTestUtil.gl(app, new Runnable() {
                public void run() {
                    // Setting the top byte makes the background colour fully opaque, whatever
                    // alpha it held.
                    canvas.drawColor(0xff000000 | a.getView().getStage().getBackgroundColor());
                    paintHud(a.getView().screen.getHud(), canvas);
                    System.out.println("HUD:");
                    printHud(a.getView().screen.getHud(), 1);
                }
            });
        }
        File f = new File(System.getProperty("screenshot", "target/screen.png"));
        // The parent directory is created first, so a path such as the default target/screen.png
        // can be written into a new folder.
        f.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(f);
        // PNG is lossless, so the quality of 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        System.out.println("screenshot " + bmp.getWidth() + "x" + bmp.getHeight() + " -> " + f.getAbsolutePath());
    }

    /**
     * Matches the installed providers against cls by component name and returns the first match's
     * initial layout, or the plain list item layout if none match.
     */
    private static int findLayout(AppWidgetManager m, Class<?> cls) {
        ComponentName c = new ComponentName(RuntimeEnvironment.getApplication(), cls);
        for (android.appwidget.AppWidgetProviderInfo info : m.getInstalledProviders()) {
            if (info.provider.equals(c)) {
                return info.initialLayout;
            }
        }
        return android.R.layout.simple_list_item_1;
    }

    /**
     * Paints the HUD's boxes and texts (the GL drawing is a stand-in that draws nothing).
     */
    static void paintHud(DisplayObject d, Canvas canvas) {
        // An invisible object hides its whole subtree, so its children are not visited.
        if (!d.isVisible()) return;
        float[] m = d.getWorldTransform();
        Matrix matrix = new Matrix();
        // The six world-transform values fill the top two rows in the order Matrix.setValues reads
        // them, and 0, 0, 1 completes the 3x3 affine matrix.
        matrix.setValues(new float[]{m[0], m[1], m[2], m[3], m[4], m[5], 0, 0, 1});
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xff000000 | d.getColor());
        // The world alpha scales the paint's alpha, so 0.5 gives 127.
        p.setAlpha((int) (255 * d.getWorldAlpha()));
        // save and restore keep this object's transform from reaching the next object; children
        // carry their own world transforms and are drawn after the restore.
        canvas.save();
        canvas.concat(matrix);
        if (d instanceof Quad) {
            canvas.drawRect(0, 0, ((Quad) d).getWidth(), ((Quad) d).getHeight(), p);
        } else if (d instanceof TextField) {
            TextField t = (TextField) d;
            p.setTextSize(t.getFontStyle().size);
            // The baseline sits at 0.8 of the field's height, so the glyphs fall inside its box
            // rather than above its top edge.
            canvas.drawText(t.getShownText(), 0, t.getHeight() * 0.8f, p);
        }
        canvas.restore();
        if (d instanceof DisplayObjectContainer) {
            for (DisplayObject child : ((DisplayObjectContainer) d).children) {
                paintHud(child, canvas);
            }
        }
    }

    static void printHud(DisplayObject d, int depth) {
        // Invisible objects and their subtrees are left out, as in paintHud.
        if (!d.isVisible()) return;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(d.getClass().getSimpleName());
        if (d.name != null) sb.append(" #").append(d.name);
        if (d instanceof TextField) sb.append(" \"").append(((TextField) d).getText()).append('"');
        // The position is the object's own x and y, truncated to whole numbers.
        sb.append(" [").append((int) d.getX()).append(',').append((int) d.getY()).append(']');
        System.out.println(sb);
        if (d instanceof DisplayObjectContainer) {
            for (DisplayObject child : ((DisplayObjectContainer) d).children) {
                printHud(child, depth + 1);
            }
        }
    }

    /** Lets the main looper and the renderer thread run for ms of real time. */
    private static void run(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            // Each pass runs the main looper's tasks due in the next 50 ms and then sleeps 50 ms
            // so other threads also progress; the default 3000 ms takes about 60 passes.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the run early instead of being rethrown.
                return;
            }
        }
    }

    /**
     * Prints one line per view, indented two spaces per level, with its class name, id, TextView
     * text and size in pixels, then does the same for each child in order.
     */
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
                // An id with no resource entry makes the lookup throw, so the id is printed in hex
                // instead.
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
