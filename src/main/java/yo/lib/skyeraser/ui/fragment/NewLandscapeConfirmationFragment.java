/*
 * Shows a confirmation screen for a new landscape photo that offers to erase its sky, with a
 * looping tutorial video sized to fit the "before" image. The next button and the forward menu
 * item both report acceptance to the accept listener. The Skip link instead fills in a default
 * name and horizon, marks the landscape as having no sky and saves it; onLandscapeSaved then
 * reports finish. The video is prepared on a background thread once the surface exists and is
 * started from a task posted to the UI handler. myIsStopped is shared between the lifecycle
 * callbacks and that task, so a player that finishes preparing after onStop is released instead of
 * started.
 */
package yo.lib.skyeraser.ui.fragment;

import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import rs.lib.D;
import rs.lib.locale.RsLocale;
import rs.lib.util.RsUtil;

import yo.lib.R;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoIO;
import yo.lib.skyeraser.ui.view.LinkableTextView;
import yo.lib.stage.landscape.LandscapeInfo;

public class NewLandscapeConfirmationFragment extends SkyEraserBaseFragment implements SurfaceHolder.Callback, View.OnClickListener, LinkableTextView.OnLinkClickListener {
    private ImageView myImageBefore;
    private SurfaceView mySurfaceView;
    private MediaPlayer myMediaPlayer;
    /**
     * Set false in onStart and true in onStop, and read by the task that initVideo posts to the UI
     * thread.
     */
    private boolean myIsStopped;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.new_photo_welcome_fragment, container, false);

        myImageBefore = (ImageView) contentView.findViewById(R.id.image_before);

        mySurfaceView = (SurfaceView) contentView.findViewById(R.id.surface_view);
        // Without this callback surfaceCreated never runs, and the video is never loaded.
        mySurfaceView.getHolder().addCallback(this);

        Button nextButton = (Button) contentView.findViewById(R.id.next);
        nextButton.setText(RsLocale.get("Erase the sky"));
        nextButton.setOnClickListener(this);

        LinkableTextView link = (LinkableTextView) contentView.findViewById(R.id.link);
        String linkText = RsLocale.get("Skip");
        // The link covers the same string as the whole text, and the click listener is keyed by
        // that string.
        link.setTextWithLink(linkText, linkText);
        link.addOnLinkClickListener(linkText, this);

        ((TextView)contentView.findViewById(R.id.label_prompt)).setText(RsLocale.get("If you erase the sky, we can replace it with the live sky of YoWindow."));

        // Needed so that onCreateOptionsMenu is called and the forward item appears.
        setHasOptionsMenu(true);

        return contentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sky_eraser_forward, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.forward) {
            onForward();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected String getTitle() {
        return RsLocale.get("New landscape");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.next) {
            onForward();
        }
    }

    private void onForward() {
        getOnAcceptListener().onAccept(OnAcceptListener.NEW_LANDSCAPE_CONFIRMATION);
    }

    @Override
    protected void onLandscapeSaved() {
        super.onLandscapeSaved();
        OnActionListener onActionListener = super.getOnActionListener();
        // Finish is reported only after the base class has handled the save.
        onActionListener.onFinish(OnAcceptListener.NEW_LANDSCAPE_CONFIRMATION);
    }

    @Override
    public void onLinkClick(View view, String id) {
        fillWithDefaultValues(getPhotoData());
        // Skip saves the photo with defaults and never opens the eraser.
        saveLandscapeWithPermission(true);
    }

    private void fillWithDefaultValues(PhotoData photoData) {
        LandscapeInfo landscapeInfo = photoData.landscapeInfo;
        Uri uri = photoData.sourcePhotoUri;
        String name = uri.getLastPathSegment().toLowerCase().replace("jpeg", "jpg");
        String defaultName = "landscape";
        // The content provider's title is used only when the last segment lacks a .jpg or .png
        // ending.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            defaultName = PhotoIO.getTitleFromContentUri(getActivity(), uri, defaultName);
        }

        String landscapeName;
        if (name.endsWith(".jpg") || name.endsWith(".png")) {
            // Drops the four characters of ".jpg" or ".png".
            landscapeName = name.substring(0, name.length() - 4);
        }
        else landscapeName = defaultName;

        // -1 means no horizon was set, so it defaults to mid-height scaled by sampleSize; height
        // 1001 with sampleSize 2 gives 500 * 2 = 1000, because the integer division happens first.
        if (landscapeInfo.getHorizonLevel() == -1) {
            landscapeInfo.setHorizonLevel(photoData.photo.getHeight() / 2 * photoData.sampleSize);
        }
        landscapeInfo.setName(PhotoIO.getAvailableLandscapeName(landscapeName));
        // The sky was not erased, so the landscape is saved without one.
        landscapeInfo.setHasSky(false);
    }

    /**
     * Runs on the thread started in surfaceCreated, because prepare blocks until the media is
     * ready.
     */
    private void initVideo() {
        final MediaPlayer player = new MediaPlayer();
        player.setDisplay(mySurfaceView.getHolder());
        try {
            AssetFileDescriptor videoAssetFileDescriptor = getContext().getAssets().openFd("tutorial/paris_scroll.mp4");
            player.setDataSource(videoAssetFileDescriptor.getFileDescriptor(), videoAssetFileDescriptor.getStartOffset(), videoAssetFileDescriptor.getLength());
            // The descriptor can be closed once setDataSource returns.
            videoAssetFileDescriptor.close();
            player.prepare();
        }
        catch (IOException e) {
            // On failure the error is logged and the player is released, so no video plays.
            D.severeStackTrace(RsUtil.formatStackTrace(e));
            player.release();
            return;
        }

        Drawable image = myImageBefore.getDrawable();

        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();

        RectF src = new RectF();
        RectF dest = new RectF();
        src.set(0, 0, width, height);
        dest.set(0, 0, myImageBefore.getWidth(), myImageBefore.getHeight());
        Matrix matrix = new Matrix();
        // CENTER applies one uniform scale, the smaller of the two ratios; a 1000x500 image in a
        // 400x400 view scales by 0.4, which gives a 400x200 surface.
        matrix.setRectToRect(src, dest, Matrix.ScaleToFit.CENTER);
        float[] m = new float[9];
        matrix.getValues(m);

        final ViewGroup.LayoutParams params = mySurfaceView.getLayoutParams();

        params.height = (int) (height * m[Matrix.MSCALE_Y]);
        params.width = (int) (width * m[Matrix.MSCALE_X]);

        // The layout change and the player start run on the UI thread.
        getMyUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // If onStop ran while the player was preparing, myMediaPlayer was still null then,
                // so this player is released here.
                if (myIsStopped) {
                    player.release();
                    return;
                }
                mySurfaceView.setLayoutParams(params);
                // A player is assigned only here, so onStop releases only players that were
                // started.
                myMediaPlayer = player;
                myMediaPlayer.setLooping(true);
                myMediaPlayer.start();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                initVideo();
            }
        }).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onStart() {
        super.onStart();
        myIsStopped = false;
    }

    @Override
    public void onStop() {
        // The player is released whatever its state. Exceptions from a player in an
        // unexpected state are swallowed.
        if (myMediaPlayer != null) {
            try {
                myMediaPlayer.release();
            }
            catch (Exception e) {
                // ignore
            }
            myMediaPlayer = null;
        }
        // Set after the release, so any task still pending releases its own player.
        myIsStopped = true;
        super.onStop();
    }
}
