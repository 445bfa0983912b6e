/*
 * Draws a round magnifier over a snapshot of the screen. setShaderBitmap copies the screen into a
 * private bitmap that a bitmap shader samples, and move stores the finger point and invalidates.
 * draw places the circle and sets the shader matrix so that the finger's pixel appears enlarged at
 * the circle's centre. The visible area and the inverted matrix are read on every draw, so changes
 * to them show on the next frame.
 */
package yo.lib.skyeraser.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A loupe that shows the screen around the finger enlarged twice, in a circle placed above the
 * finger (below it near the top edge) inside the visible area. It is drawn on a canvas mapped by
 * the view's draw matrix, so the inverted matrix brings it back to screen coordinates.
 */
public class MagnifyGlassDrawable extends Drawable {
    private static final float ZOOM = 2;
    private final Paint myGlassPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint myBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix myShaderMatrix = new Matrix();
    private Rect myVisibleArea = new Rect();
    private Matrix myInvertedMatrix = new Matrix();
    private Bitmap mySnapshot;
    private boolean myCenterCross;
    private float myX;
    private float myY;

    public MagnifyGlassDrawable() {
        myBorderPaint.setStyle(Paint.Style.STROKE);
        myBorderPaint.setColor(Color.WHITE);
    }

    public void setCenterCrossEnabled(boolean enabled) {
        myCenterCross = enabled;
    }

    public void setVisibleArea(Rect visibleArea) {
        myVisibleArea = visibleArea;
    }

    public void setGlassBorderWidth(int width) {
        myBorderPaint.setStrokeWidth(Math.max(1, width));
    }

    public void move(float x, float y) {
        myX = x;
        myY = y;
        invalidateSelf();
    }

    public void setInvertedMatrix(Matrix invertedMatrix) {
        myInvertedMatrix = invertedMatrix;
    }

    /**
     * Takes a copy of the screen, since the glass is drawn onto that same bitmap.
     */
    public void setShaderBitmap(Bitmap bitmap) {
        // The snapshot is reallocated only when the size changes; otherwise its old pixels are
        // overwritten.
        if (mySnapshot == null || mySnapshot.getWidth() != bitmap.getWidth() || mySnapshot.getHeight() != bitmap.getHeight()) {
            recycle();
            mySnapshot = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        new Canvas(mySnapshot).drawBitmap(bitmap, 0, 0, null);
        myGlassPaint.setShader(new BitmapShader(mySnapshot, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        if (mySnapshot == null) {
            return;
        }
        // The radius is a sixth of the visible area's shorter side, so a 600 by 1000 area gives
        // 100.
        float radius = Math.min(myVisibleArea.width(), myVisibleArea.height()) / 6f;
        // The centre x is clamped so the circle stays inside the area horizontally.
        float cx = Math.max(myVisibleArea.left + radius, Math.min(myVisibleArea.right - radius, myX));
        float cy = myY - 2 * radius;
        // If the circle would cross the top, it moves below the finger and is clamped to the
        // bottom. With radius 100, top 0 and y 150, cy is first -50, then min(bottom - 100, 350).
        if (cy - radius < myVisibleArea.top) {
            cy = Math.min(myVisibleArea.bottom - radius, myY + 2 * radius);
        }
        // Scaling about the finger point keeps that point fixed, and the translation then carries
        // it to the circle's centre.
        myShaderMatrix.setScale(ZOOM, ZOOM, myX, myY);
        myShaderMatrix.postTranslate(cx - myX, cy - myY);
        myGlassPaint.getShader().setLocalMatrix(myShaderMatrix);

        canvas.save();
        canvas.concat(myInvertedMatrix);
        canvas.drawCircle(cx, cy, radius, myGlassPaint);
        canvas.drawCircle(cx, cy, radius, myBorderPaint);
        if (myCenterCross) {
            // Each arm of the cross reaches an eighth of the radius from the centre.
            float d = radius / 8;
            canvas.drawLine(cx - d, cy, cx + d, cy, myBorderPaint);
            canvas.drawLine(cx, cy - d, cx, cy + d, myBorderPaint);
        }
        canvas.restore();
    }

    /**
     * After this, draw skips until setShaderBitmap allocates a new snapshot.
     */
    public void recycle() {
        if (mySnapshot != null) {
            mySnapshot.recycle();
            mySnapshot = null;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter affect only the glass paint, not the border.
        myGlassPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        myGlassPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
