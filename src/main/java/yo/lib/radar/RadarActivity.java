/*
 * Shows radar frames as a tile overlay on a map. onCreate wraps the MapView in a frame layout that
 * takes touches landing on a tile's control, gives TileManager its placeholder images and cache
 * zoom, and then starts loadPeriods. The frame list is fetched on a worker thread and handed back
 * to the main thread through myHandler. onPeriodsLoaded adds a button per frame and selects the
 * last one. After that, TileManager's callbacks move the progress bar and clear the overlay's tile
 * cache, so the map asks RadarTileProvider for tiles again.
 */
package yo.lib.radar;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import yo.lib.R;
import yo.lib.model.server.YoServer;
import yo.lib.radar.tile.FullTileParams;
import yo.lib.radar.tile.MapTouchInterceptionListenerImpl;
import yo.lib.radar.tile.RadarTileProvider;
import yo.lib.radar.tile.TileManager;
import yo.lib.radar.tile.TimePeriod;
import yo.lib.radar.tile.TimePeriodRequestParams;
import yo.lib.radar.utils.Logger;
import yo.lib.skyeraser.utils.FileUtils;

/**
 * Weather radar over a map, centred on extra_lat / extra_long when given. The frames (time
 * periods) come from the server's list, one button each; the latest is shown first. Tiles the
 * server lacks show as error tiles, and a tap on one's button loads it again.
 */
