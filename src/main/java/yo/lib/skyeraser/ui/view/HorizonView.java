/*
 * Shows the photo scaled to fit a padded band, shades everything below the horizon line, and draws
 * a bubble on that line that the user drags up or down. The bitmap is a smaller copy, while
 * landscapeInfo stores the level in full-size pixels. Values are divided by sampleSize for drawing
 * and multiplied by it when a touch is stored. init builds myScaleMatrix (bitmap to view) and its
 * inverse (view to bitmap), and reruns on every size change. setPhotoData must be called before
 * any touch arrives, because onTouchEvent reads myPhotoData without a check.
 */
package yo.lib.skyeraser.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import yo.lib.R;
import yo.lib.radar.utils.LayoutUtils;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.ui.helper.MathOperations;
import yo.lib.skyeraser.utils.ScalingUtils;

public class HorizonView extends View {

    private PhotoData myPhotoData;
    private Drawable myThumbDrawable;
    private Paint myFillAreaPaint;
    /**
     * myContainerRect is the padded band inside the view. myContainerRectF holds the bitmap
     * bounds, and myOutRectF holds the band given to ScalingUtils.
     */
    private Rect myContainerRect = new Rect();
    private RectF myContainerRectF = new RectF();
    private Rect myOutRect = new Rect();
    private RectF myOutRectF = new RectF();
    /**
     * Reused on each draw to map the horizon row without allocating.
     */
    private float[] myTempPoints = new float[2];
    /**
     * Set true on the first drag that changes the level. Nothing shown here resets it.
     */
    private boolean myHorizonLevelChanged;
    private Matrix myScaleMatrix = new Matrix();
    private Matrix myInvertedMatrix = new Matrix();

    public HorizonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPhotoData(PhotoData photoData) {
        myPhotoData = photoData;
        // A level of 0 is treated as unset and replaced by half the height, in full-size pixels.
        if (myPhotoData.landscapeInfo.getHorizonLevel() == 0) {
            // Integer division runs first: a bitmap 601 pixels tall with sampleSize 2 gives 300 *
            // 2 = 600.
            myPhotoData.landscapeInfo.setHorizonLevel(myPhotoData.photo.getHeight() / 2 * myPhotoData.sampleSize);
        }
        myFillAreaPaint = new Paint();
        myFillAreaPaint.setStyle(Paint.Style.FILL);
        myFillAreaPaint.setColor(getContext().getResources().
                getColor(R.color.sky_eraser_horizon_fill));
        // Setting the callback lets the drawable ask this view to redraw when the drawable
        // changes.
        myThumbDrawable = ResourcesCompat.getDrawable(getResources(),
                R.drawable.horizon_bubble, getContext().getTheme());
        if(myThumbDrawable != null){
            myThumbDrawable.setCallback(this);
        }
        // The matrices are built here as well as in onSizeChanged, since the view may already have
        // its size when data arrives.
        init();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        init();
    }

    /**
     * The band spans the full width less 5dp on each side, and the middle 75% of the height. For a
     * view 800 pixels tall, paddedHeight is 600, so the band runs from y 100 to y 700. Scaling
     * with CENTER keeps the aspect ratio and centres the bitmap in myOutRectF.
     */
    private void init(){
        if (myPhotoData == null) {
            return;
        }
        Bitmap bitmap = myPhotoData.photo;
        int photoWidth = bitmap.getWidth();
        int photoHeight = bitmap.getHeight();
        int padding = LayoutUtils.convertDipToPixels(getContext(), 5);
        float paddedHeight = getHeight() * 0.75f;
        myContainerRect.set(padding, (int) ((getHeight() - paddedHeight) / 2),
                getWidth() - padding, getHeight() - (int) ((getHeight() - paddedHeight) / 2));
        myContainerRectF.set(0, 0, photoWidth, photoHeight);
        myOutRectF.set(myContainerRect);
        ScalingUtils.changeToFit(myContainerRectF, myOutRectF);
        RectF src = new RectF();
        src.set(0, 0, photoWidth, photoHeight);
        myScaleMatrix.setRectToRect(src, myOutRectF, Matrix.ScaleToFit.CENTER);
        myScaleMatrix.invert(myInvertedMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(myPhotoData == null){
            return;
        }
        Bitmap bitmap = myPhotoData.photo;
        int photoWidth = bitmap.getWidth();
        int photoHeight = bitmap.getHeight();
        int horizonLevel;
        // The stored level is converted back to bitmap rows: level 600 with sampleSize 2 gives row
        // 300. If no level is set, the line sits at mid-height.
        if (myPhotoData.landscapeInfo.isHorizonLevelSet()) {
            horizonLevel = myPhotoData.landscapeInfo.getHorizonLevel() / myPhotoData.sampleSize;
        } else {
            horizonLevel = photoHeight / 2;
        }

        // The bitmap and the shading are drawn in bitmap coordinates under the scale matrix. The
        // canvas is restored before the bubble so the bubble keeps its own unscaled size.
        canvas.save();
        canvas.concat(myScaleMatrix);

        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(0, horizonLevel, photoWidth, photoHeight, myFillAreaPaint);

        canvas.restore();

        myTempPoints[0] = 0;
        myTempPoints[1] = horizonLevel;

        // The bubble is centred horizontally in the view and vertically on the mapped line.
        myScaleMatrix.mapPoints(myTempPoints);
        int bubbleY = (int) myTempPoints[1];
        int h = myThumbDrawable.getIntrinsicHeight();
        int w = myThumbDrawable.getIntrinsicWidth();
        myThumbDrawable.setBounds((getWidth() - w) / 2, bubbleY - h / 2,
                (w + getWidth()) / 2, bubbleY + h / 2);
        myThumbDrawable.draw(canvas);
    }

    public boolean isHorizonLevelChanged() {
        return myHorizonLevelChanged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Each move is mapped into bitmap space, clamped to rows 0 through the bitmap height, then
        // scaled to full size. Example: on a 300-row bitmap with sampleSize 2, a touch mapping to
        // row 350 is clamped to 300 and stored as 600. Returning true for DOWN is what keeps MOVE
        // events arriving.
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            float[] points = MathOperations.mapPoints(myInvertedMatrix, event);
            int y = (int) points[1];
            int photoHeight = myPhotoData.photo.getHeight();
            if(y < 0) {
                y = 0;
            } else if(y > photoHeight) {
                y = photoHeight;
            }
            y *=myPhotoData.sampleSize;
            if (y != myPhotoData.landscapeInfo.getHorizonLevel()){
                myHorizonLevelChanged = true;
            }
            myPhotoData.landscapeInfo.setHorizonLevel(y);
            invalidate();
            result = true;
        }else if(event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_DOWN){
            result = true;
        }
        return result;
    }
}
