/*
 * Support-library version of loader.PhotoDataFromIntentLoader. It loads a PhotoData in the
 * background from the intent given at construction and hands all of the work to a
 * PhotoDataLoadHelper built from the same context and PhotoIO.
 */
package yo.lib.skyeraser.loader.support;

import android.content.Context;
import android.content.Intent;

import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoIO;
import yo.lib.skyeraser.loader.PhotoDataLoadHelper;

public class PhotoDataFromIntentLoader extends android.support.v4.content.AsyncTaskLoader<PhotoData> {
    public static final String LOG_TAG = "PhotoDataFromIntentLoader";
    private final PhotoDataLoadHelper myLoadHelper;
    private final Intent myIntent;

    public PhotoDataFromIntentLoader(Context context, PhotoIO photoIO, Intent intent) {
        super(context);
        myLoadHelper = new PhotoDataLoadHelper(photoIO, context);
        myIntent = intent;
    }


    @Override
    protected void onStartLoading() {
        // Every start forces a new load, because no earlier result is kept here to be delivered
        // instead.
        forceLoad();
    }

    @Override
    public PhotoData loadInBackground() {
        return myLoadHelper.load(myIntent);
    }
}