public class RadarActivity extends Activity implements TileManager.TileManagerListener, MapTouchInterceptionListenerImpl.MapTileClickListener {
    public static final String EXTRA_LAT = "extra_lat";
    public static final String EXTRA_LONG = "extra_long";
    private static final String LOG_TAG = "RadarActivity";
    private static final int ZOOM = 5;
    /**
     * Bound to the main looper so the period list fetched on the worker thread is handled on the
     * UI thread.
     */
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    private final TileManager myTileManager = new TileManager();
    private MapView myMapView;
    private c_2 myMap;
    private MapTouchInterceptionListenerImpl myTouchListener;
    private ProgressBar myProgress;
    private ViewGroup myPeriodsBar;
    private TileOverlay myOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radar_activity);
        myProgress = (ProgressBar) findViewById(R.id.radar_progress);
        myPeriodsBar = (ViewGroup) findViewById(R.id.radar_periods);
        myMapView = new MapView(this);
        myMapView.onCreate(savedInstanceState);
        myMap = myMapView.getMap();
        // Both extras default to 0 when absent. ZOOM is the same value given to the tile cache and
        // to every frame load, so the requested tiles match the camera.
        myMap.moveCamera(new LatLng(getIntent().getDoubleExtra(EXTRA_LAT, 0), getIntent().getDoubleExtra(EXTRA_LONG, 0)), ZOOM);
        myTouchListener = new MapTouchInterceptionListenerImpl(myMap, myTileManager);
        myTouchListener.setMapTileClickListener(this);
        FrameLayout mapFrame = new FrameLayout(this) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Only a gesture that starts on a tile's control is taken from the map. Once it is
                // intercepted, Android routes the rest of that gesture to onTouchEvent below, and
                // every other gesture still reaches the MapView.
                return ev.getActionMasked() == MotionEvent.ACTION_DOWN && myTouchListener.hasInterceptingTile(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                myTouchListener.onTouch(ev);
                // Returning true keeps this view receiving the remaining events of the intercepted
                // gesture.
                return true;
            }
        };
        mapFrame.addView(myMapView);
        ((ViewGroup) findViewById(R.id.radar_map_container)).addView(mapFrame);

        // The placeholder images are optional; if either asset cannot be read, the failure is
        // logged and setup continues.
        try {
            myTileManager.setLoadingTileImage(readAsset("radar/tile_loading.png"));
            myTileManager.setErrorTileImage(readAsset("radar/tile_error.png"));
        } catch (IOException e) {
            Logger.v(LOG_TAG, "onCreate: no tile images %s", e);
        }
        myTileManager.configureTileCache(ZOOM);
        // The listener is set before loadPeriods, so it is in place before any frame load can
        // start.
        myTileManager.setListener(this);
        loadPeriods();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myMapView.onResume();
    }

    @Override
    protected void onPause() {
        myMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending tile requests are stopped before the map view is torn down.
        myTileManager.cancelTileRequests();
        myMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Reads the whole asset into memory; the stream is closed even when reading fails.
     */
    private byte[] readAsset(String path) throws IOException {
        InputStream input = getAssets().open(path);
        try {
            return FileUtils.readAsByteArray(input);
        } finally {
            input.close();
        }
    }

    /**
     * Asks the server for its frames, one yyyyMMddHHmm a line, off the main thread. Without a
     * server there is nothing to show.
     */
    private void loadPeriods() {
        // With no server, nothing is fetched, so no buttons are added and no frame is ever
        // selected.
        if (YoServer.geti() == null) {
            return;
        }
        final String url = YoServer.geti().getServerUrl() + "/radar/periods";
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<TimePeriod> periods = new ArrayList<>();
                try {
                    // Each non-empty trimmed line becomes a TimePeriod. A line that does not parse
                    // throws IllegalArgumentException, which ends the reading, but the periods
                    // parsed before it are still shown.
                    Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8");
                    try {
                        while (scanner.hasNextLine()) {
                            String line = scanner.nextLine().trim();
                            if (line.length() != 0) {
                                periods.add(new TimePeriod(line));
                            }
                        }
                    } finally {
                        scanner.close();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    Logger.v(LOG_TAG, "loadPeriods: %s", e);
                }
                // Posted in every case, so a failed fetch reaches onPeriodsLoaded as an empty or
                // partial list.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPeriodsLoaded(periods);
                    }
                });
            }
        }).start();
    }

    private void onPeriodsLoaded(List<TimePeriod> periods) {
        // The activity may have started finishing while the list was downloading; in that case no
        // views are added.
        if (isFinishing()) {
            return;
        }
        for (final TimePeriod period : periods) {
            Button button = new Button(this);
            button.setText(period.getFormatedTimeString());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPeriod(period);
                }
            });
            myPeriodsBar.addView(button);
        }
        if (!periods.isEmpty()) {
            // The last entry of the server's list is shown first; an empty list leaves no overlay.
            selectPeriod(periods.get(periods.size() - 1));
        }
    }

    /**
     * Shows the frame and loads its visible tiles once the map has its size.
     */
    private void selectPeriod(final TimePeriod period) {
        // Removing the old overlay keeps a single frame on the map at a time.
        if (myOverlay != null) {
            myOverlay.remove();
        }
        myOverlay = myMap.addTileOverlay(new RadarTileProvider(period, myTileManager));
        // The touch listener follows the shown frame, so taps on error tiles refer to tiles of
        // that frame.
        myTouchListener.setCurrentTimePeriod(period);
        myProgress.setProgress(0);
        myProgress.setVisibility(View.VISIBLE);
        // Posting to the map view runs the load after pending layout, when the map has a size to
        // take the visible tiles from.
        myMapView.post(new Runnable() {
            @Override
            public void run() {
                myTileManager.load(new TimePeriodRequestParams(period, ZOOM), myMap.e().a());
            }
        });
    }

    @Override
    public void onMapTileClick(FullTileParams tileParams) {
        // A tap on an error tile reloads just that tile. Clearing the overlay's cache makes the
        // map fetch it again and show its loading state.
        myProgress.setVisibility(View.VISIBLE);
        myTileManager.load(tileParams);
        myOverlay.clearTileCache();
    }

    @Override
    public void onLoadingProgress(int progress) {
        myProgress.setProgress(progress);
        // Each progress step clears the overlay cache, so tiles finished since the last step are
        // drawn.
        myOverlay.clearTileCache();
    }

    @Override
    public void onLoadingFinished() {
        myProgress.setVisibility(View.GONE);
        myOverlay.clearTileCache();
    }

    @Override
    public void onLoadedTimePeriod(TimePeriodRequestParams requestParams) {
        // Nothing is done here beyond logging.
        Logger.v(LOG_TAG, "onLoadedTimePeriod: %s", requestParams);
    }
}
