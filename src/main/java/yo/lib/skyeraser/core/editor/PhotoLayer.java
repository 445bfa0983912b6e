/*
 * Draws the photo through the coordinator's position matrix and turns touch input into drags and
 * pinch zooms. Every event goes first to the scale detector. The detector's progress decides
 * whether the move helper is paused or resumed, and then the event goes to the move helper. A
 * pinch passes the gesture's factor and focus point to the coordinator's scale, then notifies the
 * optional listener.
 */
package yo.lib.skyeraser.core.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import yo.lib.skyeraser.utils.TouchMoveHelper;

/**
 * The photo under the crop frame: dragged with one finger and pinched to zoom, both kept in
 * bounds by the coordinator.
 */
public class PhotoLayer {
    private final LayersCoordinator myCoordinator;
    private final Bitmap myPhoto;
    private final Paint myPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final TouchMoveHelper myMoveHelper;
    private final ScaleGestureDetector myScaleDetector;
    private PhotoEventListener myListener;

    public interface PhotoEventListener {
        void onPhotoScale();
    }

    public PhotoLayer(Context context, LayersCoordinator coordinator, Bitmap photo) {
        myCoordinator = coordinator;
        myPhoto = photo;
        // The helper is given the same matrix that onDraw draws with, along with the coordinator.
        myMoveHelper = new TouchMoveHelper(coordinator.getPositionMatrix(), coordinator);
        myScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                myCoordinator.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // The listener is optional; with none set, the scale is still applied.
                if (myListener != null) {
                    myListener.onPhotoScale();
                }
                // Returning true tells the detector the event was handled. It then measures the
                // next factor from this event, so each factor is a step change that is applied
                // once.
                return true;
            }
        });
    }

    public void setPhotoEventListener(PhotoEventListener listener) {
        myListener = listener;
    }

    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(myPhoto, myCoordinator.getPositionMatrix(), myPaint);
    }

    /**
     * Moves pause while a pinch runs and resume from the next event after it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        myScaleDetector.onTouchEvent(event);
        if (myScaleDetector.isInProgress()) {
            myMoveHelper.pause();
        } else if (!myMoveHelper.isInProgress() && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            myMoveHelper.resume(event);
        }
        // While a pinch runs the event counts as consumed, even if the paused move helper does not
        // take it.
        boolean consumed = myMoveHelper.onTouchEvent(event) || myScaleDetector.isInProgress();
        return consumed;
    }
}
