/*
 * Carries an edited photo between screens. Sizing, orientation, landscape info, source URI and
 * crop survive parceling. The blob and the photo, mask and preview bitmaps live only in memory,
 * and writeToParcel leaves them out. The copy constructor shares references; fillFrom merges only
 * non-empty fields; recycle frees the photo and mask bitmaps.
 */
package yo.lib.skyeraser.core;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;

public class PhotoData implements Parcelable {

	public int sampleSize;
	public int realWidth;
	public int realHeight;
	public int orientation;
	public LandscapeInfo landscapeInfo;
	
	/**
	 * transient affects only Java serialization. The Parcel writer skips these fields as well, so
	 * an unparceled instance has them null.
	 */
	public transient byte[] photoBlob;
	public transient Bitmap photo;
	public transient Bitmap mask;
	public transient Bitmap preview;
	
	public Rect crop;
	
	public Uri sourcePhotoUri;
	
	public PhotoData () {
		
	}
	
	public PhotoData(LandscapeInfo li, Uri photoUri) {
		landscapeInfo = li;
		sourcePhotoUri = photoUri;
	}
	
	/**
	 * Copies references, not pixels, so both instances share the same bitmaps. photoBlob is not
	 * carried over.
	 */
	public PhotoData (PhotoData previousData) {
		if (previousData == null) {
			throw new IllegalArgumentException("Can't call copy constructor on null reference!");
		}
		
		sampleSize = previousData.sampleSize;
		realWidth = previousData.realWidth;
		realHeight = previousData.realHeight;
		mask = previousData.mask;
		photo = previousData.photo;
		landscapeInfo = previousData.landscapeInfo;
		orientation = previousData.orientation;
		preview = previousData.preview;
		
		sourcePhotoUri = previousData.sourcePhotoUri;
		crop = previousData.crop;
	}

	/**
	 * Zero or null values in source keep this object's value, except orientation, which is always
	 * copied. For example, source sampleSize 0 over 4 keeps 4, while source orientation 0
	 * overwrites 90.
	 */
	public void fillFrom (PhotoData source) {
		if (source.sampleSize != 0) {
			this.sampleSize = source.sampleSize;
		}
		if (source.realHeight != 0) {
			this.realHeight = source.realHeight;
		}
		if (source.realWidth != 0) {
			this.realWidth = source.realWidth;
		}

		this.orientation = source.orientation;

		if (source.landscapeInfo != null) {
			this.landscapeInfo = source.landscapeInfo;
		}
		if (source.photo != null) {
			this.photo = source.photo;
		}
		if (source.photoBlob != null) {
			this.photoBlob = source.photoBlob;
		}
		if (source.mask != null) {
			this.mask = source.mask;
		}
		if (source.preview != null) {
			this.preview = source.preview;
		}

		if (source.sourcePhotoUri != null) {
			this.sourcePhotoUri = source.sourcePhotoUri;
		}
		if (source.crop != null) {
			this.crop = source.crop;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The read order must match writeToParcel exactly: four ints, the landscape JSON or null, the
	 * URI, then the crop.
	 */
	public PhotoData(Parcel in) {
		sampleSize = in.readInt();
		realWidth = in.readInt();
		realHeight = in.readInt();
		orientation = in.readInt();
		String liJson = in.readString();
		if (liJson != null) {
			landscapeInfo = new LandscapeInfo();
			landscapeInfo.deserialize(liJson);
			
			// Every unparcel registers the deserialized info in the shared
			// LandscapeInfoCollection.
			LandscapeInfoCollection.geti().put(landscapeInfo);
		}
		
		sourcePhotoUri = in.readParcelable(getClass().getClassLoader());
		crop = (Rect) in.readParcelable(getClass().getClassLoader());
	}

	public static final Parcelable.Creator<PhotoData> CREATOR = new Parcelable.Creator<PhotoData>() {
		@Override
		public PhotoData createFromParcel(Parcel in) {
			return new PhotoData(in);
		}

		@Override
		public PhotoData[] newArray(int size) {
			return new PhotoData[size];
		}

	};
	
	@Override
	public String toString() {
		return String.format(Locale.US, "%s: [sourcePhotoUri=%s, orientation=%d, " +
						"landscapeInfo=%s, sampleSize=%d, isNew=%b]",
				super.toString(), sourcePhotoUri, orientation,
				landscapeInfo, sampleSize, isNewPhoto());
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeInt(sampleSize);
		out.writeInt(realWidth);
		out.writeInt(realHeight);
		
		out.writeInt(orientation);
		// Null is written when there is no landscape info, and the reader skips deserializing on
		// null.
		out.writeString(landscapeInfo != null ? landscapeInfo.serializeToString() : null);
		
		out.writeParcelable(sourcePhotoUri, 0);
		out.writeParcelable(crop, 0);
	}

	/**
	 * True exactly when a source URI is set.
	 */
	public boolean isNewPhoto() {
		return sourcePhotoUri != null;
	}

	/**
	 * The preview is not checked.
	 */
	public boolean isRecycled() {
		return mask == null && photo == null;
	}

	/**
	 * Also releases the pixels of any copy sharing these bitmaps. The preview and blob are left
	 * untouched.
	 */
	public void recycle() {
		if (mask != null) {
			mask.recycle();
			mask = null;
		}

        if (photo != null) {
			photo.recycle();
			photo = null;
        }
	}
}
