package yo.lib.skyeraser.core;

/**
 * Single-method callback that receives an updated horizon level as an int.
 */
public interface HorizonChangeCallback {
	void onChange (int horizonLevel);
}
