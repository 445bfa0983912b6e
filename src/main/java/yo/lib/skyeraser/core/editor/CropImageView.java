/*
 * Shows a photo inside a preview frame, painting three things in order: a backdrop in the photo's
 * dominant colour, the photo layer, and the frame layer on top. setup builds both layers around
 * one LayersCoordinator, which holds the view and bitmap sizes and answers crop, pivot and scale
 * queries. Touches are ignored until setup has run and while the coordinator is locked. A size
 * change reruns setup once a photo is known, so the layers are rebuilt for the new dimensions.
 * Scale events from the photo layer go to an optional CropEventListener.
 */
package yo.lib.skyeraser.core.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import rs.lib.pixi.Size;
import rs.lib.util.DeviceUtils;

import yo.lib.skyeraser.cv.ColorKillerUtils;
import yo.lib.skyeraser.utils.Logger;
import yo.lib.stage.landscape.LandscapeInfo;

public class CropImageView extends View implements PhotoLayer.PhotoEventListener {

    private static final String LOG_TAG = "CropImageView";
    /**
     * Created together with the view and shared by both layers, so every size and crop value
     * passes through it.
     */
    private LayersCoordinator myLayersCoordinator = new LayersCoordinator(this);
    private PreviewFrameLayer myPreviewFrameLayer;
    private PhotoLayer myPhotoLayer;
    private Bitmap myPhoto;
    private boolean isSetupDone = false;
    /**
     * White until setup replaces it with the colour taken from the photo.
     */
    private int myDominantColor = Color.WHITE;
    private Rect myLandscapeFrame;
    private Paint myLandscapeFramePaint;
    private CropEventListener myCropEventListener;
    private Bitmap myHudBitmap;
    private int mySmallestWidth;
    /**
     * Chooses the HUD asset. setup overwrites it, so the setter only affects a later loadHud.
     */
    private int myCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        myLandscapeFramePaint = new Paint();
        myLandscapeFramePaint.setColor(myDominantColor);
        myLandscapeFramePaint.setStyle(Paint.Style.FILL);
        myLandscapeFramePaint.setAntiAlias(true);
    }

    public void setCurrentOrientation(int currentOrientation) {
        this.myCurrentOrientation = currentOrientation;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.v(LOG_TAG, "onSizeChanged: width=%d, height=%d, oldw=%d, oldh=%d", w, h, oldw, oldh);
        myLayersCoordinator.setViewSize(w, h);

        // myPhoto is set only at the end of setup, so this rebuild happens only after setup has
        // succeeded once.
        if (myPhoto != null) {
            setup(myPhoto, myCurrentOrientation);
        } else {
            Logger.v(LOG_TAG, "onSizeChanged: photo NOT set yet");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (myPreviewFrameLayer != null) {
            myPreviewFrameLayer.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // myLandscapeFrame is created in setup before myPhoto is set, so it is present whenever
        // this check passes.
        if (myPhoto != null && myLandscapeFramePaint != null) {
            canvas.drawRect(myLandscapeFrame, myLandscapeFramePaint);
        }
        if (myPhotoLayer != null) {
            myPhotoLayer.onDraw(canvas);
        }
        if (myPreviewFrameLayer != null) {
            myPreviewFrameLayer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit order keeps myPhotoLayer from being called before setup has created
        // it.
        return !myLayersCoordinator.isLocked() && isSetupDone && myPhotoLayer.onTouchEvent(event);
    }

    /**
     * On an IOException the error is logged and myHudBitmap keeps its previous value, which is
     * null before the first successful load.
     */
    private void loadHud(Context context) {

        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(getHudImagePath());
            myHudBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            Logger.e(LOG_TAG, "loadHud: error %s", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Picks an asset by orientation and device type; any other orientation falls back to the phone
     * portrait image. Example: landscape on a tablet gives "hud/hud_tablet_landscape.png".
     */
    private String getHudImagePath() {
        String result;
        switch (myCurrentOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (DeviceUtils.isTable(getContext())) {
                    result = "hud/hud_tablet_landscape.png";
                } else {
                    result = "hud/hud_phone_landscape.png";
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (DeviceUtils.isTable(getContext())) {
                    result = "hud/hud_tablet.png";
                } else {
                    result = "hud/hud_phone.png";
                }
                break;
            default:
                result = "hud/hud_phone.png";
                break;
        }
        return result;
    }

    public void setup(Bitmap photo, int orientation) {
        Logger.v(LOG_TAG, "setup: orientation=%d", orientation);
        // Must be set before loadHud, which reads it to choose the asset.
        myCurrentOrientation = orientation;
        myDominantColor = ColorKillerUtils.getDominantColor(photo);
        myLandscapeFramePaint.setColor(myDominantColor);
        // The bitmap size goes to the coordinator before any layer is built from it.
        myLayersCoordinator.setBitmapSize(photo.getWidth(), photo.getHeight());
        mySmallestWidth = DeviceUtils.getSmallestWidth(getContext());

        loadHud(getContext());

        // The frame layer is built first so its undisclosed size reaches the coordinator before
        // the photo layer is created. It uses the current view size, which is zero before layout;
        // onSizeChanged then reruns setup.
        myPreviewFrameLayer = new PreviewFrameLayer(getContext(), myLayersCoordinator, orientation, myHudBitmap, new Rect(0, 0, getWidth(), getHeight()));
        Size undisclosedSize = myPreviewFrameLayer.getUndisclosedSize();
        myLayersCoordinator.setViewUndisclosedSize(undisclosedSize);

        myPhotoLayer = new PhotoLayer(getContext(), myLayersCoordinator, photo);
        myPhotoLayer.setPhotoEventListener(this);

        // The backdrop is inset by the frame padding on the left, top and right and reaches the
        // bottom edge. For a width of 1080 and padding 16 it spans 16 to 1064.
        myLandscapeFrame = new Rect();
        myLandscapeFrame.top = myLayersCoordinator.getFramePadding();
        myLandscapeFrame.left = myLayersCoordinator.getFramePadding();
        myLandscapeFrame.right = getWidth() - myLayersCoordinator.getFramePadding();
        myLandscapeFrame.bottom = getHeight();

        isSetupDone = true;
        myPhoto = photo;
        invalidate();
    }

    public Rect getCrop() {
        return myLayersCoordinator.getCrop();
    }

    /**
     * Requires setup to have run; the frame layer's size is converted from view pixels to photo
     * pixels through the coordinator.
     */
    public Size getUndisclosedSize() {
        Size undisclosedSize = myPreviewFrameLayer.getUndisclosedSize();

        undisclosedSize.height = myLayersCoordinator.convertToPhotoPx(undisclosedSize.height);
        undisclosedSize.width = myLayersCoordinator.convertToPhotoPx(undisclosedSize.width);
        return undisclosedSize;
    }

    public PointF getPhotoPivot() {
        return myLayersCoordinator.getPhotoPivot();
    }

    public float getPhotoScale() {
        return myLayersCoordinator.getPhotoScale();
    }

    public void setLandscapeOrientationInfo(LandscapeInfo.OrientationInfo orientationInfo) {
        Logger.v(LOG_TAG, "setLandscapeOrientationInfo: info=%s", orientationInfo);

        myLayersCoordinator.setLandscapeOrientationInfo(orientationInfo);
    }

    public void setRealPhotoSampleSize(int realPhotoSampleSize) {
        Logger.v(LOG_TAG, "setRealPhotoSampleSize: realPhotoSampleSize=%d", realPhotoSampleSize);

        myLayersCoordinator.setRealPhotoSampleSize(realPhotoSampleSize);
    }

    /**
     * Forwarded only when a listener has been set; otherwise the event is dropped.
     */
    @Override
    public void onPhotoScale() {
        if (myCropEventListener != null) {
            myCropEventListener.onImageScale();
        }
    }

    public void setCropEventListener(CropEventListener cropEventListener) {
        myCropEventListener = cropEventListener;
    }

    public interface CropEventListener {
        void onImageScale();
    }
}
