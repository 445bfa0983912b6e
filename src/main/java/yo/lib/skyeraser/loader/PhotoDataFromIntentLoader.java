/*
 * Runs PhotoData loading on a platform AsyncTaskLoader thread for the intent given at
 * construction. All of the work is passed to a PhotoDataLoadHelper that is built from the same
 * context and PhotoIO.
 */
package yo.lib.skyeraser.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;

import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoIO;

public class PhotoDataFromIntentLoader extends AsyncTaskLoader<PhotoData> {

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
