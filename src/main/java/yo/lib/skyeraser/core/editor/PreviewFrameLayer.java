package yo.lib.skyeraser.core.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import rs.lib.pixi.Size;

/**
 * The crop frame drawn over the photo: the outside dimmed, the HUD image (how the app's panels
 * will cover the landscape) stretched over the frame, and the border with its corner marks. The
 * frame is the view less the frame padding on every side.
 */
public class PreviewFrameLayer {
    private static final int DIM_COLOR = 0x99000000;
    private final Rect myViewRect;
    private final Rect myFrame;
    private Bitmap myHud;
    private final BorderDrawer myBorderDrawer;
    private final Paint myDimPaint = new Paint();
    private final Paint myHudPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PreviewFrameLayer(Context context, LayersCoordinator coordinator, int orientation, Bitmap hud, Rect viewRect) {
        myViewRect = viewRect;
        myHud = hud;
        int p = coordinator.getFramePadding();
        myFrame = new Rect(viewRect.left + p, viewRect.top + p, viewRect.right - p, viewRect.bottom - p);
        myBorderDrawer = new BorderDrawer(context);
        myDimPaint.setColor(DIM_COLOR);
    }

    /**
     * A new Size in view px on every call.
     */
    public Size getUndisclosedSize() {
        Size size = new Size();
        size.width = Math.max(0, myFrame.width());
        size.height = Math.max(0, myFrame.height());
        return size;
    }

    public void draw(Canvas canvas) {
        canvas.drawRect(myViewRect.left, myViewRect.top, myViewRect.right, myFrame.top, myDimPaint);
        canvas.drawRect(myViewRect.left, myFrame.bottom, myViewRect.right, myViewRect.bottom, myDimPaint);
        canvas.drawRect(myViewRect.left, myFrame.top, myFrame.left, myFrame.bottom, myDimPaint);
        canvas.drawRect(myFrame.right, myFrame.top, myViewRect.right, myFrame.bottom, myDimPaint);
        if (myHud != null && !myHud.isRecycled()) {
            canvas.drawBitmap(myHud, null, myFrame, myHudPaint);
        }
        myBorderDrawer.onDraw(canvas, myFrame);
    }

    public void recycle() {
        if (myHud != null) {
            myHud.recycle();
            myHud = null;
        }
    }
}
