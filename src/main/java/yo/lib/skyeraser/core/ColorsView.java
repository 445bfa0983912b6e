/*
 * Shows a strip of colors around a source color given on OpenCV HSV scales. Hue varies across the
 * view's width, while saturation and value stay fixed, and a 20 px outlined marker shows the
 * middle. The bar is rebuilt only in setSourceColor, so setColorRange takes effect on the next
 * setSourceColor.
 */
package yo.lib.skyeraser.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorsView extends View {

	private Bitmap myColorBar;
	private Paint myColorPaint;
	private float[] mySourceColor = new float[] {10, 20, 30};
	private int myColorRange = 40;

	public ColorsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		myColorPaint = new Paint();
		myColorPaint.setARGB(255, 255, 215, 0);
		myColorPaint.setStrokeWidth(1);
		myColorPaint.setStyle(Paint.Style.STROKE);
	}

	private void recomputeColorBar () {
		setVisibility(VISIBLE);
		// h holds the view's width (the hue axis) and w its height, so the bitmap is h wide and w
		// tall. The view must already be laid out, because a zero size is rejected by
		// createBitmap.
		int h = getWidth();
		int w = getHeight();
		int[] pixels = new int[h * w];

		// The hue span is twice the range across the width. With range 40 and width 400, each
		// pixel steps 0.2, covering the source hue plus or minus 40.
		float pixelDelta = 2 * myColorRange / (float)h;
		float[] hsv = new float[3];

		for (int currentHue = 0; currentHue < h; currentHue++) {
			for (int currentSat = 0; currentSat < w; currentSat++) {
				// Source hue 10 at column 0 of a 400 px bar gives -40 + 10 = -30, and the wrap
				// turns that into 150.
				double hueDiff = (pixelDelta * (currentHue - h / 2) + mySourceColor[0]) % 180;
				hueDiff = hueDiff > 0 ? hueDiff : 180 + hueDiff;
				// The source colour is on OpenCV's scales (hue 0-180, saturation and value
				// 0-255); HSVToColor takes hue 0-360 and fractions.
				hsv[0] = (float) hueDiff * 2;
				hsv[1] = mySourceColor[1] / 255f;
				hsv[2] = mySourceColor[2] / 255f;
				// Row-major index with stride h: row currentSat, column currentHue.
				pixels[currentSat * h + currentHue] = Color.HSVToColor(hsv);
			}
		}

		myColorBar = Bitmap.createBitmap(pixels, h, w, Bitmap.Config.ARGB_8888);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (myColorBar != null && myColorPaint != null) {
			canvas.drawBitmap(myColorBar, 0, 0, null);

			// mark the middle of the color bar
			int barWidth = myColorBar.getWidth();
			int barHeight = myColorBar.getHeight();
			// The marker spans the full height and is centered on the column holding the source
			// hue.
			canvas.drawRect(barWidth / 2 - 10, 0,
					barWidth / 2 + 10, barHeight,
					myColorPaint);
		}
	}

	public void setSourceColor(float[] color) {
		mySourceColor = color;

		recomputeColorBar();
		invalidate();
	}

	public void setColorRange(int range) {
		myColorRange = range;
	}
}
