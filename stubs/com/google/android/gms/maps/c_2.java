// Stand-in for the map of a MapView (Google Play services maps GoogleMap): its camera and tile overlays.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.t;

import java.util.ArrayList;
import java.util.List;

public final class c_2 {
    private final MapView myView;
    private final List<TileOverlay> myOverlays = new ArrayList<TileOverlay>();
    private LatLng myTarget = new LatLng(0, 0);
    private float myZoom = 2;

    c_2(MapView view) {
        myView = view;
    }

    // getProjection
    public f e() {
        return new f(myTarget, myZoom, myView.getWidth(), myView.getHeight());
    }

    /**
     * GoogleMap.moveCamera takes a CameraUpdate, while this stub takes the target and zoom
     * themselves.
     */
    public void moveCamera(LatLng target, float zoom) {
        myTarget = target;
        myZoom = Math.max(0, Math.min(21, zoom));
        myView.invalidate();
    }

    public float getCameraZoom() {
        return myZoom;
    }

    /**
     * Takes the provider itself, where GoogleMap.addTileOverlay takes TileOverlayOptions.
     */
    public TileOverlay addTileOverlay(t provider) {
        TileOverlay overlay = new TileOverlay(provider, new Runnable() {
            @Override
            public void run() {
                myView.invalidate();
            }
        });
        myOverlays.add(overlay);
        myView.invalidate();
        return overlay;
    }

    List<TileOverlay> getOverlays() {
        for (int i = myOverlays.size() - 1; i >= 0; i--) {
            if (myOverlays.get(i).isRemoved()) {
                myOverlays.remove(i);
            }
        }
        return myOverlays;
    }
}
