/*
 * Draws a small swatch showing the photo's color under a slowly moving point, used to pick a pixel
 * to remove. start records the screen and bitmap start points and a step size. move turns screen
 * drag into bitmap movement at one pixel per step, fills the swatch with that pixel's color, tints
 * it if the selection mask is set there, and records the point. onDraw maps the center to the
 * screen and draws the swatch above it. start must run before move or onDraw, since it sets myStep
 * and myBmpToScr.
 */
package yo.lib.skyeraser.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import rs.lib.DeviceProfile;

public class ColorKillerHint {

	private boolean myShowHint = true;
	private final Bitmap myPhoto;
	private final Bitmap myHint;
	private final Canvas myHintCanvas;
	private int myHintWidth;
	private int myHintHeight;
	private Paint myMaskPaint = new Paint();
	private Paint rectPaint;
	private Matrix myMatrix = new Matrix();
	private int myScreenStartX;
	private int myScreenStartY;
	private int myBmpXStart;
	private int myBmpYStart;
	private int myStep;
	private Matrix myBmpToScr;
	private int myCenterX;
	private int myCenterY;
	private Bitmap myRedMask;
	private Point myPointToKill = new Point();

	public ColorKillerHint(Bitmap b, Bitmap selectionMask, int maskColor, int maskAlpha) {
		myPhoto = b;

		myMaskPaint.setColor(maskColor);
		myMaskPaint.setAlpha(maskAlpha);

		//hint layout
		int maxSide = Math.max(b.getHeight(), b.getWidth());
		// The swatch side is one eighth of the photo's longer side; a 4000x3000 photo gives a
		// 500x500 swatch.
		myHintWidth = maxSide / 8;
		myHintHeight = maxSide / 8;
		myHint = Bitmap.createBitmap(myHintWidth, myHintHeight, Bitmap.Config.ARGB_8888);
		myHintCanvas = new Canvas(myHint);
		rectPaint = new Paint();
		rectPaint.setColor(Color.BLACK);
		rectPaint.setStyle(Paint.Style.STROKE);

		myRedMask = selectionMask;
	}

	public void recycle () {
		myHint.recycle();
	}

	public void onDraw (Canvas canvas, Matrix screenTransformation, int offsetX, int offsetY) {
		if (myShowHint) {
			screenTransformation.invert(myMatrix);
			canvas.save();
			canvas.concat(myMatrix);
			// The offset is added in bitmap space before mapping to the screen. The swatch is
			// drawn under the inverse of screenTransformation, with its bottom-left corner at the
			// mapped point.
			float[] centerPoint = new float[]{myCenterX + offsetX, myCenterY + offsetY};
			myBmpToScr.mapPoints(centerPoint, centerPoint);
			myCenterX = (int) centerPoint[0];
			myCenterY = (int) centerPoint[1];
			canvas.drawBitmap(myHint, myCenterX, myCenterY - myHintHeight, null);
			canvas.restore();
		}
	}

	public void start (int screenX, int screenY, int bitmapX, int bitmapY, Matrix bmpToScr) {
		myScreenStartX = screenX;
		myScreenStartY = screenY;
		myBmpXStart = bitmapX;
		myBmpYStart = bitmapY;
		// A 1080-pixel display gives a step of 27, so each 27 screen pixels of drag move one
		// bitmap pixel.
		myStep = DeviceProfile.getMaxDisplayWidth() / 40;

		myBmpToScr = bmpToScr;

		move(screenX, screenY);
	}

	public void end(int x, int y) {

		move(x, y);
	}

	public void move(int x, int y) {
		// Integer division truncates toward zero: 53 px with step 27 gives 1, and -53 px gives -1.
		int delta_x = (x - myScreenStartX) / myStep;
		int delta_y = (y - myScreenStartY) / myStep;

		int hintCenterX = myBmpXStart + delta_x;
		int hintCenterY = myBmpYStart + delta_y;

		myCenterX = hintCenterX;
		myCenterY = hintCenterY;

		// Off the photo, the swatch is hidden and myPointToKill keeps the last in-bounds point.
		if (hintCenterX >= myPhoto.getWidth() || hintCenterX < 0 ||
				hintCenterY >= myPhoto.getHeight() || hintCenterY < 0) {
			myShowHint = false;
		} else {
			myShowHint = true;
			myHintCanvas.drawColor(myPhoto.getPixel(hintCenterX, hintCenterY));
			myHintCanvas.drawRect(0, 0, myHintHeight - 1, myHintWidth - 1, rectPaint);
			// Any nonzero mask pixel counts as already selected, and the mask paint is laid over
			// the swatch.
			if (myRedMask.getPixel(hintCenterX, hintCenterY) != 0) {
				myHintCanvas.drawRect(1, 1, myHintHeight - 1, myHintWidth - 1, myMaskPaint);
			}

			myPointToKill.set(hintCenterX, hintCenterY);
		}
	}

	/**
	 * Returns the same mutable Point each time; later moves change it in place.
	 */
	public Point getPointToKill() {
		return myPointToKill;
	}
}
