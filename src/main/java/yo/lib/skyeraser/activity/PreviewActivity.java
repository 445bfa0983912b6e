/*
 * Shows a preview bitmap of the edited photo inside a window whose hour the user changes by touch.
 * The bitmap comes from PhotoManager, either at once or later through loadPreviewHandler. Either
 * way, onPreviewAvailable inflates the frame, animates it in, positions the window after the first
 * layout and applies an hour. ChangeTimeController reports new hours through the Observer
 * callback, which stores them in the static ourSelectedHour; that value is saved and restored
 * across recreation. Each hour change hands back an ambient color that tints the preview on the UI
 * thread.
 */
package yo.lib.skyeraser.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Observable;
import java.util.Observer;

import rs.lib.locale.RsLocale;

import yo.lib.R;
import yo.lib.skyeraser.controller.ChangeTimeController;
import yo.lib.skyeraser.model.PhotoManager;
import yo.lib.skyeraser.utils.CommonUtils;
import yo.lib.skyeraser.utils.Logger;

public class PreviewActivity extends YoWindowBasedActivity implements Handler.Callback, Observer {
    private static final String EXTRA_HORIZON_LEVEL = "EXTRA_HORIZON_LEVEL";
    private static final String EXTRA_PREVIEW_IMAGE_TAG = "extra_preview_image_uri";
    private static final String TAG = PreviewActivity.class.getSimpleName();
    private static final String EXTRA_SELECTED_HOUR = "selected_hour";
    private View myContainer;
    private ViewGroup myPreviewContainer;
    private ImageView myPreviewView;
    private ChangeTimeController myChangeTimeController;
    /**
     * Static, so the chosen hour outlives this instance and is seen by later previews in the same
     * process; -1 means no hour chosen, anything from 0 up is used as is.
     */
    private static float ourSelectedHour = -1;
    private static final String LOG_TAG = PreviewActivity.class.getSimpleName();

    public PreviewActivity() {
        super(R.layout.preview_layout);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                Log.w(getClass().getCanonicalName(), "Unsupported app bar element!");
                break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(RsLocale.get("Preview"));
        }
        myPreviewContainer = (ViewGroup) findViewById(R.id.preview_container);
        myContainer = findViewById(R.id.container);

        myChangeTimeController = new ChangeTimeController(this);
        myChangeTimeController.addObserver(this);
        myContainer.setOnTouchListener(myChangeTimeController);


        // Restores the hour written in onSaveInstanceState; a bundle without the key yields -1,
        // which makes onPreviewAvailable fall back to getHour().
        if (savedInstanceState != null) {
            ourSelectedHour = savedInstanceState.getFloat(EXTRA_SELECTED_HOUR, -1);
        }
    }

    @Override
    protected void onYoWindowCreated() {
        // A non-null bitmap is shown at once; the loaded and failed cases posted to
        // loadPreviewHandler are handled in handleMessage.
        Bitmap previewBitmap = PhotoManager.getBitmap(this, "preview", loadPreviewHandler);
        if (previewBitmap != null) {
            onPreviewAvailable(previewBitmap);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        myContainer.requestLayout();
    }

    /**
     * Zero when there is no intent or the extra is absent.
     */
    private int getHorizonLevel() {
        return getIntent() != null ? getIntent().getIntExtra(EXTRA_HORIZON_LEVEL, 0) : 0;
    }

    /**
     * Builds the launch intent carrying the horizon level read back by getHorizonLevel, plus the
     * preview URI extra.
     */
    public static Intent newIntent(Context context, int horizonLevel, String previewUri) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(EXTRA_HORIZON_LEVEL, horizonLevel);
        intent.putExtra(EXTRA_PREVIEW_IMAGE_TAG, previewUri);
        return intent;
    }

    public void onPreviewAvailable(Bitmap previewBitmap) {
        Logger.v(LOG_TAG, "onPreviewAvailable");
        LayoutInflater inflater = LayoutInflater.from(this);
        inflater.inflate(R.layout.view_preview_frame, myPreviewContainer, true);
        myPreviewView = (ImageView) myPreviewContainer.findViewById(R.id.preview_view);
        myPreviewView.setImageBitmap(previewBitmap);
        // The frame was just inflated, so its width may still be 0; the animation then brings it
        // to offset 0 and full opacity over 300 ms.
        myPreviewView.setTranslationY(myPreviewView.getWidth());
        myPreviewView.animate().setDuration(300).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator());

        myPreviewView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first makes this run only once, so later layout passes do not
                // reposition the window.
                v.removeOnLayoutChangeListener(this);
                // Container height minus frame height plus horizon level, e.g. a 1000 px
                // container, a 600 px frame and a level of 50 give 1000 - 600 + 50 = 450.
                int bitmapY = myContainer.getHeight() - myPreviewView.getHeight() + getHorizonLevel();
                updateYoWindowLayout(0, 0, myContainer.getWidth(), myContainer.getHeight(), bitmapY);
            }
        });
        // One twelfth of the bitmap width per hour, e.g. a 1200 px wide bitmap gives 100 px per
        // hour step for the touch controller.
        myChangeTimeController.setHourInterval(previewBitmap.getWidth() / 12f);
        // Any stored hour from 0 up overrides. Only -1 falls back to getHour().
        setYoWindowHour(ourSelectedHour >= 0 ? ourSelectedHour : getHour(), lightCallback);
    }

    /**
     * The color may be delivered off the UI thread, so the view is updated through runOnUiThread;
     * the filter multiplies each channel by the matching channel of ambientColor and adds nothing,
     * so white leaves the preview unchanged.
     */
    private LightCallback lightCallback = new LightCallback() {
        @Override
        public void onAmbientColorReceived(final int ambientColor) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LightingColorFilter f = new LightingColorFilter(ambientColor, 0);
                    myPreviewView.setColorFilter(f);
                }
            });
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        // Only Float payloads from ChangeTimeController change the hour; any other observable or
        // payload is just logged.
        if (observable instanceof ChangeTimeController) {
            if (data instanceof Float) {
                ourSelectedHour = (Float) data;
                setYoWindowHour(ourSelectedHour, lightCallback);
            } else {
                Log.wtf(TAG, "Unsupported data type received: " + CommonUtils.getSimpleClassName(data));
            }
        } else {
            Log.wtf(TAG, "Unknown observable type: " + CommonUtils.getSimpleClassName(observable));
        }
    }

    /**
     * Created during construction, so it is bound to the main thread's looper and handleMessage
     * runs there.
     */
    private final Handler loadPreviewHandler = new Handler(this);

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            // preview loaded
            case 3:
                onPreviewAvailable((Bitmap) message.obj);
                break;
            // preview failed to load
            case 4:
                Toast.makeText(this, "Failed to load preview!", Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                Log.wtf(TAG, "Unsupported message type: " + message.what);
                // Returning false lets the Handler's own handleMessage see codes this callback
                // does not know.
                return false;
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores -1 when no hour has been chosen, which onCreate reads back as the fallback case.
        outState.putFloat(EXTRA_SELECTED_HOUR, ourSelectedHour);
    }
}
