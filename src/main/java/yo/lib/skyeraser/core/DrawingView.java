/*
 * A custom Android view that shows a photo the user can zoom and pan, paint a red mask over, erase
 * that mask, remove picked colors from, and preview as a cut-out. onTouchEvent sends two-finger
 * input to the scale detector and handleDragGesture, which update myDrawMatrix and keep
 * myInvertedDrawMatrix as its inverse. Single-finger input is mapped back through the inverse into
 * photo space and routed by myState and myBrushType to stroke drawing, color-kill picking, the
 * smart color eraser or horizon setting. Finished strokes become commands in undoHolder, and
 * buildEditorCache composites photo, red mask, color-kill preview and fade overlay into
 * myEditorCache, which onDraw blits through the matrix. setContext, the screen-size setters and
 * setPhoto must run before touches or drawing do anything.
 */
package yo.lib.skyeraser.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import yo.lib.skyeraser.core.model.ColorKillerHolder;
import yo.lib.skyeraser.core.model.Command;
import yo.lib.skyeraser.core.model.DrawPathCommand;
import yo.lib.skyeraser.core.model.EraseMaskCommand;
import yo.lib.skyeraser.core.model.StubCommand;
import yo.lib.skyeraser.core.model.UndoHolder;
import yo.lib.skyeraser.core.model.UndoHolderImplNew;
import yo.lib.skyeraser.cv.ImageProcessing;
import yo.lib.skyeraser.cv.SkyColorEraser;
import yo.lib.skyeraser.drawable.ColorMarkerPathDrawable;
import yo.lib.skyeraser.drawable.MagnifyGlassDrawable;
import yo.lib.skyeraser.ui.callback.ColorKillerCallback;
import yo.lib.skyeraser.utils.Logger;

/**
 * Both the worker handler and the UI handler use this view as their callback, so one handleMessage
 * switch serves both threads; which thread runs a case depends on which handler sent its message.
 */
public class DrawingView extends View implements Handler.Callback {
    /**
     * In handleMessage, MODE_CONTIGUOS passes the picked point as a whole to
     * onColorKillClosedArea, while MODE_NON_CONTIGUOS passes its x and y to onColorKill.
     */
    public static final int MODE_CONTIGUOS = 1;
    public static final int MODE_NON_CONTIGUOS = 2;

    /**
     * Source-only retention: the annotation lets lint check int arguments against the two mode
     * constants and leaves no trace at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_CONTIGUOS, MODE_NON_CONTIGUOS})
    public @interface ColorKillerMode {
    }

    /**
     * Two parallel arrays in which the same index in myXHolder and myYHolder forms one point in
     * bitmap coordinates; getColorPointsToKill fills both to the same length.
     */
    private class PointsHolder {
        int[] myXHolder;
        int[] myYHolder;
    }

    private static final String LOG_TAG = "CUT_PIXEL";

    /**
     * The opaque pen color. calculateRedPathLength counts only commands whose paint color equals
     * it exactly, isKillPossible rejects picks on pixels of exactly this value, and grayOut
     * receives it when the fade overlay is built.
     */
    private static final int RED = 0xffdc0000;
    private static final int LAND_BRUSH_COLOR = 0x8000ff00;
    private static final int SKY_BRUSH_COLOR = 0x800000ff;
    /**
     * Fully transparent. myDrawPaint composites with SRC, so a stroke in this color writes
     * transparent pixels and clears red mask pixels instead of leaving them untouched.
     */
    private static final int ERASER_BRUSH_COLOR = 0x00000000;
    private static final int PEN_BRUSH_COLOR = RED;
    private static final int PROBLEM_ZONE_BRUSH_COLOR = 0x40ffff00;
    private static final int SMART_ERASER_BRUSH_COLOR = 0xffff0000;

    private static final float COLOR_PICKER_STROKE_WIDTH = 5f; // in DP
    /**
     * Stroke widths here are in dp and go through getStrokeWidth, which converts them to photo
     * pixels and divides by the current zoom so a stroke keeps the same on-screen thickness.
     */
    private static final float PEN_STROKE_WIDTH = 50f;
    private static final float SKY_ERASER_STROKE_WIDTH = 65f;
    private static final float PZ_STROKE_WIDTH = 70f;
    private static final int FADE_COLOR = 0xe0000000;
    /**
     * Upper bound for the accumulated zoom; onScale drops any step that would go above it or below
     * myMinScaleFactor.
     */
    private static final float MAX_SCALE_FACTOR = 100.0f;
    private static final int UNDO_HOLDER_CAPACITY = 20;

    /**
     * Color-kill pipeline: onStartColorKill posts GET_COLORS_TO_KILL to the UI handler, which
     * posts PRE_COLOR_KILL to itself; PRE posts KILL_COLORS to the worker, and KILL posts
     * POST_COLOR_KILL back to the UI handler. RESTART_COLOR_KILL is posted to the worker and
     * re-enters the chain at PRE.
     */
    private static final int MSG_GET_COLORS_TO_KILL = 0b00000001;
    private static final int MSG_PRE_COLOR_KILL = 0b00000010;
    private static final int MSG_KILL_COLORS = 0b00000011;
    private static final int MSG_POST_COLOR_KILL = 0b00000100;
    private static final int MSG_RESTART_COLOR_KILL = 0b00000101;

    /**
     * Alpha of 180 out of 255 for the red mask as it is composited over the photo in the editor
     * cache, so the photo stays visible beneath it.
     */
    public static final int RED_CANVAS_ALPHA = 180;

    private int myScreenHeight;
    private int myScreenWidth;
    private BrushType myBrushType;
    /**
     * Offsets.
     */
    private int myPaddingX;
    /**
     * Together with myPaddingX, the screen-space position of the photo's top-left corner before
     * the matrix is applied, set by setPhoto as (screen size - photo size) / 2. Example: screen
     * width 1080 and photo width 800 give 140. It is negative when the photo is larger than the
     * screen. Subtracting it turns padded coordinates into bitmap pixels.
     */
    private int myPaddingY;
    private int myPhotoHeight;
    private int myPhotoWidth;
    /**
     * Photo bounds at the origin in bitmap coordinates; handleTouchInColorPixelState uses it to
     * decide whether a picked point lies inside the bitmap.
     */
    private RectF myPhotoRectF;

    private Bitmap myPhoto;
    private boolean hasPhoto = false;

    private boolean isInit = false;

    /**
     * Centre of the configured screen size; adjustPhoto swaps its x and y and pans so the image
     * follows the new centre.
     */
    private float[] myScreenCenter;
    /**
     * Maps padded photo coordinates to screen coordinates. Each change to it is followed by invert
     * into myInvertedDrawMatrix, because touch handling reads only the inverse; a missed invert
     * would make strokes land away from the finger.
     */
    private Matrix myDrawMatrix = new Matrix();
    private Matrix myInvertedDrawMatrix = new Matrix();
    private float[] myGlobalFocusPoint = null;

    private SkyColorEraser mySkyColorEraser;

    private boolean mySkyColorEraserWorking = false;

    public UndoHolder undoHolder;

    /**
     * Accumulated zoom, kept between myMinScaleFactor and MAX_SCALE_FACTOR by onScale. Stroke
     * widths and the magnifier border are divided by it so they stay the same size on screen.
     */
    private float myScaleFactor = 1.f; // 1 - means no scaling
    private Point myFocusPoint;
    private final ScaleListener myScaleListener;
    private ScaleGestureDetector myScaleDetector;
    private GestureDetector myMoveGestureDetector;
    /**
     * Zoom at which the photo fits 90% of the screen in each dimension, as computed in setPhoto;
     * pinching further out is refused.
     */
    private float myMinScaleFactor;
    private Rect myPhotoRect;

    private Callback myOnColorKillUiCallback;

    private enum MotionType {
        SCALE,
        DRAG,
        PRE_END,
        END
    }

    /**
     * END means no multi-finger gesture, so single-finger editing is allowed. SCALE and DRAG
     * cancel drawing. PRE_END follows a gesture until the last finger lifts, so the finger left on
     * screen after a pinch does not start a stroke.
     */
    private MotionType myMotionType = MotionType.END;
    private boolean myDrawingCancelled;
    private boolean myColorKillPixelStarted;

