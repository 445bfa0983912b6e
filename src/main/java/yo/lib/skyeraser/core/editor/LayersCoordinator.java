package yo.lib.skyeraser.core.editor;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import rs.lib.pixi.Size;

import yo.lib.stage.landscape.LandscapeInfo;

/**
 * Geometry shared by the crop layers. The frame (the area the landscape shows in, left uncovered
 * by the HUD) sits at the frame padding from the view's top left corner; the photo is placed by a
 * position matrix (bitmap px to view px) that always keeps the frame covered. Photo px outside
 * this class are full-size px, i.e. bitmap px times the real sample size.
 */
public class LayersCoordinator {
    private static final float MAX_ZOOM = 4;
    private final View myView;
    private final Matrix myPosition = new Matrix();
    private int myViewWidth;
    private int myViewHeight;
    private int myBitmapWidth;
    private int myBitmapHeight;
    private int mySampleSize = 1;
    private final RectF myFrame = new RectF();
    private LandscapeInfo.OrientationInfo myOrientationInfo;

    public LayersCoordinator(View view) {
        myView = view;
    }

    public void setViewSize(int w, int h) {
        myViewWidth = w;
        myViewHeight = h;
    }

    /**
     * Touches are ignored until the view, the photo and the frame have sizes.
     */
    public boolean isLocked() {
        return myViewWidth == 0 || myBitmapWidth == 0 || myFrame.isEmpty();
    }

    public void setBitmapSize(int w, int h) {
        myBitmapWidth = w;
        myBitmapHeight = h;
    }

    public void setRealPhotoSampleSize(int sampleSize) {
        mySampleSize = Math.max(1, sampleSize);
    }

    public int getFramePadding() {
        return (int) (16 * myView.getResources().getDisplayMetrics().density);
    }

    public void setViewUndisclosedSize(Size size) {
        int p = getFramePadding();
        myFrame.set(p, p, p + size.width, p + size.height);
        place();
    }

    /**
     * Null places the photo by default: the smallest scale that covers the frame, centred.
     */
    public void setLandscapeOrientationInfo(LandscapeInfo.OrientationInfo info) {
        myOrientationInfo = info;
        place();
    }

    public Matrix getPositionMatrix() {
        return myPosition;
    }

    private float getMinScale() {
        return Math.max(myFrame.width() / myBitmapWidth, myFrame.height() / myBitmapHeight);
    }

    private void place() {
        if (myBitmapWidth == 0 || myFrame.isEmpty()) {
            return;
        }
        float scale = getMinScale();
        float px = myBitmapWidth / 2f;
        float py = myBitmapHeight / 2f;
        LandscapeInfo.OrientationInfo info = myOrientationInfo;
        if (info != null && info.getPivot() != null && info.getUndisclosedSize() != null && info.getUndisclosedSize().width > 0) {
            scale = Math.max(scale, myFrame.width() * mySampleSize / info.getUndisclosedSize().width);
            px = info.getPivot().x / mySampleSize;
            py = info.getPivot().y / mySampleSize;
        }
        myPosition.setScale(scale, scale);
        myPosition.postTranslate(myFrame.centerX() - px * scale, myFrame.centerY() - py * scale);
        myPosition.postTranslate(clampX(0), clampY(0));
    }

    public float getPhotoScale() {
        float[] values = new float[9];
        myPosition.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * The photo px under the frame centre.
     */
    public PointF getPhotoPivot() {
        float[] point = {myFrame.centerX(), myFrame.centerY()};
        Matrix inverse = new Matrix();
        myPosition.invert(inverse);
        inverse.mapPoints(point);
        return new PointF(point[0] * mySampleSize, point[1] * mySampleSize);
    }

    public float convertToPhotoPx(float viewPx) {
        return viewPx / getPhotoScale() * mySampleSize;
    }

    /**
     * The part of the bitmap inside the frame, in bitmap px.
     */
    public Rect getCrop() {
        RectF crop = new RectF(myFrame);
        Matrix inverse = new Matrix();
        myPosition.invert(inverse);
        inverse.mapRect(crop);
        Rect result = new Rect();
        crop.round(result);
        result.intersect(0, 0, myBitmapWidth, myBitmapHeight);
        return result;
    }

    /**
     * The move step, shortened so the frame stays covered; null when nothing is left of it.
     */
    public Matrix getCorrectMoveMatrix(Matrix step) {
        float[] values = new float[9];
        step.getValues(values);
        float dx = clampX(values[Matrix.MTRANS_X]);
        float dy = clampY(values[Matrix.MTRANS_Y]);
        if (dx == 0 && dy == 0) {
            return null;
        }
        Matrix result = new Matrix();
        result.setTranslate(dx, dy);
        return result;
    }

    /**
     * Zooms about (fx, fy), kept between covering the frame and MAX_ZOOM times that.
     */
    public void scale(float factor, float fx, float fy) {
        float scale = getPhotoScale();
        float target = Math.max(getMinScale(), Math.min(getMinScale() * MAX_ZOOM, scale * factor));
        myPosition.postScale(target / scale, target / scale, fx, fy);
        myPosition.postTranslate(clampX(0), clampY(0));
    }

    /** dx moved by the least needed to keep the photo over the frame's left and right edges. */
    private float clampX(float dx) {
        RectF photo = getPhotoRect();
        return Math.min(myFrame.left - photo.left, Math.max(myFrame.right - photo.right, dx));
    }

    private float clampY(float dy) {
        RectF photo = getPhotoRect();
        return Math.min(myFrame.top - photo.top, Math.max(myFrame.bottom - photo.bottom, dy));
    }

    private RectF getPhotoRect() {
        RectF rect = new RectF(0, 0, myBitmapWidth, myBitmapHeight);
        myPosition.mapRect(rect);
        return rect;
    }
}
