/*
 * Lets an activity pick a landscape source. start opens a chooser around the system image picker
 * and adds a gallery activity entry when PhotoIO reports landscape files. The host activity must
 * pass the pick result to onPictureSelected. A landscape file path is passed straight on; any
 * other picture is decoded at roughly screen size, saved as JPEG under external storage and
 * reported as "picture." plus the new file name. Results go to the handler set with
 * setOnSelectHandler, and are dropped while it is null.
 */
package yo.host.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rs.lib.D;
import rs.lib.DeviceProfile;

import yo.lib.YoLibrary;
import yo.lib.skyeraser.core.PhotoIO;
import yo.lib.system.gallery.LandscapeGallery;

public class BrowseForLandscapeControler {
	private Activity myActivity;
	
	/**
	 * Receives either a landscape file path or "picture." followed by the generated JPEG file
	 * name.
	 */
	public interface OnSelect{
		public void run(String path);
	}
	/**
	 * Passed to startActivityForResult; the host sets it before start and matches it in
	 * onActivityResult.
	 */
	public int galleryRequestCode = 0;
	
	public BrowseForLandscapeControler(Activity activity) {
		myActivity = activity;
	}

	public void dispose() {
		
	}
	
	
	public void start() {
		open();
	}
	
	/**
	 * The gallery entry rides in EXTRA_INITIAL_INTENTS, so it is listed beside the picker apps the
	 * chooser finds.
	 */
	private void open() {
		Intent getAlbum = new Intent(android.content.Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		List<Intent> extraIntents = new ArrayList<Intent>(); 
        PhotoIO photoio = new PhotoIO(myActivity);
        if (photoio.hasLandscapeFiles()) {
        	extraIntents.add(new Intent(myActivity, LandscapeGallery.class));
        }
        

		Intent chooser = Intent.createChooser(getAlbum, "Select Source");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents
				.toArray(new Parcelable[extraIntents.size()]));
		myActivity.startActivityForResult(chooser, galleryRequestCode);
	}
	/**
	 * A null Intent or Uri is ignored without feedback, and resultCode is only logged, so callers
	 * check it first. Paths ending in .ywlj or .yla go on unchanged; anything else is imported as
	 * a photo.
	 */
	public void onPictureSelected(int resultCode, Intent data) {
        if (data != null) {
	    	Uri selectedPicture = data.getData();
	    	D.p("AppController.onPictureSelected(), resultCode="+resultCode);
	    	if (selectedPicture != null) {
	    		String path = selectedPicture.getPath();
	    		if (path.endsWith(".ywlj") || path.endsWith(".yla")) {
	        		openYwlLandscape(selectedPicture);
	        	} else {
	    			importPicture(selectedPicture);
	            }
			}
		}
	}

	private void openYwlLandscape(Uri selectedPicture) {
		selectLandscape(selectedPicture.getPath());
	}

	private OnSelect myOnSelect;

	/**
	 * Two decoding passes over one stream: the first reads only the bounds, then the stream is
	 * reset to its mark and decoded with a sample size. If opening fails, a toast is shown and
	 * nothing is selected.
	 */
	private void importPicture(Uri selectedPicture) {
		InputStream stream;
		try {
			stream = myActivity.getContentResolver().openInputStream(selectedPicture);
		} catch (FileNotFoundException e) {
			Toast t = Toast.makeText(myActivity.getBaseContext(),
					"Can't load photo", Toast.LENGTH_SHORT);
			t.show();
			D.severe(e);
			return;
		}
		
		BitmapFactory.Options bmpfactoryoptions = new BitmapFactory.Options();

		bmpfactoryoptions.inJustDecodeBounds = true;
		if (!stream.markSupported()) {
			// Wrapping gives mark/reset support, which the second pass needs to reread from the
			// start.
			stream = new BufferedInputStream(stream);
		}
		// The bounds pass must read no more than this limit, or the later reset fails.
		stream.mark(1024 * 1024);
		Bitmap bmp = BitmapFactory.decodeStream(stream, null,
				bmpfactoryoptions);
		
		int pictureWidth = bmpfactoryoptions.outWidth;
		int pictureHeight = bmpfactoryoptions.outHeight;

	    int screenWidth = DeviceProfile.getDisplayWidth();
	    int screenHeight = DeviceProfile.getDisplayHeight();
	    // Integer division per axis, taking the larger. Example: a 4000x3000 picture on a
	    // 1080x1920 display gives 3 and 1, so divider 3.
	    int widthDivider = pictureWidth / screenWidth;
	    int heightDivider = pictureHeight / screenHeight;

	    int divider = Math.max(widthDivider, heightDivider);
	    

		bmpfactoryoptions = new BitmapFactory.Options();
		bmpfactoryoptions.inSampleSize = divider;
		try {
			// A failed reset is only logged; decoding still goes ahead, and a null bitmap is
			// handled below.
			stream.reset();
		} catch (IOException e) {
			D.severe(e);
		}
		bmp = BitmapFactory.decodeStream(stream, null, bmpfactoryoptions);
		try {
			stream.close();
		} catch (IOException e) {
			D.severe(e);
		}
	
		if (bmp == null) {
			Toast t = Toast.makeText(myActivity.getBaseContext(),
					"Can't load photo", Toast.LENGTH_SHORT);
			t.show();
		}
		else {
			File folderSDCard = new File(Environment.getExternalStorageDirectory()
					+ "/"
					+ YoLibrary.landscapePictureCacheExternalStoragePath
					+ "/");
			// The mkdirs result is not checked; a missing folder surfaces as the IOException from
			// exportBitmap.
			folderSDCard.mkdirs();
			// A random UUID name keeps each import from overwriting earlier ones.
			String fileName = UUID.randomUUID().toString() + ".jpg";
			File file = new File(folderSDCard, fileName);
			String filePath = file.getAbsolutePath();
			try {
				exportBitmap(bmp, Bitmap.CompressFormat.JPEG, 100, filePath);
			} catch (IOException e1) {
				Toast t = Toast.makeText(myActivity.getBaseContext(),
						"Can't import photo", Toast.LENGTH_SHORT);
				t.show();
				// The bitmap is recycled on both the failure and the success path before the
				// handler runs.
				bmp.recycle();
				return;
			}
			bmp.recycle();
			
			selectLandscape("picture." + fileName);
		}
	}
	
	private void selectLandscape(String id){
		
		if(myOnSelect != null)
		{
			myOnSelect.run(id);
		}
	}
	
	/**
	 * The stream is closed in finally even when compress or flush throws; the log line runs only
	 * after a successful write.
	 */
	protected void exportBitmap(Bitmap bmp, Bitmap.CompressFormat format, int quality, String filePath) throws IOException {
		FileOutputStream fOut = new FileOutputStream(filePath);
		try {
			bmp.compress(format, quality, fOut);
			fOut.flush();
		} finally {
			fOut.close();
		}
		D.p("Picture imported to file, path: \"" + filePath + "\"");
	}


	public void setOnSelectHandler(OnSelect onSelect) 
	{
		myOnSelect = onSelect;
	}

	/**
	 * True only for paths ending in .yla; intent.getData() must be non-null.
	 */
	public boolean isYwLandscape(Intent intent) {
		String path = intent.getData().getPath();
		return path.endsWith(".yla");
	}

}
