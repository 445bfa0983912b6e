// Stand-in for a map projection (Google Play services maps Projection): web Mercator, 256-pixel tiles, taken when asked.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.u;

public final class f {
    private final double myCenterX;
    private final double myCenterY;
    private final double myWorldSize;
    private final int myWidth;
    private final int myHeight;

    f(LatLng target, float zoom, int width, int height) {
        myWorldSize = 256 * Math.pow(2, zoom);
        myCenterX = (target.longitude + 180) / 360 * myWorldSize;
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(target.latitude))));
        myCenterY = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * myWorldSize;
        myWidth = width;
        myHeight = height;
    }

    // fromScreenLocation
    public LatLng a(Point point) {
        double x = myCenterX - myWidth / 2.0 + point.x;
        double y = myCenterY - myHeight / 2.0 + point.y;
        double n = Math.PI - 2 * Math.PI * y / myWorldSize;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / myWorldSize * 360 - 180);
    }

    // toScreenLocation
    public Point a(LatLng position) {
        f at = new f(position, 0, 0, 0);
        double scale = myWorldSize / 256;
        return new Point((int) Math.round(at.myCenterX * scale - myCenterX + myWidth / 2.0),
                (int) Math.round(at.myCenterY * scale - myCenterY + myHeight / 2.0));
    }

    // getVisibleRegion
    public u a() {
        // Only latLngBounds is set here, while the Play services VisibleRegion also gives its four
        // corner points.
        return new u(new LatLngBounds(a(new Point(0, myHeight)), a(new Point(myWidth, 0))));
    }

    // left and top edges of the view in world pixels at this zoom
    double left() {
        return myCenterX - myWidth / 2.0;
    }

    double top() {
        return myCenterY - myHeight / 2.0;
    }
}
