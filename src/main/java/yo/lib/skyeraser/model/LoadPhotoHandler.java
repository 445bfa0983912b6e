/*
 * Receives the load result messages posted by PhotoManager.loadPhotoData and acts on them on the
 * thread of this handler. On success the PhotoData in msg.obj is stored in the data holder and
 * then passed to the consumer. On failure the consumer is told, and the UI may be sent back to its
 * start screen.
 */
package yo.lib.skyeraser.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import rs.lib.locale.RsLocale;

import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.ui.helper.FragmentTransactionHelper;

public class LoadPhotoHandler extends Handler {
    private Context myContext;
    private final SkyEraserDataHolder mySkyEraserDataHolder;
    private PhotoDataConsumer myConsumer;

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread, so this
     * handler must be created on a thread that has one.
     */
    public LoadPhotoHandler(Context context, SkyEraserDataHolder holder, PhotoDataConsumer consumer) {
        myContext = context;
        mySkyEraserDataHolder = holder;
        myConsumer = consumer;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other code, such as LOAD_BITMAP_SUCCESSFUL, is ignored.
        switch (msg.what) {
            case PhotoManager.LOAD_SUCCESSFUL: {
                PhotoData photoData = (PhotoData) msg.obj;
                // The holder is filled before the consumer is notified, so the consumer can
                // already read the new data through the holder.
                mySkyEraserDataHolder.fillPhotoData(photoData);
                myConsumer.onPhotoDataLoaded(photoData);
                break;
            }
            case PhotoManager.LOAD_FAILED: {
                Toast.makeText(myContext, RsLocale.get("Can't open photo"), Toast.LENGTH_SHORT).show();
                myConsumer.onPhotoDataLoadFailed();
                // On failure a short toast is shown. Only when the context is an AppCompatActivity is its fragment
                // manager passed to FragmentTransactionHelper.toStart.
                if (myContext instanceof AppCompatActivity) {
                    FragmentTransactionHelper
                            .toStart(((AppCompatActivity) myContext).getSupportFragmentManager());
                }
                break;
            }
        }

    }

}
