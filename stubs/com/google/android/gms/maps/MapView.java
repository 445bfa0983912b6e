// Stand-in for the Google Play services map view: draws what its overlays' tile providers give for the visible tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.q;

public class MapView extends View {
    private final c_2 myMap = new c_2(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getMap() {
        return myMap;
    }

    // The stand-in draws on the view's own pass, so it has nothing to create, resume, pause or release.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Only overlay tiles are drawn here, decoded anew on each draw, with no base map beneath and
     * no touch gestures, unlike the Google Maps view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float zoom = myMap.getCameraZoom();
        int z = (int) zoom;
        int count = 1 << z;
        f projection = myMap.e();
        double size = 256 * Math.pow(2, zoom - z);
        int x0 = (int) Math.floor(projection.left() / size);
        int x1 = (int) Math.floor((projection.left() + getWidth()) / size);
        int y0 = Math.max(0, (int) Math.floor(projection.top() / size));
        int y1 = Math.min(count - 1, (int) Math.floor((projection.top() + getHeight()) / size));
        for (TileOverlay overlay : myMap.getOverlays()) {
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    q tile = overlay.provider.getTile(((x % count) + count) % count, y, z);
                    Bitmap bitmap = tile == null || tile.data == null ? null
                            : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    if (bitmap != null) {
                        float left = (float) (x * size - projection.left());
                        float top = (float) (y * size - projection.top());
                        canvas.drawBitmap(bitmap, null, new RectF(left, top, (float) (left + size), (float) (top + size)), null);
                    }
                }
            }
        }
    }
}
