package yo.lib.radar.tile.view;

import android.view.MotionEvent;

/**
 * Lets a view over the map take touches that land on a tile's own control.
 */
public interface MapTouchInterceptionListener {
    boolean hasInterceptingTile(MotionEvent ev);

    boolean onTouch(MotionEvent ev);
}
