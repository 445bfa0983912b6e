/*
 * Provides the shared behaviour of the sky-eraser screen fragments. It binds each fragment to its
 * host activity, which must implement OnAcceptListener and SkyEraserDataHolder, and loads photo
 * data when the view is created. When the data is missing it asks PhotoManager to load it through
 * a LoadPhotoHandler that holds this fragment as consumer, and shows a progress dialog until
 * onPhotoDataLoaded or onPhotoDataLoadFailed hides it; otherwise it posts onPhotoDataLoaded for
 * the data already held. It also offers a progress view, a fading notification view, landscape
 * saving with an overwrite prompt and runtime permission requests. Only one permission request is
 * tracked at a time, matched by request code.
 */
package yo.lib.skyeraser.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import rs.lib.locale.RsLocale;

import yo.lib.R;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoIO;
import yo.lib.skyeraser.model.LoadPhotoHandler;
import yo.lib.skyeraser.model.PhotoDataConsumer;
import yo.lib.skyeraser.model.PhotoManager;
import yo.lib.skyeraser.model.SkyEraserDataHolder;
import yo.lib.skyeraser.ui.view.ProgressView;
import yo.lib.skyeraser.ui.view.TransientNotification;
import yo.lib.skyeraser.utils.Logger;

public abstract class SkyEraserBaseFragment extends Fragment implements FragmentManager.OnBackStackChangedListener, PhotoIO
        .OnCompleteListener, PhotoDataConsumer {

    private static final String TAG = SkyEraserBaseFragment.class.getCanonicalName();
    /**
     * Argument keys read in onCreate; when the arguments bundle or a key is absent, the matching
     * flag stays false.
     */
    public static final String ARG_SAVE_ON_EXIT = "arg_save_on_exit";
    public static final String ARG_FINISH_ON_EXIT = "arg_finish_on_exit";
    public static final String PARAM_LANDSCAPE_UPDATED = "param_landscape_updated";
    public static boolean ourIsDemo = false;

    /**
     * Set in onAttach from the host activity and exposed through getOnAcceptListener.
     */
    private OnAcceptListener myFrameCutListener;
    private ProgressDialog myProgressDialog;
    /**
     * Stays null until initBase finds a progress container in the subclass layout; while it is
     * null the progress-view methods do nothing.
     */
    private ProgressView myProgressViewContainer;
    /**
     * Non-null from showToast until hideToast, so isToastShown reports whether a notification is
     * current, not whether it is still fading.
     */
    private View myToastView;
    private boolean myHasChanges;
    /**
     * Created in onViewCreated, so it is null before the view exists and requestPhotoData would
     * pass null to PhotoManager.
     */
    private Handler myLoadPhotoHandler;
    /**
     * Holds at most one pending request; a second performWithPermission before the result arrives
     * replaces it, and the first callback is then never called.
     */
    private PermissionRequestHolder myPermissionRequestHolder;
    protected String myLogTag = getClass().getSimpleName();
    /**
     * One instance per fragment, shared by both buttons of the back warning dialog.
     */
    private WarningDialogClickListener warningDialogClickListener = new
            WarningDialogClickListener(this);

    /**
     * Created in onCreate, so it is bound to the looper of the thread running lifecycle callbacks
     * and posted work runs there.
     */
    private Handler myUiHandler;
    private boolean mySaveOnExit;
    private boolean myFinishOnExit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myUiHandler = new Handler();

        // getArguments is null when the fragment was created without a bundle.
        Bundle args = getArguments();
        if (args != null) {
            mySaveOnExit = args.getBoolean(ARG_SAVE_ON_EXIT, false);
            myFinishOnExit = args.getBoolean(ARG_FINISH_ON_EXIT, false);
        }
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);

        // The back stack listener is registered only after the cast succeeds; a host without
        // OnAcceptListener gets a ClassCastException naming the activity.
        try {
            myFrameCutListener = (OnAcceptListener) activity;
            getFragmentManager().addOnBackStackChangedListener(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnAcceptListener");
        }
    }

    @Override
    public void onDetach() {
        // The manager may already be gone at detach, so removal is guarded.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.removeOnBackStackChangedListener(this);
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Cancels any progress dialog still showing so it is not left attached to the activity
        // once the fragment is destroyed.
        hideProgressDialog();
        super.onDestroy();
    }

    protected OnAcceptListener getOnAcceptListener() {
        return myFrameCutListener;
    }

    /**
     * Empty default; this is not a Fragment callback, so it runs only when the host forwards focus
     * changes.
     */
    public void onWindowFocusChanged(boolean hasFocus){
        // do nothing
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Subclasses that override without calling super, such as the share fragment, drop this
        // forward menu.
        inflater.inflate(R.menu.sky_eraser_forward, menu);
    }

    @Override
    public void onStart(){
        super.onStart();
        // Refreshes the title on every start, since the host action bar is shared between
        // fragments.
        setActionBarTitle();
    }


    protected void setActionBarTitle(){
        // Casting a null activity succeeds, so the null check below still covers a detached
        // fragment; a non-null host that is not an AppCompatActivity throws here.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if(activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(getTitle());
        }
    }

    protected abstract String getTitle();

    /**
     * The dialog is not cancelable, so it closes only through a button: OK pops the back stack and
     * drops the photo mask, and Cancel just closes.
     */
    protected void showBackWarning(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle(RsLocale.get("Warning"));
        builder.setMessage(RsLocale.get("Your changes will be lost"));
        builder.setPositiveButton("OK", warningDialogClickListener);
        builder.setNegativeButton(RsLocale.get("Cancel"), warningDialogClickListener);

        builder.setCancelable(false);
        builder.create().show();
    }

    private static class WarningDialogClickListener implements DialogInterface.OnClickListener {
        private final SkyEraserBaseFragment fragment;

        public WarningDialogClickListener(SkyEraserBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Popping and clearing the mask happen only while the fragment still has a
                // manager; the dialog is dismissed in either case.
                case DialogInterface.BUTTON_POSITIVE:
                    FragmentManager fragmentManager = fragment.getFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.popBackStack();
                        fragment.getSkyEraserDataHolder().getPhotoData().mask = null;
                    }
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
                default:
                    Log.d(TAG, "Unsupported dialog button type: " + which);
            }
        }
    }

    /**
     * Does nothing when there is no activity or a dialog already exists, so repeated calls show
     * one dialog; hideProgressDialog clears the field so a later call can show a new one.
     */
    protected void showProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null && myProgressDialog == null) {
            myProgressDialog = new ProgressDialog(activity);
            myProgressDialog.setMessage(RsLocale.get("Please wait..."));
            myProgressDialog.setCancelable(false);
            myProgressDialog.setIndeterminate(true);
            myProgressDialog.show();
        }
    }

    protected boolean isProgressViewVisible() {
        return myProgressViewContainer != null && myProgressViewContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Resets the bar to indeterminate and the text to the wait message on every call, so earlier
     * changes to either are overwritten.
     */
    protected void showProgressView() {
        if (myProgressViewContainer != null) {
            myProgressViewContainer.setVisibility(View.VISIBLE);
            ProgressBar bar = (ProgressBar) myProgressViewContainer.findViewById(R.id.progress_bar);
            bar.setIndeterminate(true);
            TextView progressText = (TextView) myProgressViewContainer.findViewById(R.id.progress_text);
            progressText.setText(RsLocale.get("Please wait..."));
        }
    }

    protected void hideProgressView() {
        if (myProgressViewContainer != null) {
            myProgressViewContainer.setVisibility(View.GONE);
        }
    }
    /**
     * Subclasses call this with their inflated root; when the layout has no progress container,
     * any earlier reference is kept.
     */
    protected void initBase(View rootView){
        ProgressView progressView = (ProgressView) rootView.findViewById(R.id.progress_container);
        if (progressView != null) {
            myProgressViewContainer = progressView;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Decided before the load handler exists; subclasses change the decision by overriding
        // requiresPhotoData.
        boolean photoDataRequired = requiresPhotoData();
        Logger.v(myLogTag, "onViewCreated: requiresPhotoData=%b", photoDataRequired);

        // Rebuilt on every view creation so it refers to the current activity and data holder.
        myLoadPhotoHandler = new LoadPhotoHandler(getActivity(), getSkyEraserDataHolder(), this);

        if (photoDataRequired) {
            // Loading path: the progress dialog stays up until onPhotoDataLoaded or
            // onPhotoDataLoadFailed hides it.
            requestPhotoData();
        } else {
            // Directly invoking onPhotoDataLoaded call not works here.
            // That's because onViewCreated is called within fragment transaction running
            // and nested/further transactions execution are not allowed until current transaction
            // complete. That's why we schedule onPhotoDataLoaded call for the next event loop
            // iteration.
            myUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onPhotoDataNotRequired();
                }
            });
        }
    }

    /**
     * Runs one event-loop turn later and reads the data again; if the host is gone or is not a
     * data holder by then, nothing is delivered.
     */
    private void onPhotoDataNotRequired() {
        PhotoData photoData = getPhotoData();
        if (photoData != null) {
            onPhotoDataLoaded(photoData);
        }
    }

    /**
     * Final so subclasses cannot skip the progress dialog that accompanies every load request.
     */
    public final void requestPhotoData() {
        PhotoManager.loadPhotoData(getSkyEraserDataHolder(), myLoadPhotoHandler);
        showProgressDialog();
    }

    /**
     * Loading is needed when the data is absent, recycled, or has no photo; all three are checked
     * so a recycled object is not reused.
     */
    protected boolean requiresPhotoData() {
        PhotoData photoData = getPhotoData();
        return photoData == null || photoData.isRecycled() || photoData.photo == null;
    }

    /**
     * Returns null for a detached fragment or a host that is not a data holder, while
     * getSkyEraserDataHolder throws in the second case.
     */
    protected PhotoData getPhotoData() {
        FragmentActivity activity = getActivity();
        if (activity == null || !(activity instanceof SkyEraserDataHolder)) {
            return null;
        }

        return ((SkyEraserDataHolder) activity).getPhotoData();
    }

    protected void hideProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.cancel();
            myProgressDialog = null;
        }
    }

    protected AppCompatActivity getSupportActivity() {
        return (AppCompatActivity) getActivity();
    }

    /**
     * A detached fragment has a null activity, which casts without error, so this returns null
     * rather than throwing; only a non-null host without SkyEraserDataHolder throws, with its
     * class name in the message.
     */
    public synchronized SkyEraserDataHolder getSkyEraserDataHolder() {
        Object activity = getActivity();
        SkyEraserDataHolder dataHolder;
        try {
            dataHolder = (SkyEraserDataHolder) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() +
                    " must implement SkyEraserDataHolder");
        }

        return dataHolder;
    }

    @Override
    public void onBackStackChanged() {
        // Only the visible fragment sets the title, so hidden fragments on the back stack do not
        // overwrite it when the stack changes.
        if (isVisible()) {
            setActionBarTitle();
        }
    }

    /**
     * Default reports the back press as unhandled; overrides may return true.
     */
    public boolean handleBackPressed(){
        return false;
    }

    /**
     * Both outcomes only hide the progress dialog; overrides should call super or the dialog stays
     * up.
     */
    @Override
    public void onPhotoDataLoaded(PhotoData photoData) {
        Logger.v(myLogTag, "onPhotoDataLoaded");
        hideProgressDialog();
    }

    @Override
    public void onPhotoDataLoadFailed() {
        Logger.v(myLogTag, "onPhotoDataLoadFailed");
        hideProgressDialog();
    }

    public OnActionListener getOnActionListener() {
        // Returns null when the host does not implement OnActionListener, so callers must check.
        return (getActivity() instanceof OnActionListener) ? (OnActionListener) getActivity() : null;
    }

    public ParamsHolder getParamsHolder() {
        return (getActivity() instanceof ParamsHolder) ? (ParamsHolder) getActivity() : null;
    }

    public boolean hasChanges() {
        return myHasChanges;
    }

    /**
     * Only stores the flag; nothing in this class reads it except hasChanges.
     */
    protected void setHasChanges(boolean hasChanges) {
        myHasChanges = hasChanges;
    }

    /**
     * Without forceSave and with an existing landscape file, the user is asked to replace it, and
     * only OK saves; with no activity in that branch nothing happens. Otherwise it saves at once,
     * and PhotoIO reports completion to onComplete.
     */
    protected void saveLandscape(final boolean forceSave, boolean makeCurrent) {
        final PhotoData photoData = getSkyEraserDataHolder().getPhotoData();

        if (!forceSave && getSkyEraserDataHolder().getPhotoIo().landscapeFileExists(photoData)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
                builder.setTitle(RsLocale.get("Saving"));
                builder.setMessage(RsLocale.get("File already exists. Replace?"));
                // Captured because inside the anonymous click listener this would refer to that
                // listener, not the fragment.
                final PhotoIO.OnCompleteListener listener = this;
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getSkyEraserDataHolder().getPhotoIo().saveLandscape(getActivity(), photoData, listener);
                    }});
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // do nothing
                    }});
                builder.setCancelable(true);
                builder.show();
            }
        } else {
            getSkyEraserDataHolder().getPhotoIo().saveLandscape(getActivity(), photoData, this);
        }
    }

    /**
     * Passes false for makeCurrent.
     */
    protected void saveLandscape(final boolean forceSave) {
        this.saveLandscape(forceSave, false);
    }

    /**
     * Request code 11 is what onRequestPermissionsResult matches on; a denial shows a warning that
     * offers Retry.
     */
    protected void saveLandscapeWithPermission(final boolean forceSave) {
        performWithPermission(new PermissionCallback() {
            @Override
            public void onResult(boolean success) {
                if (!success) {
                    displayStoragePermissionDeniedWarningForSavingLandscape(forceSave);
                } else {
                    saveLandscape(forceSave);
                }
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE", 11);
    }

    /**
     * Retry runs the whole permission flow again and Cancel closes the dialog, so the user can
     * retry any number of times.
     */
    public void displayStoragePermissionDeniedWarningForSavingLandscape (final boolean forceSave) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        String title = RsLocale.get(RsLocale.get("New landscape"));
        dialogBuilder.setMessage(RsLocale.get("YoWindow requires a permission to store landscape before using it."))
                .setCancelable(true)
                .setTitle(title)
                .setNegativeButton(RsLocale.get("Cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                .setPositiveButton(RsLocale.get("Retry"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                saveLandscapeWithPermission(forceSave);
                            }
                        });

        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    @Override
    public void onComplete() {
        onLandscapeSaved();
    }

    protected void onLandscapeSaved() {
        // Records in the host params that a landscape was saved.
        getParamsHolder().addParam(SkyEraserBaseFragment.PARAM_LANDSCAPE_UPDATED, true);
    }

    protected boolean isToastShown() {
        return myToastView != null;
    }

    protected void showToast(final ViewGroup container, final String message) {
        showToast(container, message, false);
    }

    /**
     * Any current notification is faded out first and then faded in again with the new text. Its
     * background is picked when the 500 ms linear fade-in starts: highlighted or default.
     */
    protected void showToast(final ViewGroup container, final String message, final boolean highlight) {
        Logger.v("SkyEraserBaseFragment", "showToast: message=%s", message);

        if(myToastView != null ){
            hideToast();
        }
        Activity activity = getActivity();
        if (activity != null) {
            // for the first time we create new view
            // for sequential calls we work with existing one
            final TransientNotification toastContainer;
            // Example: an empty container gets a freshly inflated notification, and every later
            // call reuses child 0, so the container must hold only the notification view.
            if (container.getChildCount() == 0) {
                LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                //the following line is required to assign proper measurements for LayoutParams in toast view
                //when it is added to the parent container (FrameLayout at the moment)
                //otherwise correct padding to the left and to the right get lost
                toastContainer = (TransientNotification) layoutInflater.inflate(R.layout.view_transient_notification, container, false);

                container.addView(toastContainer);
            } else {
                toastContainer = (TransientNotification) container.getChildAt(0);
            }

            TextView textView = (TextView) toastContainer.findViewById(R.id.message);
            textView.setText(message);

            // Marked as shown before the fade-in ends, so a hideToast during the fade still finds
            // it.
            myToastView = toastContainer;

            final View toastView = myToastView;
            Animation fadeIn = AnimationUtils.loadAnimation(toastView.getContext(), R.anim.fade_in);
            fadeIn.setDuration(500);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            fadeIn.setInterpolator(linearInterpolator);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(highlight){
                        toastContainer.setHightlightBackground();
                    } else {
                        toastContainer.setDefaultBackground();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is made visible only once the fade-in completes.
                    toastView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            toastView.startAnimation(fadeIn);
        }
    }

    /**
     * The view fades out over 500 ms and becomes invisible at the end. The field is cleared right
     * away, so isToastShown is already false during the fade.
     */
    protected void hideToast() {
        Logger.v("SkyEraserBaseFragment", "hideToast");
        if(myToastView != null ){
            final View toastView = myToastView;
            Animation fadeOut = AnimationUtils.loadAnimation(toastView.getContext(), R.anim.fade_out);
            fadeOut.setDuration(500);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            fadeOut.setInterpolator(linearInterpolator);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toastView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            toastView.startAnimation(fadeOut);

            myToastView = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or arriving when nothing is pending, are ignored.
        if (myPermissionRequestHolder != null && myPermissionRequestHolder.myRequestCode == requestCode) {
            // an interrupted request delivers empty results
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            myPermissionRequestHolder.myCallback.onResult(granted);
            // Cleared after the callback, so a second result with the same code is ignored.
            myPermissionRequestHolder = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void performWithPermission(PermissionCallback callback, String permission, int requestCode) {
        // Below API 23 permissions are granted at install, so the callback runs at once with true,
        // before this method returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onResult(true);
        } else {
            // When the permission is already granted, the callback also runs synchronously with
            // true.
            boolean isAllowed = getActivity().checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
            if (isAllowed) {
                callback.onResult(true);
            } else {
                // Stored before the request so the asynchronous result can be matched by its code.
                myPermissionRequestHolder = new PermissionRequestHolder(requestCode, callback);
                requestPermissions(new String[] {permission}, requestCode);
            }
        }
    }

    /**
     * Pairs a request code with the callback to run when the matching result arrives.
     */
    private class PermissionRequestHolder {
        private PermissionCallback myCallback;
        private int myRequestCode;

        public PermissionRequestHolder(int requestCode, PermissionCallback callback) {
            myCallback = callback;
            myRequestCode = requestCode;
        }
    }

    /**
     * success is true when the permission is held or granted, or on devices below API 23.
     */
    public interface PermissionCallback {
        void onResult(boolean success);
    }

    public Handler getMyUiHandler() {
        return myUiHandler;
    }

    /**
     * Comes from ARG_SAVE_ON_EXIT and is false unless that argument was set to true.
     */
    protected boolean shouldSaveOnExit(){
        return mySaveOnExit;
    }

    /**
     * Comes from ARG_FINISH_ON_EXIT and defaults to false.
     */
    protected boolean shouldFinishOnExit(){
        return  myFinishOnExit;
    }
}
