/*
 * Opens a photo's bytes from a URI through the activity's content resolver. A null stream becomes
 * an IOException, so callers get either an open stream or an exception.
 */
package yo.lib.skyeraser.core.utils;

import android.app.Activity;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class DevicePhotoProvider implements PhotoProvider {
    private final Activity myActivity;
    private final Uri myUri;

    public DevicePhotoProvider(Activity activity, Uri uri) {
        myActivity = activity;
        myUri = uri;
    }

    @Override
    public InputStream openStream() throws IOException {
        InputStream input = myActivity.getContentResolver().openInputStream(myUri);
        if (input == null) {
            throw new IOException("Can't open " + myUri);
        }
        return input;
    }

    @Override
    public String toString() {
        return "DevicePhotoProvider{" + myUri + "}";
    }
}
