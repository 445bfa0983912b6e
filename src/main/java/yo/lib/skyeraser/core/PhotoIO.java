/*
 * Turns picker, camera and view intents into landscape descriptions, and loads, resamples, rotates
 * and crops photos and masks from device URIs, landscape archives or plain files. The flow is
 * getOpenPhotoIntent, then parseActivityResult or parseViewIntent, then loadPhoto; loadPhoto fills
 * a PhotoData through loadDataFromSource, readPhoto, readPhotoBlob and readMask. readPhoto sizes
 * each decode from the display size and the free heap, and writes the chosen sample size and real
 * dimensions back into the PhotoData. The camera target URI is held on the instance, so the same
 * PhotoIO must both build the chooser intent and parse its result. Other helpers keep scratch
 * bitmaps in app-private files and resolve gallery file names.
 */
package yo.lib.skyeraser.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;

import rs.lib.D;
import rs.lib.locale.RsLocale;
import rs.lib.util.DeviceUtils;

import yo.lib.YoLibrary;
import yo.lib.skyeraser.core.utils.DevicePhotoProvider;
import yo.lib.skyeraser.core.utils.InputStreamHelper;
import yo.lib.skyeraser.core.utils.LandscapeZipPhotoProvider;
import yo.lib.skyeraser.core.utils.PhotoProvider;
import yo.lib.skyeraser.utils.FileUtils;
import yo.lib.skyeraser.utils.Logger;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;
import yo.lib.system.gallery.LandscapeGallery;
import yo.lib.utils.IoUtils;

/**
 * Holds the hosting activity, used for content resolver queries, display size, package lookup and
 * private file storage.
 */
public class PhotoIO {
	/**
	 * Request code that parseActivityResult accepts; any other code gives a result whose isOk is
	 * false.
	 */
	public static final int PICTURE_SELECTED = 100;
	public static final String LOG_TAG = "PhotoIO";
	private final Activity myActivity;
	/**
	 * Output URI handed to camera apps by getOpenPhotoIntent and read back by parseCameraPhoto; it
	 * stays null until getOpenPhotoIntent has run.
	 */
	private Uri myUserPhotoFromCamera;
	private static final String PNG = "png";

	public PhotoIO(Activity act) {
		this.myActivity = act;
	}

	/**
	 * Parses activity result to create a corresponding activity result object
	 * 
	 * @param requestCode
	 *            request code
	 * @param resultCode
	 *            result code
	 * @param intent
	 *            result data
	 * @return activity result object
	 */
	public ActivityResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result starts with isOk false and is only marked OK for a successful
		// PICTURE_SELECTED request.
		ActivityResult result = new ActivityResult();

		if (resultCode == Activity.RESULT_OK && requestCode == PICTURE_SELECTED) {
			result.isOk = true;

			// A null intent or null data is treated as a camera capture, because camera apps given
			// EXTRA_OUTPUT may return no data URI.
			if (isFromCamera(intent)) {
				parseCameraPhoto(result);
			} else {
				Uri sourceUri = intent.getData();
				if (sourceUri == null) {
					result.isOk = false;
				} else if ("yowindow".equals(sourceUri.getScheme())) {
					parseYoWindowData(result, sourceUri);
				} else {
					parseNewPhoto(sourceUri, result);
				}
			}
		}

