package yo.lib.skyeraser.drawable;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The points of a colour marker stroke. Points closer than the minimum distance to the last one,
 * or outside the filter rect, are dropped.
 */
public class ColorMarkerPathDrawable {
    private final Deque<Point> myHistory = new ArrayDeque<>();
    private int myStep = 1;
    private int myMinDistance;
    private int myOffsetX;
    private int myOffsetY;
    private Rect myFilterRect;

    public void setPathCalculationStep(int step) {
        myStep = Math.max(1, step);
    }

    public void setMinimumPointDistance(int distance) {
        myMinDistance = distance;
    }

    public void setOffsets(int offsetX, int offsetY) {
        myOffsetX = offsetX;
        myOffsetY = offsetY;
    }

    public void setPointFilterRect(Rect rect) {
        myFilterRect = rect;
    }

    public void addPoint(float x, float y) {
        Point point = new Point((int) x, (int) y);
        Point last = myHistory.peekLast();
        if (last != null && Math.hypot(point.x - last.x, point.y - last.y) < myMinDistance) {
            return;
        }
        if (myFilterRect == null || myFilterRect.contains(point.x + myOffsetX, point.y + myOffsetY)) {
            myHistory.addLast(point);
        }
    }

    public Deque<Point> getPathHistory() {
        return myHistory;
    }

    /**
     * The stroke's points and the points every calculation step along its segments, kept when
     * they lie in rect once shifted by the offsets.
     */
    public List<Point> getPathPoints(Rect rect) {
        List<Point> result = new ArrayList<>();
        Point prev = null;
        for (Point p : myHistory) {
            int n = prev == null ? 1 : Math.max(1, (int) (Math.hypot(p.x - prev.x, p.y - prev.y) / myStep));
            for (int i = 1; i <= n; i++) {
                int x = prev == null ? p.x : prev.x + (p.x - prev.x) * i / n;
                int y = prev == null ? p.y : prev.y + (p.y - prev.y) * i / n;
                if (rect.contains(x + myOffsetX, y + myOffsetY)) {
                    result.add(new Point(x, y));
                }
            }
            prev = p;
        }
        return result;
    }

    public void reset() {
        myHistory.clear();
    }
}
