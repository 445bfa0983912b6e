/*
 * Moves a caller-owned position matrix by following one tracked touch pointer. onTouchEvent
 * records that pointer on ACTION_DOWN. On each ACTION_MOVE it builds a translation from the
 * distance moved since the last position, lets the LayersCoordinator correct it, and
 * post-concatenates the result onto the shared matrix. When the tracked pointer lifts,
 * handlePointerUp hands tracking to another pointer and re-bases the last position, so the image
 * does not jump. pause() and resume() let a caller suspend moves and then restart them from the
 * current event.
 */
package yo.lib.skyeraser.utils;

import android.graphics.Matrix;
import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import yo.lib.skyeraser.core.editor.LayersCoordinator;

public class TouchMoveHelper {
    public static final String LOG_TAG = "TouchMoveHelper";

    /**
     * Owned by the caller and changed in place by postConcat, so the caller sees every accepted
     * move.
     */
    private final Matrix positionMatrix;
    private final LayersCoordinator layersCoordinator;
    private float lastX;
    private float lastY;
    /**
     * After an accepted move this field points at the matrix returned by getCorrectMoveMatrix, and
     * the next move resets and reuses that object.
     */
    private Matrix tempPositionMatrix = new Matrix();
    private float[] matrixBuffer = new float[9];
    private boolean inProgress = false;
    /**
     * -1 means no pointer is tracked; ACTION_DOWN sets it and reset() restores -1.
     */
    private int primaryPointerId = -1;
    private Point previousPrimaryPoint;

    public TouchMoveHelper(Matrix positionMatrix, LayersCoordinator layersCoordinator) {
        this.positionMatrix = positionMatrix;
        this.layersCoordinator = layersCoordinator;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        boolean consumed = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                primaryPointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                inProgress = true;
                consumed = true;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                handlePointerUp(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves while paused change nothing, not even lastX/lastY; resume() re-bases them,
                // so the distance covered while paused is never applied.
                if (!inProgress) {
                    break;
                }
                int pointerPosition = event.findPointerIndex(primaryPointerId);
                float x = event.getX(pointerPosition);
                float y = event.getY(pointerPosition);
                // For example, with lastX 100 and a pointer at 130, deltaX is 30, and the matrix
                // gets a 30-pixel horizontal translation before correction.
                float deltaX = event.getX(pointerPosition) - lastX;
                float deltaY = event.getY(pointerPosition) - lastY;
                tempPositionMatrix.reset();
                tempPositionMatrix.postTranslate(deltaX, deltaY);
                // A null result leaves positionMatrix untouched and the event unconsumed.
                // lastX/lastY still advance below, so the rejected delta is not applied again on
                // the next move.
                Matrix correctedMatrix = layersCoordinator.getCorrectMoveMatrix(tempPositionMatrix);
                if (correctedMatrix != null) {
                    positionMatrix.postConcat(correctedMatrix);
                    tempPositionMatrix = correctedMatrix;
                    tempPositionMatrix.getValues(matrixBuffer);
                    consumed = true;
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                reset();
                consumed = true;
                break;
        }
        return consumed;
    }

    private float spacing(final MotionEvent event) {
        final float x = event.getX(0) - event.getX(1);
        final float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void handlePointerUp(final MotionEvent event) {
        // Index of the pointer that is leaving within this event, not its id.
        final int pointerPosition = event.getActionIndex();
        if (event.getPointerId(pointerPosition) == primaryPointerId) {
            previousPrimaryPoint = new Point();
            previousPrimaryPoint.set((int) event.getX(pointerPosition), (int) event.getY(pointerPosition));
            // When the tracked pointer lifts, tracking moves to index 1 if it was at index 0,
            // otherwise to index 0. For example, if index 2 lifts out of three pointers, index 0
            // takes over. Re-basing on that pointer makes the next delta start from where it is
            // now.
            int newPosition = pointerPosition == 0 ? 1 : 0;
            primaryPointerId = event.getPointerId(newPosition);
            int pointerIndex = event.findPointerIndex(primaryPointerId);
            lastX = event.getX(pointerIndex);
            lastY = event.getY(pointerIndex);
            Logger.v(LOG_TAG, "handlePointerUp: switching to pointer %d, lastX=%f, lastY=%f", pointerIndex, lastX, lastY);
        } else {
            // Another finger lifted, but pointer indices can shift, so the last position is
            // re-read through the tracked pointer's id.
            int pointerIndex = event.findPointerIndex(primaryPointerId);
            lastX = event.getX(pointerIndex);
            lastY = event.getY(pointerIndex);
        }
    }

    /**
     * Only POINTER_UP and MOVE events re-base the last position; with any other action the stored
     * coordinates are kept, and the helper simply becomes active again.
     */
    public void resume(MotionEvent event) {
        Logger.v(LOG_TAG, "resume: event=%s", event);
        final int action = MotionEventCompat.getActionMasked(event);
        if (action == MotionEvent.ACTION_POINTER_UP) {
            handlePointerUp(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            int pointerIndex = event.findPointerIndex(primaryPointerId);
            lastX = event.getX(pointerIndex);
            lastY = event.getY(pointerIndex);
        }
        inProgress = true;
    }

    public void pause() {
        Logger.v(LOG_TAG, "pause");
        inProgress = false;
    }

    public void reset() {
        inProgress = false;
        lastX = 0;
        lastY = 0;
        primaryPointerId = -1;
        previousPrimaryPoint = null;
    }

    public boolean isInProgress() {
        return inProgress;
    }
}
