/*
 * Adapts color-kill events to a ColorKiller and hands its result to a DrawingView. onPreColorKill
 * loads the mask and the view's current photo into the ColorKiller. The onColorKill overloads,
 * updateThreshold and onColorKillClosedArea then ask it to cut pixels or change its threshold.
 * onPostColorKill reads the mask back and passes it to the view.
 */
package yo.lib.skyeraser.ui.callback;

import android.graphics.Bitmap;
import android.graphics.Point;

import yo.lib.skyeraser.OnColorKillListener;
import yo.lib.skyeraser.core.DrawingView;
import yo.lib.skyeraser.cv.ColorKiller;

/**
 * Forwards color kill events to the {@link ColorKiller} and passes the
 * resulting mask back to the {@link DrawingView}.
 */
public class ColorKillerCallback implements OnColorKillListener {

	private ColorKiller myColorKiller;
	private DrawingView myDrawingView;



	public ColorKillerCallback(ColorKiller colorKiller, DrawingView drawingView) {
		myColorKiller = colorKiller;
		myDrawingView = drawingView;
	}

	@Override
	public void onColorKill(float x, float y) {
		if (!myColorKiller.cutPixels(x, y)) {
		}
	}

	@Override
	public void onColorKill(int[] pixels) {
		if (!myColorKiller.cutPixels(pixels)) {
		}
	}

	@Override
	public void onColorKill(int size, boolean isRectangle) {
		myColorKiller.cutPixels(size, isRectangle);
	}

	@Override
	public void onColorKill(int[] firstPixels, int[] secondPixels) {
		if (!myColorKiller.cutPixels(firstPixels, secondPixels)) {
		}
	}

	@Override
	public void onPreColorKill(Bitmap maskBitmap) {
		myColorKiller.setMask(maskBitmap);
		// The photo is fetched from the view on each call, so the ColorKiller works on whatever
		// photo the view holds at that moment.
		myColorKiller.setPhoto(myDrawingView.getPhoto());
	}

	/**
	 * This overload is not part of the listener interface. It runs the shared setup first, so the
	 * exclude mask is set after the mask and photo.
	 */
	public void onPreColorKill(Bitmap maskBitmap, Bitmap excludeMaskBitmap) {
		onPreColorKill(maskBitmap);
		myColorKiller.setExcludeMask(excludeMaskBitmap);
	}

	@Override
	public void onPostColorKill() {
		Bitmap maskBitmap = myColorKiller.getMask();
		myDrawingView.onColorKillPixelSelected(maskBitmap);
	}

	public void updateThreshold(int threshold) {
		myColorKiller.updateThreshold(threshold);
	}

	public void onColorKillClosedArea(Point point) {
		myColorKiller.cutClosedArea(point);
	}

}