    /**
     * Returning true from onScale even when a step is rejected tells the detector the event was
     * consumed, so the rejected factor is dropped rather than carried into the next event.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float myLastFocusX = 0;
        private float myLastFocusY = 0;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float tmpScaleFactor = myScaleFactor * scaleFactor;
            if (tmpScaleFactor < myMinScaleFactor || tmpScaleFactor > MAX_SCALE_FACTOR) {
                return true;
            }
            myScaleFactor = tmpScaleFactor;

            float focusX = detector.getFocusX();
            float focusY = detector.getFocusY();

            // Translating the focus to the origin, scaling and translating back keeps the focus
            // point fixed on screen. The extra (focus - last focus) term also pans by how far the
            // fingers moved. Example: last focus (100,100), new focus (110,100) and scale 1 give a
            // net translation of (10,0).
            Matrix extMatrix = new Matrix();
            extMatrix.postTranslate(-focusX, -focusY);
            extMatrix.postScale(scaleFactor, scaleFactor);
            extMatrix.postTranslate(focusX + focusX - myLastFocusX, focusY + focusY - myLastFocusY);

            myLastFocusX = focusX;
            myLastFocusY = focusY;

            // Update image matrix and redraw
            myDrawMatrix.postConcat(extMatrix);
            myDrawMatrix.invert(myInvertedDrawMatrix);
            invalidate();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Drawing stays blocked until the last finger lifts; onTouchEvent turns PRE_END into
            // END only on ACTION_UP.
            myMotionType = MotionType.PRE_END;
            Logger.v(LOG_TAG, "onScaleEnd: MotionType has been set to PRE_END. myScaleFactor=%f",
                    myScaleFactor);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            myMotionType = MotionType.SCALE;
            Logger.v(LOG_TAG, "onScaleBegin: MotionType has been set to SCALE");
            // The focus is seeded here so the first onScale computes a pan delta from where the
            // pinch began rather than from a stale point. handleDragGesture reads and writes these
            // same two fields.
            myLastFocusX = detector.getFocusX();
            myLastFocusY = detector.getFocusY();
            return super.onScaleBegin(detector);
        }

        /**
         * Called by setPhoto together with the matrix reset, so a new photo does not inherit pan
         * deltas from the previous one.
         */
        public void reset() {
            myLastFocusX = 0f;
            myLastFocusY = 0f;
        }
    }

    private HorizonChangeCallback myHorizonChangeCallback;
    /**
     * Row in bitmap coordinates chosen in horizon mode, clamped to the photo height by
     * onTouchEvent and passed to myHorizonChangeCallback.
     */
    private int myHorizonLevel;

    /**
     * Paints.
     */
    private Paint myScreenBufferBitmapPaint;
    /**
     * myDrawPaint is the live stroke paint whose color setBrushType sets; myMaskPaint is handed
     * with it to the undo and color-kill holders when a path is saved.
     */
    private Paint myDrawPaint;
    private Paint myMaskPaint;
    private Paint myCanvasPhotoPaint;
    private Paint myRedCanvasPathPaint;
    private Paint myPzCanvasPathPaint;
    private Paint myHorizonPaint;

    /**
     * Draw data.
     */
    private Path myDrawPath;

    /**
     * Drawn with red color paint objects for red paint mask
     */

    private Bitmap myRedDrawBuffer = null;
    /**
     * A photo-sized mask. buildEditorCache clears it and repaints it from undoHolder's red bitmap
     * when no stroke is in progress, draws live eraser strokes into it, and composites it over the
     * photo. getReleaseMask returns this same object.
     */
    private Canvas myRedDrawBufferCanvas = null;

    /**
     * View-sized off-screen target. onDraw renders the transformed scene into it and then blits it
     * to the view canvas; the magnifier also uses it as its shader source.
     */
    private Bitmap myScreenBufferBitmap;
    private Canvas myScreenBufferCanvas;

    // Cache preview photo for smoothnes
    private Bitmap myCachedPreviewPhoto = null;

    /**
     * Toggled by switchPreviewMode. While on, touches go to changeTimeHandler and onDraw shows the
     * blurred cut-out instead of the editor cache.
     */
    private boolean myIsPreviewModeOn = false;
    private static final double SIGMA = 0;
    private int myAmbientLight;
    private boolean myIsInHorizonMode = false;

    // Move delta
    private int myPrevMoveX = 0;

    /**
     * Set only by setContext; the constructors' context parameter shadows it and is never stored.
     * Touch handling, stroke-width math and the undo dialog read this field.
     */
    private Context context;
    private Matrix myDragMatrix = new Matrix();
    private boolean myIsInPzMode;
    private Canvas myEditorCacheCanvas;
    private Bitmap myEditorCache;
    private static final int KERNEL_SIZE = 3;
    private Bitmap myFadeBmp;
    private RectF myPathClipRect = new RectF();
    private ColorKillerCallback myColorKillerCallback;
    /**
     * myWorkerHandler runs on the HandlerThread started in the constructor and does the color
     * kill; myUIHandler runs on the looper of the thread that built the view.
     */
    private Handler myWorkerHandler;
    private Handler myUIHandler;
    private ColorKillerContext myColorKillerContext;
    private ColorsView myColorsView;
    private ColorKillerHolder myColorKillerHolder = new ColorKillerHolder();
    private boolean myIsColorKillerMode;
    private MagnifyGlassDrawable myMagnifyGlassDrawable;
    private int myBottomBarHeight;

    /**
     * In COLOR_KILL_PIXEL state the finger position is sampled on ACTION_DOWN and then at most
     * every 250 ms during moves. ACTION_UP picks at the last sample rather than at the lift point,
     * so a small slide just before lifting does not move the pick.
     */
    private long myLastMoveTime = 0;
    private float myLastBitmapXPosition = 0;
    private float myLastBitmapYPosition = 0;
    private ColorMarkerPathDrawable myMarkerColorMarkerPathDrawable;
    private boolean myShowColorKillerHint = false;

    /**
     * Defaults to the non-contiguous variant, which removes the picked color by point rather than
     * only in the closed area around it.
     */
    @ColorKillerMode
    private int myColorKillerMode = MODE_NON_CONTIGUOS;
    private OnEditEventListener myEditEventListener;
    /**
     * DST_OVER draws new content beneath what is already on the destination.
     */
    private Paint myColorKillerMaskPaint = new Paint();

    /**
     * Selects the touch branch and the magnifier. setBrushType moves it to COLOR_ERASER or
     * COLOR_KILL_PIXEL, and the color-kill methods move it between COLOR_KILL_PIXEL,
     * COLOR_KILL_AREA and SIMPLE_EDIT.
     */
    private State myState = State.SIMPLE_EDIT;

    public DrawingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Starts a worker HandlerThread that lives until recycle quits its looper. myMinMoveDistance
     * is 5 mm in pixels for this display; for example, about 78 px at an xdpi of 400.
     */
    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupPaints();

        myScaleListener = new ScaleListener();
        myScaleDetector = new ScaleGestureDetector(context,
                myScaleListener);

        HandlerThread worker = new HandlerThread("DrawingView worker handler thread");
        worker.start();
        myWorkerHandler = new Handler(worker.getLooper(), this);
        myUIHandler = new Handler(this);

        myMinMoveDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5f,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * Get and set paints
     */

    private void setupPaints() {
        // myDrawPaint composites with SRC so a stroke replaces destination pixels, which lets a
        // transparent eraser stroke clear red. The setBrushType(PEN) call runs while myState still
        // has its initial SIMPLE_EDIT value and gives the paints their starting red color.
        myDrawPath = new Path();
        myDrawPaint = new Paint();

        myDrawPaint.setStyle(Paint.Style.STROKE);
        myDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        myDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        myDrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        myMaskPaint = new Paint();
        myMaskPaint.setStyle(Paint.Style.STROKE);
        myMaskPaint.setStrokeJoin(Paint.Join.ROUND);
        myMaskPaint.setStrokeCap(Paint.Cap.ROUND);

        setBrushType(BrushType.PEN);

        myCanvasPhotoPaint = new Paint(Paint.DITHER_FLAG);

        myRedCanvasPathPaint = new Paint();
        myRedCanvasPathPaint.setAlpha(RED_CANVAS_ALPHA);

        myPzCanvasPathPaint = new Paint();

        myHorizonPaint = new Paint();
        myHorizonPaint.setStrokeWidth(1);
        myHorizonPaint.setStyle(Paint.Style.FILL);
        myHorizonPaint.setColor(Color.TRANSPARENT);

        // With DST_OVER, anything drawn with this paint lands behind existing pixels.
        myColorKillerMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
    }

    public void setBottomBarHeight(int bottomBarHeight) {
        this.myBottomBarHeight = bottomBarHeight;
    }

    public boolean isInPreviewMode() {
        return myIsPreviewModeOn;
    }

    /**
     * Entering preview switches the red-buffer paint to CLEAR compositing and turns on
     * anti-aliasing for the photo paint; leaving preview removes the xfermode again. onDraw
     * rebuilds the blurred preview lazily on the first preview frame.
     */
    public void switchPreviewMode() {
        myIsPreviewModeOn = !myIsPreviewModeOn;
        myRedCanvasPathPaint.setXfermode(myIsPreviewModeOn ?
                new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        invalidate();
        myCanvasPhotoPaint.setAntiAlias(myIsPreviewModeOn);
    }

    public boolean hasYellowArea() {
        // Reports whether undoHolder holds any color-kill commands.
        return undoHolder.hasColorKillCommands();
    }

    public boolean hasChanges() {
        return !undoHolder.isEmpty();
    }

    /**
     * Returns at once while a stroke is in progress, because undoing under a live path would
     * desync the red buffer from the path being drawn. In a color-killer state it first undoes one
     * step in myColorKillerHolder, then undoes one undoHolder command as well; that holder records
     * a StubCommand or EraseMaskCommand alongside each color-kill edit. The result of the
     * color-kill undo is only logged.
     */
    public void undo() {
        Logger.v(LOG_TAG, "undo");
        if (!myDrawPath.isEmpty()) {
            return;
        }

        Logger.v(LOG_TAG, "Undo working...");
        boolean otherUndo = !isInColorKillerMode();
        if (!otherUndo) {
            otherUndo = undoColorKill() == null;
        }

        Logger.v(LOG_TAG, "undo: other=%b", otherUndo);

        // Color kill edits are mirrored by stub commands in the undo holder, so it is always undone too
        undoOtherCommand();
        invalidate();
    }

    private boolean isInColorKillerMode() {
        return myState == State.COLOR_KILL_AREA || myState == State.COLOR_KILL_PIXEL;
    }

    // Undo other commands
    private void undoOtherCommand() {
        if (undoHolder != null) {
            Logger.v(LOG_TAG, "undoOtherCommand: undoHolder size=%d", undoHolder.getSize());
            UndoStatus undoStatus = undoHolder.undo();
            if (undoStatus == UndoStatus.WARNING_UNDO_AUTO) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Warning")
                        .setMessage("Are you sure you want to undo auto cut?")
                        .setPositiveButton("Undo", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                undoHolder.undoAutoCut();
                                buildEditorCache();
                                invalidate();
                            }
                        }).setNegativeButton("Cancel", null).show();
            } else if (undoStatus != UndoStatus.NOTHING) {
                buildEditorCache();
            } else if (undoStatus == UndoStatus.NOTHING) ;
        }
    }

    /**
     * Returns null when the color-kill holder had nothing to undo. When the undone step was the
     * last one and color-killer mode is on, the UI callback is told that area selection ended. The
     * cache is rebuilt only if something was undone.
     */
    private Command undoColorKill() {
        Logger.v(LOG_TAG, "undoColorKill: count=%d", myColorKillerHolder.getSize());
        Command command = myColorKillerHolder.undo();
        if (command != null) {
            if (myColorKillerHolder.getLastCommand() == null && myIsColorKillerMode) {
                myOnColorKillUiCallback.onSelectAreaModeDisabled();
            }

            buildEditorCache();
        }
        return command;
    }

    /**
     * Clears the color-kill holder, hides the colors view, and returns to SIMPLE_EDIT with the PEN
     * brush whatever the previous state was. The cache is then rebuilt without the color-kill
     * preview.
     */
    public void disableColorKillerMode() {
        myColorKillerHolder.recycle();
        myIsColorKillerMode = false;
        if (myColorsView != null) {
            myColorsView.setVisibility(INVISIBLE);
        }

        if (myState == State.COLOR_KILL_AREA) {
            myState = State.SIMPLE_EDIT;
        } else {
            myState = State.SIMPLE_EDIT;
        }

        setBrushType(BrushType.PEN);
        buildEditorCache();
    }

    /**
     * Order matters here: the scale detector sees every event first, two-finger drags come next,
     * and gesture states block editing before the state- and brush-specific handlers run. Without
     * a photo every touch is refused.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasPhoto) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        // Screen coordinates go through the inverse matrix into padded photo space (touchX/Y);
        // subtracting the padding gives bitmap pixels (finalX/Y). Example: padding 140 and a
        // mapped x of 200 give bitmap x 60.
        float[] eventXY = new float[]{x, y};
        myInvertedDrawMatrix.mapPoints(eventXY);
        float touchX = eventXY[0];
        float touchY = eventXY[1];

        myScaleDetector.onTouchEvent(event);

        // A two-finger event is taken as a drag only when no pinch is running. Any drag cancels a
        // stroke in progress and hides the color-kill hint.
        if ((myMotionType == MotionType.END || myMotionType == MotionType.DRAG) && handleDragGesture(event)) {
            myShowColorKillerHint = false;
            cancelDrawing();
            return true;
        }

        // After a gesture, only the final ACTION_UP returns to END. That event then goes on
        // through the handlers with an empty path, because cancelDrawing reset it, so nothing is
        // saved.
        if (myMotionType == MotionType.PRE_END && event.getAction() == MotionEvent.ACTION_UP) {
            myMotionType = MotionType.END;
        }

        // During SCALE or DRAG, and during PRE_END before the last finger lifts, single-finger
        // work is cancelled and the event is consumed.
        if (myMotionType != MotionType.END) {
            cancelDrawing();
            return true;
        }

        if (myIsPreviewModeOn) {
            changeTimeHandler(event);
            return true;
        }

        float scale = context.getResources().getDisplayMetrics().density;

        float finalX = touchX - myPaddingX;
        float finalY = touchY - myPaddingY;

        switch (event.getAction()) {
            // A magnifier is created only in COLOR_KILL_PIXEL and COLOR_ERASER states. Its visible
            // area excludes the bottom bar, and its 1 dp border is divided by the zoom because it
            // is drawn on the transformed canvas; at density 3 and zoom 2, (int)(3/2) gives 1 px.
            case MotionEvent.ACTION_DOWN:
                if (isMagnifyGlassNeeded()) {
                    myMagnifyGlassDrawable = getMagnifyGlassDrawable();
                    myMagnifyGlassDrawable.setVisibleArea(new Rect(0, 0, myScreenWidth, myScreenHeight - myBottomBarHeight));
                    myMagnifyGlassDrawable.setGlassBorderWidth((int) ((1 * scale) / myScaleFactor));
                    myMagnifyGlassDrawable.move(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                removeMagnifyingGlass();
                break;

            case MotionEvent.ACTION_MOVE:
                if (myMagnifyGlassDrawable != null) {
                    myMagnifyGlassDrawable.move(x, y);
                }
                break;
        }

        // Pixel picking and the smart color eraser consume the event completely; no path is drawn
        // for them.
        if (myState == State.COLOR_KILL_PIXEL) {
            handleTouchInColorPixelState(event, x, y, touchX, touchY, finalX, finalY);

            return true;
        } else if (myState == State.COLOR_ERASER) {
            handleTouchInColorEraserState(event, finalX, finalY);

            return true;
        }

        // Clamps the row into the photo. Example: photo height 600, y of -20 gives 0 and y of 700
        // gives 599. The callback is invoked without a null check.
        if (myIsInHorizonMode) {
            int horY = (int) touchY - myPaddingY;
            if (horY < 0) {
                horY = 0;
            } else if (horY >= myPhotoHeight) {
                horY = myPhotoHeight - 1;
            }
            myHorizonLevel = horY;
            myHorizonChangeCallback.onChange(myHorizonLevel);
            buildEditorCache();
            this.invalidate();
            return true;
        }

        if (myColorsView != null) {
            myColorsView.setVisibility(INVISIBLE);
        }

        if (myEditEventListener != null) {
            myEditEventListener.onDrawingEdit();
        }

        // The width is fixed when the finger goes down, so zooming during a stroke does not change
        // it. The path stays in padded coordinates; the padding is passed along wherever it is
        // stored or drawn.
        float pathWidth = getPenStrokeWidth();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                myDrawPath.moveTo(touchX, touchY);

                // We make a zero-length line before setting its color. This
                // line will be selected if drawing ends before the move event
                myDrawPath.rLineTo(0.1f, 0.1f);

                myDrawPaint.setStrokeWidth(pathWidth);
                myMaskPaint.setStrokeWidth(pathWidth);
                break;

            case MotionEvent.ACTION_MOVE:
                myDrawPath.lineTo(touchX, touchY);
                break;

            case MotionEvent.ACTION_UP:
                // A path is kept only if its bounds meet the photo rectangle. The path is reset in
                // either case, and for pen and eraser the cache is rebuilt after the reset so the
                // red buffer is repainted from undoHolder with the saved stroke.
                if (!myDrawPath.isEmpty()) {
                    final boolean pathIntersectsWithPhoto = pathIntersectsWithPhoto();
                    if (pathIntersectsWithPhoto) {
                        onSavePath();
                    } else {
                        Logger.v(LOG_TAG, "onTouchEvent: skipping path cause out of rect.");
                    }
                    myDrawPath.reset();

                    if (isPencil()) {
                        buildEditorCache();
                    }

                    if (myOnColorKillUiCallback != null && pathIntersectsWithPhoto) {
                        myOnColorKillUiCallback.onPathDrawn();
                    }
                }
                break;
            default:
                // Other actions, such as ACTION_POINTER_DOWN or ACTION_CANCEL, return false
                // without redrawing.
                return false;
        }

        // While a pen or eraser stroke is in progress the cache is rebuilt on each down and move,
        // so eraser strokes appear on the red buffer as they are drawn.
        if (isPencil() && event.getAction() != MotionEvent.ACTION_UP) {
            buildEditorCache(); //update bitmap to view fade regions to paint
        }

        invalidate();
        return true;
    }

    private boolean isPencil() {
        return myBrushType == BrushType.ERASER || myBrushType == BrushType.PEN;
    }

    /**
     * In COLOR_KILL_AREA with an open session, an eraser stroke is erased from the holder's mask
     * and recorded as an EraseMaskCommand. A pen stroke is added only if it touches the existing
     * mask, with a StubCommand recorded so undoHolder steps match; otherwise the UI is told
     * nothing was selected. Without a session, strokes are only recorded as commands. In other
     * states undoHolder stores the path itself.
     */
    private void onSavePath() {
        Logger.v(LOG_TAG, "onSavePath");
        if (myState == State.COLOR_KILL_AREA) {
            if (myColorKillerHolder.isSessionStarted()) {
                //if eraser in on, turn on erasing of selected area.
                if (myBrushType == BrushType.ERASER) {
                    myColorKillerHolder.erasePath(myDrawPath, myDrawPaint, myPaddingX, myPaddingY);
                    undoHolder.saveCommand(new EraseMaskCommand(myDrawPath, myDrawPaint,
                            myPaddingX, myPaddingY, null));
                } else {
                    //if path intersects with previously added color killer, then add this path
                    if (myColorKillerHolder.isIntersectsWithMask(myDrawPath, myDrawPaint, myPaddingX, myPaddingY)) {
                        myColorKillerHolder.savePath(myDrawPath, myDrawPaint, myMaskPaint, myPaddingX, myPaddingY);
                        undoHolder.saveCommand(new StubCommand(null));
                    } else if (myOnColorKillUiCallback != null) {
                        myOnColorKillUiCallback.onNoSelectedAreaEdit();
                    }
                }
            } else {
                //just drawing without color kill operation
                if (myBrushType == BrushType.ERASER) {
                    undoHolder.saveCommand(new EraseMaskCommand(myDrawPath, myDrawPaint,
                            myPaddingX, myPaddingY, null));
                } else {
                    undoHolder.saveCommand(new StubCommand(null));
                }
            }
        } else {
            undoHolder.savePath(myDrawPath, myDrawPaint, myMaskPaint, myPaddingX, myPaddingY);
        }
    }

    /**
     * Uses the path's fast bounds, which ignore stroke width, so a stroke whose centre line stays
     * just outside the photo counts as missing it even if its width overlaps the edge. intersect
     * changes only the local imageRect.
     */
    private boolean pathIntersectsWithPhoto() {
        RectF computedBounds = new RectF();
        myDrawPath.computeBounds(computedBounds, false);
        final RectF imageRect = new RectF(myPaddingX, myPaddingY, myPaddingX + myPhotoWidth, myPaddingY + myPhotoHeight);
        return imageRect.intersect(computedBounds);
    }

    /**
     * Sums the lengths of saved strokes painted in exactly RED, so eraser and other brush strokes
     * are excluded. A tap shorter than 1 px counts as its stroke width. Each += truncates to int:
     * lengths 120.4 and a tap of width 50 give (int)120.4 = 120, then 170.
     */
    public int calculateRedPathLength() {
        List<DrawPathCommand> drawPathCommandStack = undoHolder.getPathCommands();
        Logger.v(LOG_TAG, "calculateRedPathLength: stack size=%d", drawPathCommandStack.size());
        if (drawPathCommandStack.size() > 0) {
            int sumLength = 0;
            PathMeasure pm;
            Path path;
            for (int i = 0; i < drawPathCommandStack.size(); i++) {
                DrawPathCommand pathCommand = drawPathCommandStack.get(i);
                path = pathCommand.getPath();
                Paint drawPaint = pathCommand.getDrawPaint();
                if (drawPaint.getColor() == RED) {
                    pm = new PathMeasure(path, false);
                    float pathLength = pm.getLength();
                    if (pathLength < 1) {
                        sumLength += drawPaint.getStrokeWidth();
                    } else {
                        sumLength += pathLength;
                    }
                }
            }
            Logger.v(LOG_TAG, "calculateRedPathLength: result=%d", sumLength);
            return sumLength;
        }
        Logger.v(LOG_TAG, "calculateRedPathLength: result=%d", 0);
        return 0;
    }

    /**
     * dp to photo pixels: density * dp / zoom, at least 1. Example: density 3, 50 dp and zoom 0.5
     * give 300 px; 5 dp at density 1 and zoom 100 give 0.05, raised to 1.
     */
    private float getStrokeWidth(float strokeWidthDP) {
        final float density = context.getResources().getDisplayMetrics().density;
        return Math.max(1, (density * strokeWidthDP) / myScaleFactor);
    }

    private float getSkyEraserStrokeWidth() {
        return getStrokeWidth(SKY_ERASER_STROKE_WIDTH);
    }

    private float getPenStrokeWidth() {
        return getStrokeWidth(myIsInPzMode ? PZ_STROKE_WIDTH : PEN_STROKE_WIDTH);
    }

    /**
     * ACTION_DOWN arms the pick and takes the first sample; other actions resample only once 250
     * ms have passed since the previous sample. On ACTION_UP the pick fires at the last sample if
     * it is still armed and inside the bitmap; cancelDrawing disarms it when a gesture begins.
     * RectF.contains excludes the right and bottom edges, so on an 800 px wide photo x 799.7 is
     * accepted and truncated to 799, while 800 is refused.
     */
    private void handleTouchInColorPixelState(MotionEvent event, float x, float y, float touchX,
                                              float touchY, float finalX, float finalY) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            myShowColorKillerHint = true;
            myColorKillPixelStarted = true;
            updateLastMove(System.currentTimeMillis(), finalX, finalY);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float xBitmap = myLastBitmapXPosition;
            float yBitmap = myLastBitmapYPosition;
            if (myColorKillPixelStarted && myPhotoRectF.contains(xBitmap, yBitmap)) {
                onStartColorKill((int) xBitmap, (int) yBitmap);
            }
            myColorKillPixelStarted = false;
        } else {
            if ((System.currentTimeMillis() - myLastMoveTime) >= 250) {
                updateLastMove(System.currentTimeMillis(), finalX, finalY);
            }
        }

        invalidate();
    }

    /**
     * Euclidean distance from the last sampled bitmap position compared with the 5 mm threshold.
     * Example: a move of (30,40) is 50 px.
     */
    private boolean isMoveLargeEnough(float finalX, float finalY) {
        float distance = (float) Math.sqrt(Math.pow(finalX - myLastBitmapXPosition, 2) + Math.pow(finalY - myLastBitmapYPosition, 2));
        return distance >= myMinMoveDistance;
    }

    private void updateLastMove(long time, float finalX, float finalY) {
        myLastMoveTime = time;
        myLastBitmapXPosition = finalX;
        myLastBitmapYPosition = finalY;
    }

    /**
     * Final and assigned once in the constructor, so it holds the 5 mm distance for the display
     * the view was created on.
     */
    private final int myMinMoveDistance;

    /**
     * Sets up a marker whose path points are spaced 3 mm apart, drops points closer than 1 dp, and
     * keeps only points inside the padded photo rectangle. The padding is passed as the marker's
     * offsets. getColorsToKill and getColorPointsToKill read this marker and need it to exist.
     */
    private void startColorSelectMarker(float finalX, float finalY) {
        myMarkerColorMarkerPathDrawable = new ColorMarkerPathDrawable();
        myMarkerColorMarkerPathDrawable.setPathCalculationStep((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3,
                getContext().getResources().getDisplayMetrics()));
        myMarkerColorMarkerPathDrawable.setMinimumPointDistance((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getContext().getResources().getDisplayMetrics()));
        myMarkerColorMarkerPathDrawable.setOffsets(myPaddingX, myPaddingY);
        myMarkerColorMarkerPathDrawable.setPointFilterRect(new Rect(myPaddingX, myPaddingY, myPaddingX + myPhotoWidth, myPaddingY + myPhotoHeight));

        myMarkerColorMarkerPathDrawable.addPoint(finalX, finalY);
    }

    /**
     * Uses the masked action, so pointer events of other fingers are not taken as down or up.
     * ACTION_DOWN starts an eraser path at the current zoom-scaled width and erases at the touch
     * point; moves keep erasing only while the working flag is set, and cancelDrawing clears that
     * flag when a gesture starts. The cache is rebuilt on down and move so the effect shows while
     * erasing.
     */
    private void handleTouchInColorEraserState(MotionEvent event, float finalX, float finalY) {
        int action = MotionEventCompat.getActionMasked(event);

        if (action == MotionEvent.ACTION_DOWN) {
            Logger.v(LOG_TAG, "handleTouchInColorEraserState: picking");
            if (mySkyColorEraser != null) {
                mySkyColorEraserWorking = true;
                mySkyColorEraser.setStrokeWidth(getSkyEraserStrokeWidth());
                mySkyColorEraser.startPath();
                mySkyColorEraser.eraseColor(myPhoto, (int) finalX, (int) finalY);
            }
            buildEditorCache();
        } else if (action == MotionEvent.ACTION_UP) {
            mySkyColorEraser.stopPath();
            mySkyColorEraserWorking = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mySkyColorEraser != null) {
                if (mySkyColorEraserWorking) {
                    mySkyColorEraser.eraseColor(myPhoto, (int) finalX, (int) finalY);
                }
            }

            buildEditorCache();
        }
        invalidate();
    }

    /**
     * Quits the worker looper so its thread can end, then recycles and nulls each owned bitmap;
     * the null checks let it run more than once. getReleaseMask hands out myRedDrawBuffer, so a
     * caller still holding it after this gets a recycled bitmap.
     */
    public void recycle() {
        if (mySkyColorEraser != null) {
            mySkyColorEraser.recycle();
            mySkyColorEraser = null;
        }

        if (myWorkerHandler != null) {
            myWorkerHandler.getLooper().quit();
            myWorkerHandler = null;
        }

        if (undoHolder != null) {
            undoHolder.recycleBitmaps();
            undoHolder = null;
        }
        if (myFadeBmp != null) {
            myFadeBmp.recycle();
            myFadeBmp = null;
        }

        if (myScreenBufferBitmap != null) {
            myScreenBufferBitmap.recycle();
            myScreenBufferBitmap = null;
        }

        if (myCachedPreviewPhoto != null) {
            myCachedPreviewPhoto.recycle();
            myCachedPreviewPhoto = null;
        }

        if (myEditorCache != null) {
            myEditorCache.recycle();
            myEditorCache = null;
        }

        if (myRedDrawBuffer != null) {
            myRedDrawBuffer.recycle();
            myRedDrawBuffer = null;
        }
    }

    public
    @ColorKillerMode
    int getColorKillerMode() {
        return myColorKillerMode;
    }

    public void setColorKillerMode(@ColorKillerMode int colorKillerMode) {
        this.myColorKillerMode = colorKillerMode;
    }

    /**
     * GET_COLORS_TO_KILL creates a fresh ColorKillerContext holding the holder's color. PRE calls
     * onPreColorKill on the UI thread and only then queues KILL on the worker, so the callback has
     * finished before the kill starts. KILL sets the threshold color, dispatches by mode and posts
     * POST to the UI thread. The object attached to the RESTART message is not read by the PRE
     * case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Logger.v(LOG_TAG, "handleMessage: %s", msg);
        switch (msg.what) {
            case MSG_GET_COLORS_TO_KILL: {
                int colorToKill = myColorKillerHolder.getColorToKill();
                myColorKillerContext = new ColorKillerContext();
                myColorKillerContext.setColorToKill(colorToKill);
                myUIHandler.obtainMessage(MSG_PRE_COLOR_KILL).sendToTarget();
            }
            break;
            case MSG_PRE_COLOR_KILL:
                myColorKillerCallback.onPreColorKill(myRedDrawBuffer, undoHolder.drawRedBitmap());
                myWorkerHandler.obtainMessage(MSG_KILL_COLORS).sendToTarget();
                break;
            case MSG_KILL_COLORS:
                myColorKillerCallback.updateThreshold(myColorKillerContext.getColorToKill());
                switch (myColorKillerMode) {
                    case MODE_CONTIGUOS:
                        myColorKillerCallback.onColorKillClosedArea(myColorKillerHolder.getColorPoint());
                        break;

                    case MODE_NON_CONTIGUOS:
                        myColorKillerCallback.onColorKill(myColorKillerHolder.getColorPoint().x, myColorKillerHolder.getColorPoint().y);
                        break;
                }

                myUIHandler.obtainMessage(MSG_POST_COLOR_KILL).sendToTarget();
                break;
            case MSG_POST_COLOR_KILL:
                onColorKillFinished();
                break;
            case MSG_RESTART_COLOR_KILL:
                myUIHandler.obtainMessage(MSG_PRE_COLOR_KILL, myColorKillerContext.getColorsToKill()).sendToTarget();
        }

        return true;
    }

    /**
     * Resets the marker and drops the reference.
     */
    private void removeMarkerPathDrawable() {
        myMarkerColorMarkerPathDrawable.reset();
        myMarkerColorMarkerPathDrawable = null;
    }

    /**
     * Clearing the in-progress flag is what lets restartColorKill run again.
     */
    private void onColorKillFinished() {
        myColorKillerCallback.onPostColorKill();
        myColorKillerContext.setInProgress(false);
        if (myOnColorKillUiCallback != null) {
            myOnColorKillUiCallback.onColorKillFinished();
        }
    }

    /**
     * Ignored before any kill has run and while one is running. If no path was drawn in the
     * current session, the last mask step is undone. Otherwise the holder's result is committed
     * into undoHolder and a fresh session starts. The worker then reruns the kill with the color
     * already stored in the context.
     */
    public void restartColorKill() {
        Logger.v(LOG_TAG, "restartColorKill: ");
        if (myColorKillerContext == null) {
            return;
        }

        if (myColorKillerContext.isInProgress()) {
            Logger.v(LOG_TAG, "restartColorKill: is in progress");
            return;
        }
        myColorKillerContext.setInProgress(true);
        if (myOnColorKillUiCallback != null) {
            myOnColorKillUiCallback.onColorKillStarted();
        }

        //in case when no path was drawn - we already has started color kill session, and just
        //need to undo it
        boolean pathWasDrawed = myColorKillerHolder.getMyColorKillSession().getPathSize() != 0;
        if (!pathWasDrawed) {
            myColorKillerHolder.undoMaskCommand();
        } else {
            undoHolder.commitColorKill(myColorKillerHolder.getResult());
            myColorKillerHolder.recycle();
            myColorKillerHolder.startColorKillSession();
        }

        myWorkerHandler.obtainMessage(MSG_RESTART_COLOR_KILL).sendToTarget();
    }

    /**
     * x and y are bitmap coordinates that the caller has checked against the photo bounds, so
     * getPixel reads a valid pixel. The color and point are stored before the UI-thread message
     * starts the pipeline.
     */
    private void onStartColorKill(int x, int y) {
        Logger.v(LOG_TAG, "onStartColorKill: x=%d, y=%d", x, y);

        myColorKillerHolder.setColorToKill(myPhoto.getPixel(x, y));
        myColorKillerHolder.setColorPoint(new Point(x, y));

        if (myOnColorKillUiCallback != null) {
            myOnColorKillUiCallback.onColorKillStarted();
        }

        removeMagnifyingGlass();
        if (myShowColorKillerHint) {
            myShowColorKillerHint = false;
        }

        myUIHandler.obtainMessage(MSG_GET_COLORS_TO_KILL).sendToTarget();
    }

    /**
     * Equality compares only myColor, which is what the List.contains calls in getColorsToKill use
     * to filter duplicates.
     */
    private class PixelHolder {
        int myColor;

        public PixelHolder(int color) {
            myColor = color;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != this) {
                if (obj instanceof PixelHolder) {
                    PixelHolder pixelHolder = (PixelHolder) obj;
                    return myColor == pixelHolder.myColor;
                }
                return false;
            }

            return true;
        }
    }

    /**
     * Copies the whole photo into an int array once and reads each marker point at x + width * y;
     * example: width 800 and point (10,2) give index 1610. A color is kept only on its first
     * occurrence, and repeats are counted as skipped.
     */
    private int[] getColorsToKill() {
        List<Point> pathHistory;

        int paddingX = myPaddingX;
        int paddingY = myPaddingY;
        Rect rect = new Rect(paddingX, paddingY, paddingX + myPhotoWidth, paddingY + myPhotoHeight);

        int inputPointsSize = myMarkerColorMarkerPathDrawable.getPathHistory().size();
        pathHistory = myMarkerColorMarkerPathDrawable.getPathPoints(rect);
        Logger.v(LOG_TAG, "getColorsToKill: points to kill %d, history points %d", pathHistory.size(), inputPointsSize);
        List<PixelHolder> colorsList = new ArrayList<>();

        int[] data = new int[myPhoto.getWidth() * myPhoto.getHeight()];
        myPhoto.getPixels(data, 0, myPhoto.getWidth(), 0, 0, myPhoto.getWidth(), myPhoto.getHeight());
        int skippedColor = 0;
        for (int i = 0; i < pathHistory.size(); i++) {
            int color = data[pathHistory.get(i).x + myPhoto.getWidth() * pathHistory.get(i).y];
            PixelHolder pixelHolder = new PixelHolder(color);

            if (!colorsList.contains(pixelHolder)) {
                colorsList.add(pixelHolder);
            } else {
                skippedColor++;
            }
        }

        Logger.v(LOG_TAG, "getColorsToKill: filtered colors to kill %d, skipped %d", colorsList.size(), skippedColor);
        int[] result = new int[colorsList.size()];
        for (int i = 0; i < colorsList.size(); i++) {
            result[i] = colorsList.get(i).myColor;
        }

        return result;
    }

    /**
     * pollFirst removes each point from the deque returned by getPathHistory as it goes. Points
     * outside the padded photo rectangle are skipped (Rect.contains excludes the right and bottom
     * edges), the rest are shifted by the padding into bitmap coordinates, and duplicates are
     * dropped by Point equality. Example: padding (140,200) turns (150,260) into (10,60).
     */
    private PointsHolder getColorPointsToKill() {
        Deque<Point> pathPoints = myMarkerColorMarkerPathDrawable.getPathHistory();
        Logger.v(LOG_TAG, "getColorPointsToKill: path size=%d", pathPoints.size());
        List<Point> colorsPointList = new ArrayList<>();

        Rect rect = new Rect(myPaddingX, myPaddingY, myPaddingX + myPhotoWidth, myPaddingY + myPhotoHeight);
        Point point;
        while ((point = pathPoints.pollFirst()) != null) {

            Logger.v(LOG_TAG, "getColorPointsToKill: processing point %s", point);
            if (!rect.contains(point.x, point.y)) {
                Logger.v(LOG_TAG, "getColorPointsToKill: skipping cause out of rect");
                continue;
            }

            Point finalPoint = new Point(point.x - myPaddingX, point.y - myPaddingY);
            if (!colorsPointList.contains(finalPoint)) {
                colorsPointList.add(finalPoint);
            } else {
                Logger.v(LOG_TAG, "getColorPointsToKill: skipping cause already have such point");
            }
        }

        Logger.v(LOG_TAG, "getColorPointsToKill: points to kill %d", colorsPointList.size());
        PointsHolder pointsHolder = new PointsHolder();

        int[] xPoints = new int[colorsPointList.size()];
        int[] yPoints = new int[colorsPointList.size()];

        for (int i = 0; i < colorsPointList.size(); i++) {
            xPoints[i] = colorsPointList.get(i).x;
            yPoints[i] = colorsPointList.get(i).y;
        }

        pointsHolder.myXHolder = xPoints;
        pointsHolder.myYHolder = yPoints;

        return pointsHolder;
    }

    /**
     * Drops a stroke in progress and rebuilds the cache only if there was one, then removes the
     * magnifier and disarms both the sky eraser and the color-kill pick.
     */
    private void cancelDrawing() {
        if (!myDrawPath.isEmpty()) {
            myDrawPath.reset();
            buildEditorCache();
        }
        removeMagnifyingGlass();

        mySkyColorEraserWorking = false;
        myColorKillPixelStarted = false;
    }

    private void removeMagnifyingGlass() {
        if (myMagnifyGlassDrawable != null) {
            myMagnifyGlassDrawable.recycle();
        }
        myMagnifyGlassDrawable = null;
    }

    /**
     * Tracks horizontal drags in preview mode. deltaX is the move since the previous event times
     * density times 0.01; for example, 50 px at density 2 gives 1.0.
     */
    private void changeTimeHandler(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            myPrevMoveX = (int) event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = event.getX() - myPrevMoveX;

            float k = 0.01f;
            deltaX *= context.getResources().getDisplayMetrics().density;
            deltaX *= k;

            myPrevMoveX = (int) event.getX();
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            myPrevMoveX = 0;
        }

    }

    /**
     * Refuses points outside the red buffer and points whose pixel equals the opaque RED exactly;
     * a partly transparent red pixel does not match.
     */
    private boolean isKillPossible(float finalX, float finalY) {
        boolean result = true;
        int drawablePixelOutOfBoundsColor = RED;

        int height = myRedDrawBuffer.getHeight();
        int width = myRedDrawBuffer.getWidth();

        if (finalX < 0 || finalX > width || finalY < 0 || finalY > height) {
            Logger.v(LOG_TAG, "DW reject. Reason - image dims");
            result = false;
        } else {
            int pixel = myRedDrawBuffer.getPixel((int) finalX, (int) finalY);
            if (pixel == drawablePixelOutOfBoundsColor) {
                result = false;
                Logger.v(LOG_TAG, "DW reject. Reason - color");
            }
        }
        return result;
    }

    /**
     * Handles only events with exactly two pointers and returns true for each of them, so the
     * caller cancels drawing. It tracks pointer 0 and shares the last-focus fields with the scale
     * listener. The first event seeds them and enters DRAG; later ones translate by the pointer's
     * movement. Example: last (100,200), now (130,190) give a translation of (30,-10). A pointer
     * lifting moves to PRE_END.
     */
    private boolean handleDragGesture(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return false;
        }

        float mx = event.getX();
        float my = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                myMotionType = MotionType.PRE_END;
                break;
            default:
                switch (myMotionType) {
                    case END:
                        myScaleListener.myLastFocusX = mx;
                        myScaleListener.myLastFocusY = my;
                        myMotionType = MotionType.DRAG;
                        break;
                    case DRAG:
                        myDragMatrix.reset();
                        myDragMatrix.postTranslate(-mx, -my);

                        float dx = mx - myScaleListener.myLastFocusX;
                        float dy = my - myScaleListener.myLastFocusY;

                        myDragMatrix.postTranslate(mx + dx, my + dy);

                        myScaleListener.myLastFocusX = mx;
                        myScaleListener.myLastFocusY = my;
                        myDrawMatrix.postConcat(myDragMatrix);
                        myDrawMatrix.invert(myInvertedDrawMatrix);
                        invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * The screen buffer is cleared to white, the matrix is applied and the editor cache is drawn
     * at the padding offset. The magnifier is drawn on the same transformed canvas and reads the
     * screen buffer, the same bitmap being drawn into, as its shader.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasPhoto) {
            return;
        }

        Canvas bmc = myScreenBufferCanvas;
        bmc.drawColor(Color.WHITE);
        bmc.save();
        bmc.concat(myDrawMatrix);

        if (undoHolder != null) {
            Bitmap photo = myPhoto;
            if (myIsPreviewModeOn) {
                // The blurred preview is built once and reused until a non-preview frame sets the
                // cache to null.
                if (myCachedPreviewPhoto == null) {
                    myCachedPreviewPhoto = drawPreviewBlurredPhoto(photo);
                }
                // LightingColorFilter with no added color multiplies each RGB channel by that
                // channel of myAmbientLight / 255; for example, 0x808080 roughly halves the
                // brightness.
                ColorFilter filter = new LightingColorFilter(myAmbientLight, 0);
                myCanvasPhotoPaint.setColorFilter(filter);
                bmc.drawBitmap(myCachedPreviewPhoto, myPaddingX, myPaddingY, myCanvasPhotoPaint);
                bmc.restore();
                canvas.drawBitmap(myScreenBufferBitmap, 0, 0, myScreenBufferBitmapPaint);
                return;
            }
            myCachedPreviewPhoto = null;
            myCanvasPhotoPaint.setColorFilter(null);

            if (myEditorCache != null) {//draw cached drawing view
                bmc.drawBitmap(myEditorCache, myPaddingX, myPaddingY, null);
            }

            if (myMagnifyGlassDrawable != null) {
                myMagnifyGlassDrawable.setInvertedMatrix(myInvertedDrawMatrix);
                myMagnifyGlassDrawable.setShaderBitmap(myScreenBufferBitmap);
                myMagnifyGlassDrawable.draw(bmc);
            }
        }

        bmc.restore();

        canvas.drawBitmap(myScreenBufferBitmap, 0, 0, myScreenBufferBitmapPaint);
    }

    /**
     * A live path is in padded coordinates, so it is shifted by minus the padding to draw into the
     * bitmap-sized canvas and shifted back afterwards so later touch events keep extending it in
     * padded space. Outside a stroke the holder's rendered bitmap is drawn instead.
     */
    private void drawColorKillPreview(Canvas bmc, boolean inProgress) {
        if (!myColorKillerHolder.isSessionEmpty()) {
            if (inProgress) {
                myDrawPath.offset(-myPaddingX, -myPaddingY);
                myColorKillerHolder.drawPathInProgress(bmc, myDrawPath, myDrawPaint);
                myDrawPath.offset(myPaddingX, myPaddingY);
            } else {
                bmc.drawBitmap(myColorKillerHolder.drawPath(), 0, 0, null);
            }
        }
    }

    private Bitmap drawPreviewPhoto(Bitmap photo) {
        Bitmap buffer;
        buffer = Bitmap.createBitmap(photo.getWidth(),
                photo.getHeight(), Bitmap.Config.ARGB_8888);
        buffer.eraseColor(Color.TRANSPARENT);
        Canvas bufferCanvas = new Canvas(buffer);

        Paint p = new Paint();
        // Create a mask of red areas and user-defined areas
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // The mask is drawn with normal blending first; the SRC_OUT paint applies only to the
        // photo drawn last.
        drawRedCache(bufferCanvas);
        //draw color kill preview to bitmap
        drawColorKillPreview(bufferCanvas, false);

        // Cut out photo
        bufferCanvas.drawBitmap(photo, 0, 0, p);
        // SRC_OUT keeps photo pixels scaled by one minus the mask's alpha, so masked areas become
        // transparent and half-transparent mask edges give half-transparent photo. Each call
        // returns a new bitmap that the caller owns.
        return buffer;
    }

    /**
     * The cache is allocated at photo size on first use; setPhoto nulls it so a new size is picked
     * up. With no stroke in progress the red buffer is repainted from undoHolder. During an eraser
     * stroke the whole live path is drawn into the red buffer, clipped to its bounds grown by the
     * stroke width plus 1; bounds (10,10,50,50) with width 20 give (-11,-11,71,71). The red buffer
     * is then composited at alpha 180, and the fade overlay is drawn only in COLOR_KILL_AREA.
     */
    private void buildEditorCache() {
        if (myEditorCache == null) {
            myEditorCache = Bitmap.createBitmap(myPhotoWidth, myPhotoHeight, Bitmap.Config.ARGB_8888);
            myEditorCacheCanvas = new Canvas(myEditorCache);
        }
        myEditorCacheCanvas.drawBitmap(myPhoto, 0, 0, myCanvasPhotoPaint);

        drawRedPaths();
        if (myBrushType == BrushType.ERASER) {
            myDrawPath.offset(-myPaddingX, -myPaddingY);
            myRedDrawBufferCanvas.save();
            myDrawPath.computeBounds(myPathClipRect, true);
            float addedValue = myDrawPaint.getStrokeWidth() + 1;
            myPathClipRect.union(myPathClipRect.left - addedValue, myPathClipRect.top - addedValue,
                    myPathClipRect.right + addedValue, myPathClipRect.bottom + addedValue);
            myRedDrawBufferCanvas.clipRect(myPathClipRect, Region.Op.REPLACE);
            myRedDrawBufferCanvas.drawPath(myDrawPath, myDrawPaint);
            myRedDrawBufferCanvas.restore();
            myDrawPath.offset(myPaddingX, myPaddingY);

        }

        if (myColorKillerHolder.isVisible() && !myColorKillerHolder.isEmpty()) {
            drawColorKillPreview(myRedDrawBufferCanvas, true);
        }

        myEditorCacheCanvas.drawBitmap(myRedDrawBuffer, 0, 0, myRedCanvasPathPaint);

        if (myState == State.COLOR_KILL_AREA && myFadeBmp != null) {
            myEditorCacheCanvas.drawBitmap(myFadeBmp, 0, 0, myPzCanvasPathPaint);
        }

    }


    private Bitmap drawPreviewBlurredPhoto(Bitmap photo) {
        Bitmap buffer = drawPreviewPhoto(photo);

        // Make a copy of buffer for later
        Bitmap bufferCopy = buffer.copy(buffer.getConfig(), true);

        // Count scale factor
        int width = buffer.getWidth();
        // Halving then scaling back up with filtering gives a cheap blur. Example: 1000x600 goes
        // to 500x300 and back; an odd width of 801 goes to 400 and back to 801.
        int height = buffer.getHeight();

        int scaledWidth = width / 2;
        int scaledHeight = height / 2;

        // Scale down/up to get the blur
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(buffer,
                scaledWidth, scaledHeight, true);
        // Each intermediate bitmap is recycled as soon as the next one exists, so at most the copy
        // and two scaled bitmaps are alive at once.
        buffer.recycle();
        buffer = Bitmap.createScaledBitmap(scaledBitmap, width, height, true);
        scaledBitmap.recycle();

        Canvas bufferCanvas = new Canvas();
        bufferCanvas.setBitmap(buffer);
        Paint p = new Paint();

        // Draw the bufferCopy to cut pixels out
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // SRC_ATOP keeps the blurred alpha and paints the sharp copy over it in proportion: inside
        // opaque areas the sharp image replaces the blur, and along the edges the blurred soft
        // alpha remains.
        bufferCanvas.drawBitmap(bufferCopy, 0, 0, p);

        bufferCopy.recycle();
        return buffer;
    }

    /**
     * Skipped while a stroke is in progress so live eraser strokes already drawn into the buffer
     * are not wiped mid-stroke.
     */
    private void drawRedPaths() {
        if (myDrawPath.isEmpty()) {
            myRedDrawBuffer.eraseColor(Color.TRANSPARENT);
            drawRedCache(myRedDrawBufferCanvas);
        }
    }

    /**
     * Without a red bitmap from undoHolder nothing is drawn.
     */
    private void drawRedCache(Canvas bufferCanvas) {
        Bitmap bitmap = undoHolder.drawRedBitmap();
        if (bitmap != null) {
            bufferCanvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * Acts only in COLOR_KILL_PIXEL: it moves to COLOR_KILL_AREA, replaces any earlier fade bitmap
     * with a gray-out of the mask, and rebuilds the cache.
     */
    private void initFadeBmp(Bitmap mask) {
        if (myState == State.COLOR_KILL_PIXEL) {
            myState = State.COLOR_KILL_AREA;
            if (myFadeBmp != null) {
                myFadeBmp.recycle();
            }
            myFadeBmp = ImageProcessing.grayOut(mask, RED, FADE_COLOR);
            buildEditorCache();
        }
    }

    public void saveColorKillResults() {
        myColorKillerHolder.endColorKillSession();
    }

    /**
     * Ends the session if one is open and otherwise starts one, then enters pixel picking.
     */
    public void startColorKillPixel() {
        Logger.v(LOG_TAG, "startColorKillPixel");
        if (myColorKillerHolder.isSessionStarted()) {
            myColorKillerHolder.endColorKillSession();
        } else {
            myColorKillerHolder.startColorKillSession();
        }

        resumeColorKillPixel();

    }

    public void resumeColorKillPixel() {
        // The COLOR_KILLER brush puts the view into COLOR_KILL_PIXEL state without changing the
        // draw paint color.
        setBrushType(BrushType.COLOR_KILLER);
        buildEditorCache();
    }

    /**
     * Leaves pixel picking for area editing with the pen; any other state is kept.
     */
    public void startColorKillArea() {
        if (myState == State.COLOR_KILL_PIXEL) {
            myState = State.COLOR_KILL_AREA;
        }

        setBrushType(BrushType.PEN);
        buildEditorCache();
    }

    public void startColorKillAreaEraser() {
        myState = State.COLOR_KILL_AREA;
        setBrushType(BrushType.ERASER);
        buildEditorCache();

    }

    /**
     * Brush type defines the drawing paint color and the editor state.
     */
    public void setBrushType(BrushType type) {
        // The state leaves COLOR_ERASER only for PEN or ERASER; any other brush keeps the current
        // state unless it sets one itself. COLOR_KILLER and HORIZON keep the previous draw color,
        // and the mask paint is set to red only for the listed brushes. Picking PEN in
        // COLOR_KILL_PIXEL leaves the state at COLOR_KILL_PIXEL.
        Logger.v(LOG_TAG, "setBrushType: type=%s", type);
        invalidate();

        if (myState == State.COLOR_ERASER) {
            switch (type) {
                case PEN:
                case ERASER:
                    myState = State.SIMPLE_EDIT;
                    break;
            }
        }

        switch (type) {
            case PEN:
                myDrawPaint.setColor(PEN_BRUSH_COLOR);
                break;

            case ERASER:
                myDrawPaint.setColor(ERASER_BRUSH_COLOR);
                break;

            case SKY:
                myDrawPaint.setColor(SKY_BRUSH_COLOR);
                break;

            case LAND:
                myDrawPaint.setColor(LAND_BRUSH_COLOR);
                break;

            case PROBLEM_ZONE_ERASER:
                myDrawPaint.setColor(ERASER_BRUSH_COLOR);
                break;

            case SMART_ERASER:
                myDrawPaint.setColor(SMART_ERASER_BRUSH_COLOR);
                myState = State.COLOR_ERASER;
                break;

            case COLOR_KILLER:
                myState = State.COLOR_KILL_PIXEL;
                break;

            case PROBLEM_ZONE:
                myDrawPaint.setColor(PROBLEM_ZONE_BRUSH_COLOR);
                break;

        }

        switch (type) {
            case PEN:
            case ERASER:
            case PROBLEM_ZONE_ERASER:
            case SKY:
            case LAND:
            case PROBLEM_ZONE:
            case SMART_ERASER:
                myMaskPaint.setColor(PEN_BRUSH_COLOR);
                break;
        }

        myIsInHorizonMode = type == BrushType.HORIZON;
        Logger.v("BRUSH TYPE", "is set to " + type);
        myBrushType = type;
        invalidate();
    }

    /**
     * Returns null for states other than COLOR_KILL_PIXEL and COLOR_ERASER; onTouchEvent checks
     * isMagnifyGlassNeeded before calling it.
     */
    private MagnifyGlassDrawable getMagnifyGlassDrawable() {
        MagnifyGlassDrawable magnifyGlassDrawable = null;
        switch (myState) {
            case COLOR_KILL_PIXEL:
            case COLOR_ERASER:
                magnifyGlassDrawable = new MagnifyGlassDrawable();
                magnifyGlassDrawable.setCenterCrossEnabled(true);
        }

        return magnifyGlassDrawable;
    }

    private boolean isMagnifyGlassNeeded() {
        switch (myState) {
            case COLOR_KILL_PIXEL:
            case COLOR_ERASER:
                return true;
            default:
                return false;
        }
    }

    /**
     * The holder's result is committed into undoHolder only when it has more than one step; the
     * color-killer mode is turned off either way.
     */
    public void commitColorKill() {
        if (myColorKillerHolder.getSize() > 1) {
            undoHolder.commitColorKill(myColorKillerHolder.getResult());
        }
        disableColorKillerMode();
    }

    /**
     * Once a photo is set, keeps the focus point at the view centre and pans by the change divided
     * by the zoom. Example: a stored focus of (540,960) and a new centre of (960,540) give a pan
     * of (420/zoom, -420/zoom). On the first measure the focus starts at the centre, so there is
     * no pan.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        Logger.v(getClass().getCanonicalName(),
                String.format("onMeasure w: %d h: %d; scale: %f", width, height, myScaleFactor));
        if (myPhoto != null) {

            if (myFocusPoint == null) {
                myFocusPoint = new Point(width / 2, height / 2);
            }

            int pointTranslateX = myFocusPoint.x - width / 2;
            int pointTranslateY = myFocusPoint.y - height / 2;

            myFocusPoint.x -= pointTranslateX;
            myFocusPoint.y -= pointTranslateY;

            myDrawMatrix.postTranslate(-pointTranslateX / myScaleFactor, -pointTranslateY / myScaleFactor);

            myDrawMatrix.invert(myInvertedDrawMatrix);
        }
    }

    /**
     * Resets the undo history, matrices and red buffer for the new photo. The starting zoom,
     * matrix centre and padding come from the screen sizes given to the setters, not from the
     * view's measured size. getSkyEraserStrokeWidth reads the context field, so setContext must
     * have run. myMinScaleFactor fits 90% of the screen; a width of 1080 gives 972.
     */
    public void setPhoto(Bitmap photo) {

        Logger.v(LOG_TAG, "setPhoto: %s", photo);

        if (undoHolder != null) {
            undoHolder.recycleBitmaps();
        }
        undoHolder = new UndoHolderImplNew();

        // Reset view state
        myDrawMatrix = new Matrix();
        myInvertedDrawMatrix = new Matrix();
        myScaleListener.reset();

        // Initialize undo
        final Bitmap redCache = Bitmap.createBitmap(photo.getWidth(),
                photo.getHeight(),
                Bitmap.Config.ARGB_8888);

        // The red buffer is a mutable copy of the blank photo-sized bitmap, and undoHolder
        // receives the original as its red bitmap.
        if (myRedDrawBuffer != null) {
            myRedDrawBuffer.recycle();
        }
        myRedDrawBuffer = redCache.copy(Bitmap.Config.ARGB_8888, true);
        myRedDrawBuffer.eraseColor(Color.TRANSPARENT);

        myRedDrawBufferCanvas = new Canvas(myRedDrawBuffer);


        // Initialize sky color eraser for mask filler
        if (mySkyColorEraser != null) {
            mySkyColorEraser.recycle();
        }
        mySkyColorEraser = new SkyColorEraser(getSkyEraserStrokeWidth());
        mySkyColorEraser.setUndoHolder(undoHolder);

        // Set initial scale factor
        int dh = myScreenHeight;
        int dw = myScreenWidth;
        myScreenCenter = new float[]{dw / 2, dh / 2};

        myScaleFactor = ImageProcessing.getScaleFactor(photo, dw, dh);
        myDrawMatrix.postScale(myScaleFactor, myScaleFactor, dw / 2, dh / 2);
        myDrawMatrix.invert(myInvertedDrawMatrix);

        initScreenBuffer(dw, dh);

        myPhoto = photo;
        undoHolder.initRedBitmap(redCache);

        myPaddingY = (myScreenHeight - photo.getHeight()) / 2;
        myPaddingX = (myScreenWidth - photo.getWidth()) / 2;

        myPhotoHeight = photo.getHeight();
        myPhotoWidth = photo.getWidth();

        myPhotoRect = new Rect(0, 0, myPhotoWidth, myPhotoHeight);
        myPhotoRectF = new RectF(0, 0,myPhotoWidth, myPhotoHeight);

        myMinScaleFactor = ImageProcessing.getScaleFactor(photo, (dw - dw / 10), (dh - dh / 10));

        Logger.v("SkyEraser", "Photo width: " + myPhotoWidth
                + " height: " + myPhotoHeight);

        hasPhoto = true;

        if (myEditorCache != null) {
            myEditorCache.recycle();
            myEditorCache = null;
        }
        buildEditorCache();

        requestLayout();
        invalidate();
    }

    /**
     * Reallocates the screen buffer at the view's real size, replacing the one setPhoto sized from
     * the screen-size setters.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.v(LOG_TAG, "onSizeChanged: w=%d, h=%d", w, h);
        initScreenBuffer(w, h);
    }

    /**
     * Only positive sizes allocate a new buffer, paint and canvas.
     */
    private void initScreenBuffer(int w, int h) {
        if (myScreenBufferBitmap != null) {
            myScreenBufferBitmap.recycle();
        }

        if (w > 0 && h > 0) {
            myScreenBufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            myScreenBufferBitmap.eraseColor(Color.TRANSPARENT);

            myScreenBufferBitmapPaint = new Paint();
            myScreenBufferBitmapPaint.setAntiAlias(true);
            myScreenBufferCanvas = new Canvas(myScreenBufferBitmap);
        }
    }

    /**
     * setBrushType maps these values to a draw color and, for SMART_ERASER and COLOR_KILLER, to a
     * state; HORIZON turns on horizon mode.
     */
    public enum BrushType {SKY, LAND, COLOR_KILLER, PROBLEM_ZONE, PEN, ERASER, PROBLEM_ZONE_ERASER, HORIZON, SMART_ERASER}

    public void setContext(Context context) {
        this.context = context;
    }

    public BrushType getBrushType() {
        return myBrushType;
    }

    public void setScreenHeight(int screenHeight) {
        this.myScreenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.myScreenWidth = screenWidth;
    }

    public boolean hasPhoto() {
        return hasPhoto;
    }

    /**
     * Padding in untransformed screen space, without zoom or pan applied.
     */
    public float getPhotoY() {
        return myPaddingY;
    }

    public float getPhotoX() {
        return myPaddingX;
    }

    /**
     * Maps the corner point (photo width, photo height) through the matrix and returns its y. That
     * equals the on-screen height only when there is no translation; at zoom 0.5 with a y
     * translation of 100, a 600 px photo gives 400.
     */
    public float getPhotoHeight() {
        float[] heightPoints = {myPhotoWidth, myPhotoHeight};
        myDrawMatrix.mapPoints(heightPoints, heightPoints);
        return heightPoints[1];
    }

    public void setColorKillerCallback(ColorKillerCallback colorKillerCallback) {
        myColorKillerCallback = colorKillerCallback;
    }

    public void setPzMode(boolean enable) {
        myIsInPzMode = enable;
    }

    public boolean isInPzMode() {
        return myIsInPzMode;
    }

    public int getMaskColor() {
        return 0xffffff00;
    }

    public boolean isInColorKillerAreaState() {
        return myState == State.COLOR_KILL_AREA;
    }

    public Bitmap getPhoto() {
        return myPhoto;
    }

    /**
     * Builds a new cut-out bitmap on each call; the caller owns and recycles it.
     */
    public Bitmap getReleasePhoto() {
        return drawPreviewPhoto(myPhoto);
    }

    /**
     * Returns the live red buffer, which later editing keeps changing.
     */
    public Bitmap getReleaseMask() {
        return myRedDrawBuffer;
    }

    public void setColorsView(ColorsView colorsView) {
        this.myColorsView = colorsView;
    }

    /**
     * Swaps the stored centre's x and y, maps the new centre through the inverse matrix and pans
     * by its offset from the old centre. Example: old (540,960) and new (960,540) under an
     * identity matrix give a pan of (420,-420).
     */
    public void adjustPhoto() {
        if (hasPhoto()) {
            myGlobalFocusPoint = myScreenCenter.clone();
            myScreenCenter = new float[]{myScreenCenter[1], myScreenCenter[0]};
            float[] newValues = myScreenCenter.clone();
            myInvertedDrawMatrix.mapPoints(newValues, newValues);

            newValues[0] = newValues[0] - myGlobalFocusPoint[0];
            newValues[1] = newValues[1] - myGlobalFocusPoint[1];

            myDrawMatrix.postTranslate(newValues[0], newValues[1]);

            myDrawMatrix.invert(myInvertedDrawMatrix);
        }
    }

    public void setReleaseMask(Bitmap bitmap) {
        myRedDrawBuffer = bitmap;
    }

    /**
     * A null bitmap is ignored; otherwise it becomes undoHolder's red bitmap and the cache is
     * rebuilt so it shows at once.
     */
    public void setDefaultMask(Bitmap bitmap) {
        if (bitmap != null) {
            undoHolder.setCachedRedBitmap(bitmap);
            buildEditorCache();
        }
    }

    public void setColorKillerUiCallback(Callback colorKillerUiCallback) {
        this.myOnColorKillUiCallback = colorKillerUiCallback;
    }

    /**
     * Used as the multiply color of the preview filter; 0xffffff leaves the photo unchanged.
     */
    public void setAbmbientLight(int ambientLight) {
        this.myAmbientLight = ambientLight;
    }

    public float getPhotoWidth() {
        float[] widthPoints = {myPhotoWidth, myPhotoHeight};
        myDrawMatrix.mapPoints(widthPoints, widthPoints);
        return widthPoints[0];
    }

    /**
     * Stores the row only; no redraw or callback follows.
     */
    public void setHorizonLevel(int horizonLevel) {
        myHorizonLevel = horizonLevel;

    }

    public void setHorizonChangeCallback(HorizonChangeCallback horizonChangeCallback) {
        this.myHorizonChangeCallback = horizonChangeCallback;
    }

    /**
     * Enters color-killer mode, starts a session if none is open, adds the zone as a mask step,
     * and records a matching StubCommand so undo stays in step. It then shows the colors view and
     * switches the brush to PEN, which leaves a COLOR_KILL_PIXEL state as it is.
     */
    public void onColorKillPixelSelected(Bitmap zoneBitmap) {
        myIsColorKillerMode = true;
        if (!myColorKillerHolder.isSessionStarted()) {
            myColorKillerHolder.startColorKillSession();
        }
        myColorKillerHolder.addMask(zoneBitmap);

        undoHolder.saveCommand(new StubCommand(null));

        if (myColorsView != null) {
            myColorsView.setVisibility(VISIBLE);
        }

        myColorKillerHolder.setVisible(true);
        buildEditorCache();
        setBrushType(BrushType.PEN);

        if (myOnColorKillUiCallback != null) {
            myOnColorKillUiCallback.onSelectAreaModeEnabled();
        }
        invalidate();
    }

    /**
     * Starts color-killer mode from a zone bitmap: in COLOR_KILL_PIXEL the state moves to area
     * editing with a fresh fade overlay, and the holder is seeded with the zone before the UI is
     * notified and the preview shown.
     */
    public void turnIntoColorKillerMode(Bitmap zoneBitmap) {
        setBrushType(BrushType.PEN);
        invalidate();
        myIsColorKillerMode = true;

        if (myState == State.COLOR_KILL_PIXEL) {
            myState = State.COLOR_KILL_AREA;
            if (myFadeBmp != null) {
                myFadeBmp.recycle();
            }
            myFadeBmp = ImageProcessing.grayOut(zoneBitmap, RED, FADE_COLOR);
        }

        myColorKillerHolder.init(zoneBitmap);
        initFadeBmp(zoneBitmap);


        if (myOnColorKillUiCallback != null) {
            myOnColorKillUiCallback.onSelectAreaModeEnabled();
        }

        if (myColorsView != null) {
            myColorsView.setVisibility(VISIBLE);
        }

        myColorKillerHolder.setVisible(true);
        buildEditorCache();
    }

    public State getState() {
        return myState;
    }

    public void setOnEditEventListener(OnEditEventListener editEventListener) {
        myEditEventListener = editEventListener;
    }

    public ColorsView getColorsView() {
        return myColorsView;
    }

    /**
     * Notifications about color-kill selection and progress, called on the thread that runs the
     * view's UI handler.
     */
    @SuppressWarnings("WeakerAccess")
    public interface Callback {
        void onSelectAreaModeEnabled();

        void onSelectAreaModeDisabled();

        void onPathDrawn();

        void onColorKillStarted();

        void onColorKillFinished();

        void onNoSelectedAreaEdit();
    }

    public enum State {SIMPLE_EDIT, COLOR_KILL_PIXEL, COLOR_KILL_AREA, COLOR_ERASER}

    /**
     * True once the color-kill holder contains at least one step.
     */
    public boolean isPixelSelected() {
        return myColorKillerHolder != null && myColorKillerHolder.getSize() > 0;
    }

    /**
     * Fired for each single-finger editing event outside pixel picking, the smart eraser and
     * horizon mode, before the stroke is handled.
     */
    public interface OnEditEventListener {
        void onDrawingEdit();
    }
}