		return result;
	}

	/**
	 * Handles an external VIEW intent: a missing URI fails, a JPEG or PNG by MIME type or file
	 * extension becomes a new photo, and anything else is loaded as landscape data.
	 */
	public ActivityResult parseViewIntent(Intent intent) {
		ActivityResult result = new ActivityResult();

		Uri uri = intent.getData();

		if (uri == null) {
			result.isOk = false;
		} else {
			result.isOk = true;
			if (isImageType(intent) || isImageUri(intent)) {
				parseNewPhoto(uri, result);
			} else {
				parseYoWindowData(result, uri);
			}
		}

		return result;
	}

	private boolean isImageUri(Intent intent) {
		Uri uri = intent.getData();
		if (uri != null) {
			// Only the last path segment is checked, case-insensitively; for example
			// ".../IMG_1.JPEG" counts as an image.
			String path = uri.getLastPathSegment().toLowerCase();
			return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg");
		}

		return false;
	}

	public boolean isImageType(Intent intent) {
		String type = intent.getType();
		// Accepts MIME types such as "image/jpeg" or "image/png"; other image types like
		// "image/gif" fall through to landscape parsing.
		return type != null && type.startsWith("image") && (type.contains("jpeg") || type.contains("png"));
	}

	private void parseCameraPhoto(ActivityResult result) {
		// Uses the URI remembered from getOpenPhotoIntent, since the camera writes to that
		// location instead of returning one.
		parseNewPhoto(myUserPhotoFromCamera, result);
		result.isCameraPhoto = true;
	}

	/**
	 * Registers a fresh "picture" landscape with a random UUID in the shared collection, so every
	 * new photo gets its own entry even when the same URI is picked twice.
	 */
	private void parseNewPhoto(Uri uri, ActivityResult result) {
		LandscapeInfo li = new LandscapeInfo();
		li.setType("picture");
		li.setId(UUID.randomUUID().toString());
		LandscapeInfoCollection.geti().put(li);
		result.isNewPhoto = true;
		result.landscapeInfo = li;
		result.sourecePhotoUri = uri;
	}

	/**
	 * Returns title of the selected picture
	 * 
	 * @param context
	 *            context
	 * @param uri
	 *            uri of the selected photo
	 * @param defaultTitle
	 *            default title
	 * 
	 * @return title or default title, if title was not found
	 */
	public static String getTitleFromContentUri(Context context, Uri uri, String defaultTitle) {
		// Queries all columns and takes TITLE from the first row; if the cursor is null, empty or
		// lacks that column, the default title is returned unchanged.
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE) >= 0) {
				defaultTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.TITLE));
			}
			cursor.close();
		}

		return defaultTitle;
	}

	/**
	 * Loads landscape metadata either from a .yla zip archive, reading the first entry whose name
	 * ends in "ywlj" as JSON, or from the URI path read directly as a JSON file. On success the
	 * info is added to the shared collection and isNewPhoto is cleared.
	 */
	public void parseYoWindowData(ActivityResult result, Uri sourceUri) {
		String path = sourceUri.getPath();
		if (path.endsWith(".yla")) {
			InputStream is = null;
			try {
				is = InputStreamHelper.getInputStream(myActivity, sourceUri);

				// If no stream could be opened, control leaves the try without returning and
				// reaches the final failure line below.
				if (is != null) {
					ZipInputStream zis = new ZipInputStream(is);
					ZipEntry entry;

					while ((entry = zis.getNextEntry()) != null) {
						if (entry.getName().endsWith("ywlj")) {
							result.landscapeInfo = LandscapeInfo.loadJson(path, zis);
							LandscapeInfoCollection.geti().put(result.landscapeInfo);
							break;
						} else {
							// Skips entries that are not landscape JSON; the loop stops at the
							// first match, so later JSON entries are ignored.
							zis.closeEntry();
						}
					}

					// An archive without a matching entry is a failure even though it opened.
					if (result.landscapeInfo == null) {
						result.isOk = false;
						return;
					}

					result.isNewPhoto = false;
					return;
				}

			} catch (Exception e) {
				D.severe(e);
				result.isOk = false;
			} finally {
				IoUtils.closeSilently(is);
			}

		} else {
			File file = new File(sourceUri.getPath());

			try {
				result.landscapeInfo = LandscapeInfo.loadJson(file);
				LandscapeInfoCollection.geti().put(result.landscapeInfo);
				result.isNewPhoto = false;
				return;
			} catch (IOException e) {
				D.severe(e);
			} catch (JSONException e) {
				D.severe(e);
			}
		}

		// Reached only when a branch did not return, meaning the stream was null or loading threw.
		result.isOk = false;
	}

	private boolean isFromCamera(Intent intent) {
		// Matches a null intent, an intent without data, or an explicit image-capture action.
		return intent == null || intent.getData() == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
	}

	/**
	 * Fills the bitmap, JPEG bytes and mask of photoData and returns the same object. A source URI
	 * means a fresh photo; otherwise the landscape directory URL is read either as a .yla archive
	 * or as separate photo and mask files.
	 */
	public PhotoData loadPhoto(PhotoData photoData) throws IOException {

		int rotation = photoData.orientation;
		Logger.v(LOG_TAG, "loadPhoto: photoData=%s", photoData);

		if (photoData.sourcePhotoUri != null) {
			loadDataFromSource(photoData);
		} else {

			if (photoData.landscapeInfo.getDirUrl().endsWith(".yla")) {
				InputStream input = null;

				ZipFile zipFile = null;

				try {
					zipFile = new ZipFile(photoData.landscapeInfo.getDirUrl());

					Enumeration<? extends ZipEntry> entries = zipFile.entries();

					while (entries.hasMoreElements()) {
						ZipEntry entry = entries.nextElement();

						// Only the entries "photo.jpg" and "mask.png" are used; any other entry is
						// passed over.
						switch (entry.getName()) {
						case "photo.jpg":
							// readPhoto opens its own stream through the zip provider, so a second
							// stream is opened below to copy the raw bytes.
							photoData.photo = readPhoto(photoData, new LandscapeZipPhotoProvider(entry, zipFile), rotation, photoData.crop);
							input = zipFile.getInputStream(entry);
							readPhotoBlob(photoData, input, rotation);
							break;
						case "mask.png":
							// A mask already set on photoData is kept and the archived one is
							// skipped.
							if (photoData.mask == null) {
								input = zipFile.getInputStream(entry);
								photoData.mask = readMask(photoData, input, rotation);
							}
							break;
						}

						// Each entry's stream is closed before the next entry so only one stays
						// open; the finally block covers an exception thrown mid-entry.
						if (input != null) {
							input.close();
							input = null;
						}
					}

				} finally {
					IoUtils.closeSilently(input);
					if (zipFile != null) {
						zipFile.close();
					}
				}

			} else {
				String photoUrl = photoData.landscapeInfo.getPhotoUrl();
				String maskUrl = photoData.landscapeInfo.getMaskUrl();
				photoData.photo = BitmapFactory.decodeFile(photoUrl);
				photoData.photoBlob = FileUtils.readAsByteArray(photoUrl);
				photoData.mask = BitmapFactory.decodeFile(maskUrl);

				// Both bitmaps are required; a missing or undecodable file for either one fails
				// the whole load.
				if (photoData.photo == null || photoData.mask == null) {
					throw new IOException("Cant read photo or mask!");
				}
			}
		}
		return photoData;
	}

	/**
	 * With zero rotation the stream bytes are kept as they are. Otherwise the image is decoded,
	 * turned by the MediaStore orientation plus rotation, and re-encoded as JPEG at quality 100,
	 * so the stored bytes match the rotated bitmap.
	 */
	private PhotoData readPhotoBlob(PhotoData photoData, InputStream stream, int rotation) throws IOException {
		Logger.v(LOG_TAG, "readPhotoBlob: rotation=%d", rotation);

		if (rotation == 0) {
			photoData.photoBlob = FileUtils.readAsByteArray(stream);
		} else {
			Logger.v(LOG_TAG, "loadPhoto: orienation changed to %d. Recompressing ...", rotation);

			// For example a stored orientation of 90 plus a rotation of 270 gives 360 % 360 = 0;
			// with no source URI getOrientation returns 0 and only the rotation counts.
			int orientation = (getOrientation(photoData.sourcePhotoUri) + rotation) % 360;
			Logger.v(LOG_TAG, "readPhotoAsBlob: orientation=%d", orientation);
			Matrix matrix = new Matrix();
			matrix.setRotate(orientation);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			byte[] blob = FileUtils.readAsByteArray(stream);
			Bitmap srcPhoto = BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
			Logger.v(LOG_TAG, "readPhotoAsBlob: rotating ...");
			Bitmap rotated = Bitmap.createBitmap(srcPhoto, 0, 0, srcPhoto.getWidth(), srcPhoto.getHeight(), matrix, false);

			Logger.v(LOG_TAG, "readPhotoAsBlob: compressing ...");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
			blob = out.toByteArray();
			// Both full-size bitmaps are released right away, as only the compressed bytes are
			// kept.
			rotated.recycle();
			srcPhoto.recycle();
			photoData.photoBlob = blob;
		}

		return photoData;
	}

	/**
	 * PNG sources go through loadDataFromPngSource, which also builds a mask from transparency;
	 * other sources are decoded by readPhoto and copied as bytes from a second stream.
	 */
	private void loadDataFromSource(PhotoData photoData) throws IOException {
		int rotation = photoData.orientation;
		String sourceType = myActivity.getContentResolver().getType(photoData.sourcePhotoUri);
		Logger.v(LOG_TAG, "loadDataFromSource: dataType=%s", sourceType);

		if (isPngImage(photoData)) {
			loadDataFromPngSource(photoData);
		} else {
			InputStream input = null;

			try {
				PhotoProvider photoProvider = new DevicePhotoProvider(myActivity, photoData.sourcePhotoUri);
				photoData.photo = readPhoto(photoData, photoProvider, rotation, photoData.crop);
				input = photoProvider.openStream();
				readPhotoBlob(photoData, input, rotation);
			} finally {
				IoUtils.closeSilently(input);
			}
		}
	}

	/**
	 * Trusts the resolver's MIME type first and falls back to the ".png" extension when the type
	 * is missing or says otherwise.
	 */
	private boolean isPngImage(PhotoData photoData) {
		String sourceType = myActivity.getContentResolver().getType(photoData.sourcePhotoUri);

		if (sourceType != null && sourceType.toLowerCase().contains(PNG)) {
			return true;
		} else {
			String path = photoData.sourcePhotoUri.getLastPathSegment().toLowerCase();
			return path.endsWith(".png");
		}
	}

	/**
	 * Loads PNG image as mask. The image is converted to the JPEG
	 * 
	 * @param photoData
	 *            photo data
	 * @throws IOException
	 */
	private void loadDataFromPngSource(PhotoData photoData) throws IOException {

		// The full-size image is decoded once only to make the JPEG bytes; the display bitmap and
		// mask come from the smaller, sampled readPhoto result.
		int rotation = photoData.orientation;
		InputStream input = null;

		try {
			Logger.v(LOG_TAG, "loadDataFromPngSource: reading image ...");
			DevicePhotoProvider photoProvider = new DevicePhotoProvider(myActivity, photoData.sourcePhotoUri);
			input = photoProvider.openStream();
			Bitmap photo = BitmapFactory.decodeStream(input);

			Logger.v(LOG_TAG, "loadDataFromPngSource: compressing jpeg ...");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			byte[] jpegBytes = out.toByteArray();
			photo.recycle();

			photoData.photoBlob = jpegBytes;

			// readPhoto opens its own stream from the provider, so this first stream is no longer
			// needed.
			input.close();
			Logger.v(LOG_TAG, "loadDataFromPngSource: reading smaller image variant...");
			Bitmap smallPhoto = readPhoto(photoData, photoProvider, rotation, photoData.crop);
			photoData.photo = smallPhoto;
			Logger.v(LOG_TAG, "loadDataFromPngSource: generating mask and horizon level detection");
			// The copy only supplies a mutable ARGB_8888 bitmap of the same size; all its pixels
			// are overwritten below.
			Bitmap maskBitmap = smallPhoto.copy(Bitmap.Config.ARGB_8888, true);

			// detection of the horizon and generating of the mask
			int[] photoPixels = new int[smallPhoto.getWidth() * smallPhoto.getHeight()];
			// Any pixel that is not fully opaque becomes opaque red in the mask, and every opaque
			// pixel becomes fully transparent.
			int[] maskPixels = new int[smallPhoto.getWidth() * smallPhoto.getHeight()];
			smallPhoto.getPixels(photoPixels, 0, smallPhoto.getWidth(), 0, 0, smallPhoto.getWidth(), smallPhoto.getHeight());
			// horizonLevel ends as the lowest row, counted from the top, holding a non-opaque
			// pixel; -1 means the PNG is fully opaque.
			int horizonLevel = -1;
			for (int i = 0; i < photoPixels.length; i++) {
				int pixel = photoPixels[i];
				int alpha = Color.alpha(pixel);

				if (alpha < 0xFF) {
					maskPixels[i] = 0xFFFF0000;
					// Row is the pixel index divided by the width; for example index 120345 in a
					// 500 wide bitmap is row 240.
					horizonLevel = Math.max(horizonLevel, (i / smallPhoto.getWidth()));
				} else {
					maskPixels[i] = 0x00000000;
				}
			}

			if (horizonLevel >= 0) {
				// The row is scaled back to source pixels using the sample size readPhoto just
				// chose; row 240 at sample size 4 gives 960.
				photoData.landscapeInfo.setHorizonLevel(horizonLevel * photoData.sampleSize);
			}

			maskBitmap.setPixels(maskPixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

			photoData.mask = maskBitmap;
		} finally {
			IoUtils.closeSilently(input);
		}
		Logger.v(LOG_TAG, "loadDataFromPngSource: finished");
	}

	/**
	 * Adds the extra rotation to the MediaStore orientation of the source and wraps the sum into
	 * the 0..359 range.
	 */
	private int getOrientation(PhotoData photoData, int rotation) {
		return (getOrientation(photoData.sourcePhotoUri) + rotation) % 360;
	}

	/**
	 * Decodes the mask with the same sample size as the photo and turns it by the same
	 * orientation, so both bitmaps stay the same size and line up.
	 */
	private Bitmap readMask(PhotoData data, InputStream input, int rotation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = data.sampleSize;
		Logger.v(LOG_TAG, "readMask: sampleSize=%d", data.sampleSize);

		if (!input.markSupported()) {
			input = new BufferedInputStream(input);
		}
		input.mark(1024 * 1024);

		Bitmap mask = BitmapFactory.decodeStream(input, null, options);
		int orientation = getOrientation(data, rotation);

		if (orientation != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(orientation);
			mask = Bitmap.createBitmap(mask, 0, 0, mask.getWidth(), mask.getHeight(), matrix, false);
		}

		Logger.v(LOG_TAG, "readMask: result w=%d, h=%d", mask.getWidth(), mask.getHeight());
		return mask;
	}

	/**
	 * Reads photo
	 * 
	 * @param photoData
	 *            photo data
	 * @param photoProvider
	 *            photo provider
	 * @param rotation
	 *            camera photo rotation
	 * @param crop
	 *            crop rect, or null to read the whole photo
	 * @return photo
	 * @throws IOException
	 */
	private Bitmap readPhoto(PhotoData photoData, PhotoProvider photoProvider, int rotation, Rect crop) throws IOException {
		Logger.v(LOG_TAG, "readPhoto: photo=%s, provider=%s, rotation=%d", photoData, photoProvider, rotation);
		// The combined orientation turns the decoded bitmap and maps the crop rect; rotation by
		// itself decides the width and height swap below.
		int orientation = getOrientation(photoData, rotation);

		BitmapFactory.Options options = new BitmapFactory.Options();

		// The first decode only reads bounds, so nothing is allocated before a sample size is
		// chosen.
		options.inJustDecodeBounds = true;
		InputStream input = photoProvider.openStream();

		if (!input.markSupported()) {
			input = new BufferedInputStream(input);
		}

		// The mark lets the same stream be reset for the real decode after the bounds pass.
		input.mark(input.available());

		BitmapFactory.decodeStream(input, null, options);
		int sampleSize = photoData.sampleSize;
		int[] displaySize = DeviceUtils.getDisplaySize(myActivity);
		int displayWidth = displaySize[0];
		int displayHeight = displaySize[1];
		int sourcePhotoWidth = options.outWidth;
		int sourcePhotoHeight = options.outHeight;
		Logger.v(LOG_TAG, "readPhoto: display width=%d, height=%d ", displayWidth, displayHeight);
		Logger.v(LOG_TAG, "readPhoto: raw image width=%d, height=%d ", sourcePhotoWidth, sourcePhotoHeight);

		// estimating the real photo width and height after applying crop and
		// sample size
		if (crop == null) {
			photoData.realWidth = options.outWidth;
			photoData.realHeight = options.outHeight;
		} else {
			photoData.realWidth = crop.width() * sampleSize;
			photoData.realHeight = crop.height() * sampleSize;
		}

		// if rotated 90 or 270 degrees then changing variables
		if ((rotation % 180) != 0) {
			int tmp = photoData.realWidth;
			photoData.realWidth = photoData.realHeight;
			photoData.realHeight = tmp;
		}

		// applying sampling based on screen width and height (in order not to
		// load unnecessary pixels)
		int photoMaxSize = Math.max(photoData.realWidth, photoData.realHeight);
		int displayMaxSize = Math.min(displayWidth, displayHeight);
		int nearestPowerOf2 = toNearestPower2((int) Math.round(Math.floor(photoMaxSize / (float) displayMaxSize)), false);
		int sampleSizeFromDisplay = nearestPowerOf2;
		options = new BitmapFactory.Options();
		// The display-based size may be raised further if the decoded bitmap would not fit in the
		// free heap.
		options.inSampleSize = getSampleSizeThatFitsMemory(sourcePhotoWidth, sourcePhotoHeight, sampleSizeFromDisplay);
		// The stored sample size changes only on full loads, so a crop stays in the coordinates of
		// the earlier full load.
		if (crop == null) {
			photoData.sampleSize = options.inSampleSize;
		}
		try {
			// If the stream cannot go back to its mark, a new stream is opened from the provider
			// instead.
			input.reset();
		} catch (IOException e) {
			Logger.v(LOG_TAG, "readPhoto: reset error %s. Reopening stream.", e);
			IoUtils.closeSilently(input);
			input = photoProvider.openStream();

		}

		Bitmap loadedPhoto = null;

		if (crop != null) {
			// for crop version loading only part of the photo
			BitmapRegionDecoder decoder;
			try {
				decoder = BitmapRegionDecoder.newInstance(input, false);
			} catch (IOException e) {
				IoUtils.closeSilently(input);
				throw e;
			}

			RectF cropRectF = new RectF(crop);
			Matrix scaleMatrix = new Matrix();

			// Scales the crop from sampled coordinates to source pixels, using the sample size of
			// the earlier full load.
			scaleMatrix.setScale(sampleSize, sampleSize);
			scaleMatrix.mapRect(cropRectF);

			Rect cutRect = new Rect();
			cropRectF.round(cutRect);
			checkCutBounds(cutRect, sourcePhotoWidth, sourcePhotoHeight);

			// The region decoder works in the unrotated source image, so the rect is mapped out of
			// the displayed orientation first.
			rotateCutRect(cutRect, sourcePhotoWidth, sourcePhotoHeight, orientation);

			loadedPhoto = decoder.decodeRegion(cutRect, options);
		} else {
			// loading full photo
			loadedPhoto = BitmapFactory.decodeStream(input, null, options);
		}

		if (loadedPhoto == null) {
			IoUtils.closeSilently(input);
			throw new IOException("Can't load photo");
		}

		Matrix matrix = new Matrix();
		matrix.setRotate(orientation);
		Bitmap photo = null;
		// Applies orientation even when it is zero, which returns a bitmap with the same pixels.
		photo = Bitmap.createBitmap(loadedPhoto, 0, 0, loadedPhoto.getWidth(), loadedPhoto.getHeight(), matrix, false);

		Logger.v(LOG_TAG, "readPhoto: result width=%d, height=%d ", photo.getWidth(), photo.getHeight());
		IoUtils.closeSilently(input);
		return photo;
	}

	/**
	 * Estimates a 4-byte-per-pixel bitmap in MB, doubles it and adds 10%. For 4000x3000 that is 45
	 * MB, then 90, then 99, which must be below the heap headroom.
	 */
	public static boolean isEnoughMemoryForRotation(PhotoData photoData) {
		long maxMemory = photoData.realWidth * photoData.realHeight * 4 / 1024 / 1024;
		long minSize = maxMemory * 2;
		minSize = minSize + minSize / 10;
		long availableMemory = availableMemory();
		boolean isEnoughMemory = minSize < availableMemory;
		Logger.v(LOG_TAG, "isEnoughMemoryForRotation: required=%d, availableMemory=%d, enough=%b", minSize, availableMemory, isEnoughMemory);
		return isEnoughMemory;
	}

	private int getRequiredMemory(int width, int height) {
		// Budgets 15 times the ARGB size of the sampled image, in MB; 2000x1500 gives 180,000,000
		// bytes, or 171 MB.
		return width * height * 4 * 15 / 1024 / 1024;
	}

	private static long availableMemory() {
		Runtime runtime = Runtime.getRuntime();

		long maxMemory = runtime.maxMemory();
		long totalMemory = runtime.totalMemory();

		maxMemory = maxMemory / 1024 / 1024;
		totalMemory = totalMemory / 1024 / 1024;

		// Headroom in MB: how far the heap may still grow past its current size.
		return maxMemory - totalMemory;
	}

	/**
	 * Returns sampleSize that can fit into heap
	 * 
	 * @param desiredSampleSize
	 *            desired sampleSize (most likely defined based on display size)
	 * 
	 * @param width
	 *            image width
	 * @param height
	 *            image height
	 * @return sampleSize
	 */
	private int getSampleSizeThatFitsMemory(int width, int height, int desiredSampleSize) {
		Logger.v(LOG_TAG, "getSampleSizeThatFitsMemory: width=%d, height=%d, desiredSampleSize=%d", width, height, desiredSampleSize);
		Runtime runtime = Runtime.getRuntime();
		long maxMemory = runtime.maxMemory();
		long totalMemory = runtime.totalMemory();

		maxMemory = maxMemory / 1024 / 1024;
		totalMemory = totalMemory / 1024 / 1024;
		long availableMemory = maxMemory - totalMemory;
		// The memory budget is taken at the desired sample size, and then 20% of the heap limit is
		// added as a margin.
		long maxRequiredMemory = getRequiredMemory(width / desiredSampleSize, height / desiredSampleSize);
		long delta = (long) Math.ceil(0.2f * maxMemory);
		maxRequiredMemory += delta;
		Logger.v(LOG_TAG, "getSampleSizeThatFitsMemory: maxRequiredMemory=%d (delta=%d)Mb, maxMemory=%d, totalMemory=%d, availableMemory=%d",
				maxRequiredMemory, delta, maxMemory, totalMemory, availableMemory);

		int sampleSize = desiredSampleSize;

		if (maxRequiredMemory > availableMemory) {
			// new sample size is equal to old sample size + floor( sqrt(
			// maxRequiredMemory / availableMemory ) )
			Logger.v(LOG_TAG, "getSampleSizeThatFitsMemory: desired sample size woun't fit in memory");
			// For example 2 + floor(sqrt(223 / 200)) = 3, which is then rounded up to a sample
			// size of 4.
			int estimatedPower = (int) (desiredSampleSize + Math.floor(Math.sqrt(maxRequiredMemory / (float) availableMemory)));
			Logger.v(LOG_TAG, "getSampleSizeThatFitsMemory: estimatedPower=%d", estimatedPower);
			sampleSize = toNearestPower2(estimatedPower, true);
			Logger.v(LOG_TAG, "getSampleSizeThatFitsMemory: nearest inSampleSize=%d", sampleSize);
		}

		return sampleSize;
	}

	/**
	 * Caps the rect width and height at the source size by moving right or bottom to the source
	 * edge, and moves a negative left or top to zero.
	 */
	private void checkCutBounds(Rect cutRect, int sourcePhotoWidth, int sourcePhotoHeight) {
		if (cutRect.width() > sourcePhotoWidth) {
			cutRect.right = sourcePhotoWidth;
		}

		if (cutRect.height() > sourcePhotoHeight) {
			cutRect.bottom = sourcePhotoHeight;
		}

		if (cutRect.left < 0) {
			cutRect.left = 0;
		}
		if (cutRect.top < 0) {
			cutRect.top = 0;
		}
	}

	/**
	 * Code to transform rect for mapping different coord system to
	 * BitmapRegionDecoder coord system (top left is 0x0)
	 * 
	 */
	private void rotateCutRect(Rect cutRect, int photoWidth, int photoHeight, int orientation) {
		// For 180 degrees both axes are mirrored: in a 4000x3000 photo, rect (100,200,1100,900)
		// becomes (2900,2100,3900,2800).
		if (orientation % 360 == 180) {
			// here photoWidth and photoHeight are actual sizes of ORIGINAL
			// photo
			int top = cutRect.top;

			// new top is mirrored from old bottom
			cutRect.top = photoHeight - cutRect.bottom;
			cutRect.bottom = photoHeight - top;

			int right = cutRect.right;
			cutRect.right = photoWidth - cutRect.left;
			cutRect.left = photoWidth - right;

		} else if (orientation % 360 == 90) {
			// The 90 and 270 cases swap the horizontal and vertical edges, taking each new edge
			// from the opposite axis of the old rect.
			int left = cutRect.left;
			cutRect.left = cutRect.top;
			cutRect.top = photoHeight - cutRect.right;

			cutRect.right = photoWidth - (photoWidth - cutRect.bottom);
			cutRect.bottom = photoHeight - left;
		} else if (orientation % 360 == 270) {
			int left = cutRect.left;
			cutRect.left = photoWidth - cutRect.bottom;
			cutRect.bottom = photoHeight - (photoHeight - cutRect.right);

			cutRect.right = photoWidth - cutRect.top;
			cutRect.top = left;
		}
	}

	/**
	 * Reads orientation information from given uri
	 * 
	 * @param uri
	 *            uri to read data from
	 * @return orientation
	 */
	public int getOrientation(Uri uri) {
		// Defaults to 0 when the URI is null, the query returns nothing, or the cursor is empty.
		int orientation = 0;
		if (uri != null) {
			String[] columns = { MediaStore.Images.Media.ORIENTATION };
			Cursor cursor = myActivity.getContentResolver().query(uri, columns, null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					orientation = cursor.getInt(cursor.getColumnIndex(columns[0]));
				}
				cursor.close();
			}
		}

		return orientation;
	}

	/**
	 * Returns nearest power of two number
	 * 
	 * @param value
	 * @param higher
	 *            pass true for higher power of 2, false for lower
	 * @return nearest power of two, otherwise 1 if value <= 0
	 */
	public static int toNearestPower2(int value, boolean higher) {
		if (value <= 0) {
			return 1;
		}

		// Rounds the base-2 logarithm up or down; 5 gives 8 when higher and 4 when lower, and an
		// exact power such as 4 stays 4.
		double log2 = Math.log(value) / Math.log(2);
		double nextLog2 = higher ? Math.ceil(log2) : Math.floor(log2);
		return (int) Math.pow(2, nextLog2);
	}

	/**
	 * Returns intent to open photo
	 * 
	 * @return intent
	 * @throws Exception
	 */
	public Intent getOpenPhotoIntent() throws Exception {

		// Camera output goes to a "camera" folder under the app's external storage path, created
		// first so camera apps can write into it.
		File dcim = new File(Environment.getExternalStorageDirectory() + File.separator + YoLibrary.yowindowExternalStoragePath + "/camera" + File.separator);
		dcim.mkdirs();

		String imageFileName = UUID.randomUUID().toString() + ".jpg";
		// The URI is stored so parseActivityResult can find the camera photo later, since the
		// camera returns no data for it.
		myUserPhotoFromCamera = Uri.fromFile(new File(dcim, imageFileName));
		List<Intent> cameraIntents = new ArrayList<Intent>();

		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		PackageManager packageManager = myActivity.getPackageManager();

		if (packageManager == null) {
			throw new Exception("Can't find package manager");
		}

		List<ResolveInfo> appList = packageManager.queryIntentActivities(captureIntent, 0);
		// One explicit intent is built per activity that can capture images, each told to write to
		// the same output URI.
		for (ResolveInfo res : appList) {
			if (res.activityInfo != null) {
				String packageName = res.activityInfo.packageName;
				Intent intent = new Intent(captureIntent).setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name))
						.setPackage(packageName).putExtra(MediaStore.EXTRA_OUTPUT, myUserPhotoFromCamera);

				cameraIntents.add(intent);
			}
		}

		// Filesystem or gallery app intent
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The chooser's main target is the gallery pick; camera apps and the landscape gallery are
		// added as extra initial intents.
		Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		// Gallery of previous landscapes
		if (hasLandscapeFiles()) {
			cameraIntents.add(new Intent(myActivity, LandscapeGallery.class));
		}

		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

		return chooserIntent;
	}

	/**
	 * Returns true is application has landscape files in its path
	 * 
	 * @return result
	 */
	public boolean hasLandscapeFiles() {
		File landscapePath = new File(Environment.getExternalStorageDirectory() + File.separator + YoLibrary.landscapeGalleryExternalStoragePath);
		boolean hasFiles = false;

		if (landscapePath.exists()) {
			// Counts only names ending in ".yla"; a null listing, such as when the path is not a
			// directory, means no files.
			String[] landscapeNames = landscapePath.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".yla");
				}
			});
			hasFiles = landscapeNames != null && landscapeNames.length > 0;
		}

		return hasFiles;
	}

	/**
	 * Saves mask to tmp storage
	 * 
	 * @param mask
	 *            mask to save
	 * @throws IOException
	 */
	public void saveMaskToTmpStorage(Bitmap mask) throws IOException {
		// Stores the mask as lossless PNG in the app-private file "mask", replacing any earlier
		// copy.
		FileOutputStream out = null;
		try {
			out = myActivity.openFileOutput("mask", Context.MODE_PRIVATE);
			mask.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	public void savePhotoToTmpStorage(Bitmap photo) throws IOException {
		savePhotoToTmpStorage(photo, "photo");
	}

	/**
	 * The index is used as the private file name, so each distinct index keeps its own saved
	 * bitmap.
	 */
	public void savePhotoToTmpStorage(Bitmap photo, String index) throws IOException {
		FileOutputStream out = null;
		try {
			out = myActivity.openFileOutput(index, Context.MODE_PRIVATE);
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	public Bitmap readPhotoFromTmpStorage() throws IOException {
		return readPhotoFromTmpStorage("photo");
	}

	public Bitmap readPhotoFromTmpStorage(String index) throws IOException {
		FileInputStream in = null;
		try {
			in = myActivity.openFileInput(index);
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	public Bitmap readMaskFromTmpStorage() throws IOException {
		FileInputStream in = null;
		try {
			in = myActivity.openFileInput("mask");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Asks for an alpha-only config, since the mask is used only for its transparency.
			options.inPreferredConfig = Bitmap.Config.ALPHA_8;
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	public boolean landscapeFileExists(PhotoData photoData) {
		File file = getLandscapeFile(photoData.landscapeInfo);
		return file != null && file.exists();
	}

	/**
	 * The progress dialog is dismissed from the wrapper listener before the caller's listener
	 * runs, so it stays up until the task reports completion.
	 */
	public void saveLandscape(Context context, final PhotoData photoData, final OnCompleteListener listener) {
		final ProgressDialog progressDialog = ProgressDialog.show(context, RsLocale.get("Saving") + "...", RsLocale.get("It may take a few seconds"));
		new SaveLandscapeTask(context, photoData, new OnCompleteListener() {

			@Override
			public void onComplete() {
				progressDialog.dismiss();
				listener.onComplete();
			}
		}).execute(new String[0]);
	}

	public static File getLandscapeFile(LandscapeInfo landscapeInfo) {
		return getLandscapeFile(landscapeInfo.getName());
	}

	/**
	 * Builds "<name>.yla" in the gallery directory; the file is not checked for existence.
	 */
	public static File getLandscapeFile(String name) {
		String landscapeFileName = name + ".yla";
		return new File(getDirPath() + File.separator + landscapeFileName);
	}

	public static String getDirPath() {
		return Environment.getExternalStorageDirectory() + File.separator + YoLibrary.landscapeGalleryExternalStoragePath;
	}

	/**
	 * Tries name, then name_1, name_2 and so on until a file does not exist.
	 */
	public static File getAvailableLandscapeFile(String name) {
		File file = new File(getDirPath(), name + ".yla");
		int index = 0;
		while (file.exists()) {
			file = new File(getDirPath(), name + "_" + (++index) + ".yla");
		}

		return file;
	}

	/**
	 * Tries name, then name_2, name_3 and so on, since the index is incremented from 1 before its
	 * first use, and returns the free name without the extension.
	 */
	public static String getAvailableLandscapeName(String name) {
		File file = new File(getDirPath(), name + ".yla");
		int index = 1;
		String n = name;
		while (file.exists()) {
			n = name + "_" + (++index);
			file = new File(getDirPath(), n + ".yla");
		}

		return n;
	}

	public interface OnCompleteListener {
		public void onComplete();
	}

	/**
	 * Filled in only by PhotoIO's parse methods; callers read the outcome through the getters, and
	 * isOk is false until a parse succeeds.
	 */
	public class ActivityResult {
		/**
		 * The picked or captured image URI; it is set only for new photos and stays null for
		 * loaded landscapes.
		 */
		public Uri sourecePhotoUri;
		private boolean isOk = false;
		private boolean isCameraPhoto = false;
		private boolean isNewPhoto = false;
		private LandscapeInfo landscapeInfo = null;

		public boolean isOk() {
			return isOk;
		}

		public boolean isCameraPhoto() {
			return isCameraPhoto;
		}

		public boolean isNewPhoto() {
			return isNewPhoto;
		}

		public LandscapeInfo getLandscapeInfo() {
			return landscapeInfo;
		}
	}

}
