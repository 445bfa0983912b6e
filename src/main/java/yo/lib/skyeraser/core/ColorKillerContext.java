/*
 * Mutable state for a color-removal pass: an in-progress flag, one target color, and an array of
 * colors that the setter stores by reference.
 */
package yo.lib.skyeraser.core;

public class ColorKillerContext {

	private boolean myInProgress;
	private int myColorToKill;

	private int[] myColorsToKill;

	public void setColorsToKill(int[] originalColorsToKill) {
		myColorsToKill = originalColorsToKill;
	}

	public int[] getColorsToKill () {
		return myColorsToKill;
	}

	public void setInProgress(boolean b) {
		myInProgress = b;
	}

	public boolean isInProgress() {
		return myInProgress;
	}

	public void setColorToKill(int layerColor) {
		myColorToKill = layerColor;
	}

	public int getColorToKill () { return myColorToKill; }
}
