/*
 * Turns the data URI of an intent into a loaded PhotoData. load checks the scheme and, for http,
 * https, file and content, calls readFile, which reads the intent that load stored. An intent that
 * looks like a JPEG or PNG (by MIME type or by file extension) is parsed by PhotoIO directly.
 * Anything else is first copied into a new landscape file, wrapped in a file intent and then
 * parsed. In both cases a copy of the parsed data goes to PhotoIO.loadPhoto, and each failure the
 * code checks for returns null.
 */
package yo.lib.skyeraser.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoIO;
import yo.lib.skyeraser.core.utils.InputStreamHelper;
import yo.lib.skyeraser.utils.FileUtils;
import yo.lib.skyeraser.utils.Logger;

/**
 * Convenience class for loading image from external source
 */
public class PhotoDataLoadHelper {
    public static final String LOG_TAG = "PhotoDataLoadHelper";
    /**
     * Set by load and read by readFile, so readFile depends on load having stored the intent
     * first, and one instance handles one load at a time.
     */
    private Intent myIntent;
    private PhotoIO myPhotoIO;
    private Context myContext;

    public PhotoDataLoadHelper(PhotoIO photoIO, Context context) {
        myPhotoIO = photoIO;
        myContext = context;
    }

    public PhotoData load(Intent fromIntent) {
        myIntent = fromIntent;
        // The intent must carry a data URI with a scheme, because both values are dereferenced
        // without null checks.
        String uri = myIntent.getData().toString();
        String scheme = myIntent.getScheme();

        PhotoData photoData = null;
        Logger.v(LOG_TAG, "load: uri=%s, scheme=%s", uri, scheme);
        // Every recognised scheme goes down the same readFile path; any other scheme, such as ftp,
        // is logged and returns null.
        if (scheme.equals("http") ||
                scheme.equals("https")) {
            photoData = readFile();
        } else if (scheme.equals("file")) {
            photoData = readFile();
        } else if (scheme.equals("content")) {
            photoData = readFile();
        } else {
            Logger.v(LOG_TAG, "not handled!");
        }
        return photoData;
    }

    private boolean isImageUri(Intent intent) {
        Uri uri = intent.getData();
        boolean imageUri = false;
        if (uri != null) {
            String path = uri.getLastPathSegment().toLowerCase();
            imageUri = path.endsWith(".png") || path.endsWith(".jpg") ||
                    path.endsWith(".jpeg");
        }
        return imageUri;
    }

    private boolean isImageType(Intent intent) {
        String type = intent.getType();
        // The MIME type must start with "image" and contain jpeg or png: "image/jpeg" passes,
        // while "image/gif" and a null type fail.
        boolean isImage = type != null && type.startsWith("image") &&
                (type.contains("jpeg") || type.contains("png"));
        return isImage;
    }

    private PhotoData readFile() {
        PhotoData photoData;
        // Either test is enough to skip the copy, so a content URI typed image/png with no file
        // extension is parsed directly.
        if (!isImageType(myIntent) && !isImageUri(myIntent)) {
            // Not a plain image: copy the stream into a landscape file first
            final InputStream inputStream;
            try {
                // The context must be an Activity here, otherwise the cast throws.
                inputStream =
                        InputStreamHelper.getInputStream((Activity) myContext, myIntent.getData());
            } catch (IOException e) {
                Logger.v(LOG_TAG, "readFile: error reading uri" + e);
                return null;
            }
            String path = myIntent.getData().getLastPathSegment().toLowerCase();
            // replace strips ".yla" wherever it appears, but the result is used only when the
            // segment ends in .yla: "beach.yla" gives "beach", while "photo.bin" falls back to
            // "landscape".
            String nameNoExt = path.replace(".yla", "");

            boolean isYla = path.endsWith(".yla");
            String suggestedName =
                    isYla ? nameNoExt : "landscape";
            // PhotoIO chooses the destination file from the suggested name, and its parent
            // directory is created before saveToFile writes into it.
            File dstDir = PhotoIO.getAvailableLandscapeFile(suggestedName);
            dstDir.getParentFile().mkdirs();

            boolean moved =
                    FileUtils.saveToFile(inputStream, dstDir.getParentFile(), dstDir.getName());
            Logger.v(LOG_TAG, "readFile: file saved %b. Path=%s", moved, dstDir.getAbsolutePath());
            if (!moved) {
                return null;
            }
            Intent saveAsIntent = new Intent();
            saveAsIntent.setData(Uri.fromFile(dstDir));

            PhotoIO.ActivityResult result = myPhotoIO.parseViewIntent(saveAsIntent);
            if (!result.isOk()) {
                return null;
            }
            photoData = new PhotoData(result.getLandscapeInfo(),
                    result.sourecePhotoUri);
        } else {
            PhotoIO.ActivityResult result = myPhotoIO.parseViewIntent(myIntent);
            if (!result.isOk()) {
                Logger.e(LOG_TAG,"readFile: problem parsing intent.");
                return null;
            }
            photoData = new PhotoData(result.getLandscapeInfo(),
                    result.sourecePhotoUri);
        }
        try {
            // loadPhoto gets a copy made with the PhotoData copy constructor, not the parsed
            // object itself; an IOException here also returns null.
            photoData = myPhotoIO.loadPhoto(new PhotoData(photoData));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.v(LOG_TAG, "readFile: error " + e);
            photoData = null;
        }
        return photoData;
    }
}
