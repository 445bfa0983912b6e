/*
 * Saves a landscape as a zip archive on a background thread and reports the result on the main
 * thread. doInBackground moves any existing archive aside, then writes a JSON description, the
 * photo bytes and a PNG mask into a new archive. The moved-aside copies are deleted only after
 * every entry is written; on an exception the partial archive is removed and the old one is
 * renamed back. The archive path, or an empty string on failure, goes to onPostExecute, which
 * shows a toast, updates the landscape info's location and calls the listener.
 */
package yo.lib.skyeraser.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.lib.skyeraser.utils.FileUtils;
import yo.lib.skyeraser.utils.Logger;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.utils.IoUtils;

/**
 * The String result is the archive path on success and an empty string on any failure, and
 * onPostExecute branches on exactly that.
 */
public class SaveLandscapeTask extends AsyncTask<String, Void, String> {

    private static final String LOG_TAG = "PhotoIO::SaveLandscapeTask";
    private final PhotoData myPhotoData;
    private final Context myContext;
    /**
     * Called once per run, after the toast and after the location in the landscape info is
     * updated.
     */
    private final PhotoIO.OnCompleteListener myListener;

    public SaveLandscapeTask(Context context, PhotoData photoData, PhotoIO.OnCompleteListener listener) {
        myPhotoData = photoData;
        myListener = listener;
        myContext = context;
    }

    @Override
    protected void onPostExecute(String result) {
        Logger.v(LOG_TAG, "onPostExecute: result=%s", result);
        String toastMessage;
        // An empty result is the only failure signal; doInBackground never returns null.
        if (TextUtils.isEmpty(result)) {
            toastMessage = RsLocale.get("Error") + ":" + RsLocale.get("Landscape was not saved");
        } else {
            toastMessage = RsLocale.get("Landscape saved successfuly");
        }
        Toast.makeText(myContext, toastMessage, Toast.LENGTH_SHORT).show();
        // A failed save keeps a recorded location; an unset one becomes empty, as callers read it.
        if (!TextUtils.isEmpty(result) || myPhotoData.landscapeInfo.getDirUrl() == null) {
            myPhotoData.landscapeInfo.setDirUrl(result);
        }
        myListener.onComplete();
    }

