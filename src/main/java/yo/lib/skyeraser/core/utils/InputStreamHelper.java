package yo.lib.skyeraser.core.utils;

import android.app.Activity;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class InputStreamHelper {

    /**
     * Opens http(s) URIs through a URL connection, content URIs through the content resolver and
     * any other URI (file, plain path, the app's own scheme) as a local file path.
     */
    public static InputStream getInputStream(Activity activity, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return new URL(uri.toString()).openStream();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        InputStream input = activity.getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new IOException("Can't open " + uri);
        }
        return input;
    }
}
