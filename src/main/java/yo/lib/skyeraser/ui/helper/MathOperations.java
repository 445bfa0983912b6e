/*
 * Converts single points between view and bitmap coordinates: touch positions go through an
 * inverted matrix into image space, and a horizon row goes through the scale matrix into view
 * space.
 */
package yo.lib.skyeraser.ui.helper;

import android.graphics.Matrix;
import android.view.MotionEvent;

public class MathOperations {
    public static float[] mapPoints(Matrix invertedMatrix, MotionEvent motionEvent) {
        float[] points = {motionEvent.getX(), motionEvent.getY()};
        invertedMatrix.mapPoints(points, points);
        return points;
    }

    /**
     * Only the y value is used; x is fixed at 0 because the horizon is a full-width row.
     */
    public static int mapHorizon(Matrix scaleMatrix, int horizonLevel) {
        float[] temPoints = {0,horizonLevel};
        scaleMatrix.mapPoints(temPoints, temPoints);
        int bubbleY = (int) temPoints[1];
        return bubbleY;
    }
}
