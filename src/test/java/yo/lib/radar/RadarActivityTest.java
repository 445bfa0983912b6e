/*
 * Starts RadarActivity centred on tile 19/10 at zoom 5 against a local server replacement. It then
 * checks drawn map pixels for two radar frames and for retrying a tile that failed to load. Pixels
 * are read by rendering the MapView into a bitmap with native graphics, at screen points computed
 * from fractions of a tile. Each wait idles until the progress bar hides, then checks that it
 * reached 100. The stub data is first copied into a directory under the app cache, because the
 * test adds a tile file to it midway.
 */
package yo.lib.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import rs.lib.RsTestUtil;

import yo.lib.R;
import yo.lib.model.server.LocalServer;
import yo.lib.model.server.YoServer;
import yo.lib.radar.tile.utils.TileUtils;

/**
 * The radar over the server replacement's frames around tile 19/10 at zoom 5: 201612171200 (green)
 * lacks that tile, 201612171210 (blue) has all nine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarActivityTest {
    private File myData;
    private LocalServer myServer;
    private MapView myMap;

    @Before
    public void setUp() throws IOException {
        Path from = Paths.get("stubs/yo/lib/model/server/data");
        myData = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        // Files.walk lists each directory before its contents, so directories exist before files
        // are copied into them.
        List<Path> paths = Files.walk(from).collect(Collectors.toList());
        for (Path path : paths) {
            Path to = myData.toPath().resolve(from.relativize(path).toString());
            if (Files.isDirectory(path)) Files.createDirectories(to);
            else Files.copy(path, to);
        }
        myServer = new LocalServer(myData);
        // start(0) picks a free port, and its result becomes the app's server base.
        YoServer.instantiate(myServer.start(0));
    }

    @After
    public void tearDown() {
        myServer.stop();
    }

    /** The map's screen point at a fraction of the tile's width and height. */
    private Point at(int x, int y, double fx, double fy) {
        TileUtils.BoundingBox box = TileUtils.tile2boundingBox(x, y, 5);
        // fy runs from the tile's north edge at 0 to its south edge at 1, and fx from west at 0 to
        // east at 1, so 0.5, 0.5 is the tile's centre.
        return myMap.getMap().e().a(new LatLng(box.north + (box.south - box.north) * fy, box.west + (box.east - box.west) * fx));
    }

    private int pixel(Point p) {
        // Renders the whole map on each call, so the pixel reflects what is drawn at that moment.
        Bitmap bitmap = Bitmap.createBitmap(myMap.getWidth(), myMap.getHeight(), Bitmap.Config.ARGB_8888);
        myMap.draw(new Canvas(bitmap));
        return bitmap.getPixel(p.x, p.y);
    }

    private void waitForTiles(final ProgressBar progress) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return progress.getVisibility() == View.GONE;
            }
        });
        assertEquals(100, progress.getProgress());
    }

    @Test
    public void framesLoadAndAMissingTileIsRetried() throws IOException {
        TileUtils.BoundingBox box = TileUtils.tile2boundingBox(19, 10, 5);
        // Centres the activity on the middle of tile 19/10.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RadarActivity.class)
                .putExtra("extra_lat", (box.north + box.south) / 2).putExtra("extra_long", (box.east + box.west) / 2);
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.radar_progress);
        waitForTiles(progress);
        ViewGroup mapFrame = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.radar_map_container)).getChildAt(0);
        // The MapView is the first child of the container's first child.
        myMap = (MapView) mapFrame.getChildAt(0);
        // The blue frame shows first: blue at the centre tile and near the right edge of its
        // western neighbour.
        assertTrue(Color.blue(pixel(at(19, 10, 0.5, 0.5))) > 200);
        assertTrue(Color.blue(pixel(at(18, 10, 0.95, 0.5))) > 200);

        ViewGroup periods = (ViewGroup) activity.findViewById(R.id.radar_periods);
        // There are two periods; clicking the first selects the green frame.
        assertEquals(2, periods.getChildCount());
        periods.getChildAt(0).performClick();
        waitForTiles(progress);
        assertTrue(Color.green(pixel(at(18, 10, 0.95, 0.5))) > 150);
        // Tile 18/10 draws green, while the missing 19/10 draws red.
        assertTrue(Color.red(pixel(at(19, 10, 0.5, 0.5))) > 200);

        // the tile reaches the server; a tap on the error tile's button loads it
        Files.copy(new File(myData, "radar/201612171200/5/18/10.png").toPath(), new File(myData, "radar/201612171200/5/19/10.png").toPath());
        // The tap lands at the centre of the error tile.
        Point p = at(19, 10, 0.5, 0.5);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap.
        mapFrame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapFrame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
        waitForTiles(progress);
        // After the reload, the retried tile draws green like its neighbour.
        assertTrue(Color.green(pixel(p)) > 150);
    }
}
