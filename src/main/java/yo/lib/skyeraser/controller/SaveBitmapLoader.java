package yo.lib.skyeraser.controller;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;

import yo.lib.skyeraser.core.PhotoIO;

/**
 * Saves the bitmap to temporary storage under photoTag. The result is true on success and false on
 * IOException. horizonLevel is only carried for the receiver.
 */
public class SaveBitmapLoader extends AsyncTaskLoader<Boolean> {
	private final Bitmap bitmap;
	private final String photoTag;
	private final int horizonLevel;
	private boolean bitmapSaved;
	private final PhotoIO photoIO;

	public SaveBitmapLoader (Context context, PhotoIO photoIO, String photoTag, int horizonLevel, Bitmap bitmap) {
		super(context);
		this.photoIO = photoIO;
		this.photoTag = photoTag;
		this.horizonLevel = horizonLevel;
		this.bitmap = bitmap;
	}

	@Override
	public void deliverResult(Boolean data) {
		// The outcome is remembered so a restart redelivers a success without saving again. A
		// recorded failure makes the next start save again.
		bitmapSaved = data;
		super.deliverResult(data);
	}


	/**
	 * Starts an asynchronous save of the bitmap. When the result is ready the callbacks
	 * will be called on the UI thread.
	 */
	@Override
	protected void onStartLoading() {
		if (takeContentChanged()) {
			// When the observer detects a change, it should call onContentChanged()
			// on the Loader, which will cause the next call to takeContentChanged()
			// to return true. If this is ever the case, we force a new save.
			forceLoad();
		} else if (bitmapSaved) {
			// If the bitmap has already been saved, we can skip saving.
			deliverResult(true);
		} else {
			// Otherwise start a save.
			forceLoad();
		}
	}

	@TargetApi(12)
	@Override
	public Boolean loadInBackground() {
		// Marks the bitmap as carrying alpha before it is written. This call needs API 12.
		bitmap.setHasAlpha(true);
		try {
			photoIO.savePhotoToTmpStorage(bitmap, photoTag);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public String getPhotoTag() {
		return photoTag;
	}

	public int getHorizonLevel() {
		return horizonLevel;
	}
}