    @Override
    @SuppressLint("NewApi")
    protected String doInBackground(String... params) {
        // Stays empty on every failure path, including the early return when the existing archive
        // cannot be moved aside.
        String result = "";
        File targetDirectory = null;
        File backup = null;
        Logger.v(LOG_TAG, "doInBackground");
        ZipOutputStream zipOutputStream = null;
        try {
            LandscapeInfo landscapeInfo = myPhotoData.landscapeInfo;
            targetDirectory = PhotoIO.getLandscapeFile(landscapeInfo);
            File temp = null;
            // An existing archive is renamed to the same path plus ".tmp" so it can be restored if
            // writing fails. If that rename fails, the save stops before anything is written.
            if (targetDirectory.exists()) {
                temp = new File(targetDirectory.getAbsolutePath() + ".tmp");
                if (!targetDirectory.renameTo(temp)) {
                    Logger.v(LOG_TAG, "doInBackground: Can't save temp file: " + targetDirectory);
                    return result;
                }
                backup = temp;
                targetDirectory = PhotoIO.getLandscapeFile(landscapeInfo);
            } else {
                File parentDirectory = targetDirectory.getParentFile();
                if (!parentDirectory.exists()) {
                    parentDirectory.mkdirs();
                }
            }

            String oldName = myPhotoData.landscapeInfo.getDirUrl();
            // If the stored location names a different archive, temp points to that one instead.
            // It is deleted only after the new archive has been written. A name changed only in
            // case names the backup itself where the storage ignores case, as external storage does.
            if (!TextUtils.isEmpty(oldName)) {
                oldName = Uri.parse(oldName).getLastPathSegment();
                oldName = oldName.replace(".yla", "");
                String currentName = targetDirectory.getName().replace(".yla", "");
                if (!currentName.equals(oldName) && !(backup != null && currentName.equalsIgnoreCase(oldName))) {
                    Logger.v(LOG_TAG, "doInBackground: file renamed from %s to %s", oldName, currentName);
                    temp = PhotoIO.getLandscapeFile(oldName);
                }
            }

            // -1 marks an unset horizon, and 500 is stored in its place before the JSON is
            // written.
            int horizonLevel = landscapeInfo.getHorizonLevel();
            if (horizonLevel == -1) {
                horizonLevel = 500;
            }

            // These names must match the zip entries written below; they are set before saveJson
            // so the JSON records them.
            landscapeInfo.setPhotoPath("photo.jpg");
            landscapeInfo.setMaskPath("mask.png");
            landscapeInfo.setHorizonLevel(horizonLevel);

            // The stream is closed in finally on success, on failure and on the early return.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(targetDirectory));

            // Entries are written in a fixed order: JSON description, then photo.jpg, then
            // mask.png.
            ZipEntry entry = new ZipEntry("landscape.ywlj");
            zipOutputStream.putNextEntry(entry);
            landscapeInfo.saveJson(zipOutputStream);
            zipOutputStream.closeEntry();

            entry = new ZipEntry("photo.jpg");
            zipOutputStream.putNextEntry(entry);
            zipOutputStream.write(myPhotoData.photoBlob, 0, myPhotoData.photoBlob.length);
            zipOutputStream.closeEntry();

            // Any cached thumbnail for this landscape name is deleted. A failed delete is only
            // logged and does not stop the save.
            File thumbnailFile = new File(PhotoIO.getDirPath() + File.separator + ".thumbnails", landscapeInfo.getName() + ".thumbnail");
            if (thumbnailFile.exists()) {
                if (!thumbnailFile.delete()) {
                    Logger.v(LOG_TAG, "Can't delete existing thumbnail!");
                }
            }

            entry = new ZipEntry("mask.png");
            zipOutputStream.putNextEntry(entry);

            Bitmap scaledMask = myPhotoData.mask;
            // A mask kept at reduced size is scaled back to photo size. With sampleSize 4, a
            // 500x375 mask is drawn as 2000x1500. The computed width and height are only logged;
            // the full-size canvas comes from decoding the photo itself.
            if (scaledMask != null && myPhotoData.sampleSize > 1) {
                int width = scaledMask.getWidth() * myPhotoData.sampleSize;
                int height = scaledMask.getHeight() * myPhotoData.sampleSize;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inMutable = true;
                // Decoding the photo gives a mutable bitmap exactly the photo's size. It is
                // cleared to transparent and then used as the drawing target.
                Bitmap mutableMask = BitmapFactory.decodeByteArray(myPhotoData.photoBlob, 0, myPhotoData.photoBlob.length, options);
                Logger.v(LOG_TAG, "doInBackground: saving mask as w=%d, h=%d, factor=%d", width, height, myPhotoData.sampleSize);
                Canvas canvas = new Canvas(mutableMask);
                mutableMask.eraseColor(Color.TRANSPARENT);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Matrix matrix = new Matrix();
                matrix.setScale(myPhotoData.sampleSize, myPhotoData.sampleSize);
                canvas.setMatrix(matrix);
                canvas.drawBitmap(scaledMask, 0, 0, null);
                scaledMask = mutableMask;
            }
            // With no mask at all, a fully transparent bitmap the size of the photo is written
            // instead.
            if (scaledMask == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inMutable = true;
                scaledMask = BitmapFactory.decodeByteArray(myPhotoData.photoBlob, 0, myPhotoData.photoBlob.length, options);
                scaledMask.eraseColor(Color.TRANSPARENT);
            }
            // PNG keeps the alpha channel; the quality argument has no effect for this lossless
            // format.
            scaledMask.setHasAlpha(true);
            scaledMask.compress(Bitmap.CompressFormat.PNG, 100, zipOutputStream);
            // Only bitmaps created here are recycled; the caller's mask stays usable.
            if (scaledMask != myPhotoData.mask) {
                scaledMask.recycle();
            }
            zipOutputStream.closeEntry();

            // A stored location that is a directory is deleted only after the new archive is
            // complete.
            String landscapeDir = landscapeInfo.getDirUrl();
            if (landscapeDir != null) {
                File dir = new File(landscapeDir);
                if (dir.isDirectory()) {
                    FileUtils.deleteDirectory(dir);
                }
            }

            // temp is either the moved-aside archive or, after a rename, the archive under the old
            // name.
            if (temp != null) {
                // don't care
                temp.delete();
            }
            if (backup != null) {
                backup.delete();
            }
            // The archive path becomes the location that onPostExecute stores.
            result = targetDirectory.toString();
        } catch (Exception e) {
            D.severe(e);
            // Cleanup runs only if the target path was resolved before the exception.
            if (targetDirectory != null) {
                FileUtils.deleteDirectory(targetDirectory);
                // The previous archive, if one was renamed aside, is put back in place.
                if (backup != null) {
                    backup.renameTo(targetDirectory);
                }
            }
            // Resets any partial result so that onPostExecute reports failure.
            result = "";
        } finally {
            IoUtils.closeSilently(zipOutputStream);
        }

        return result;
    }
}
