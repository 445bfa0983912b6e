/*
 * Hosts the sky-eraser editing flow as a stack of fragments and returns the edited landscape to
 * its caller. The intent action picks the entry point. Open-any starts a photo picker, or in debug
 * mode jumps straight to an editor, while the landscape, properties, new-photo and photo-data
 * actions parse the intent into a PhotoData. Picker and intent results are parked in
 * myPendingResult and consumed in onPostResume by handlePendingResult, which pushes the first
 * fragment; the photo-data action runs that step at once. Fragments then drive navigation through
 * onAccept, onNavigateBack and onFinish. Tutorial flags travel in and out through the EXTRA_PARAMS
 * bundle, and an empty back stack finishes the activity.
 */
package yo.lib.skyeraser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import java.util.List;

import yo.lib.R;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoIO;
import yo.lib.skyeraser.model.SkyEraserDataHolder;
import yo.lib.skyeraser.model.SkyEraserTutorialManager;
import yo.lib.skyeraser.ui.fragment.OnAcceptListener;
import yo.lib.skyeraser.ui.fragment.OnActionListener;
import yo.lib.skyeraser.ui.fragment.ParamsHolder;
import yo.lib.skyeraser.ui.fragment.SkyEraserBaseFragment;
import yo.lib.skyeraser.ui.helper.FragmentTransactionHelper;
import yo.lib.skyeraser.utils.SkyEraserUtils;
import yo.lib.skyeraser.utils.ThreadUtils;

@SuppressWarnings("ConstantConditions")
public class SkyEraserActivity extends AppCompatActivity implements SkyEraserDataHolder, OnAcceptListener, OnActionListener, ParamsHolder,
        FragmentManager.OnBackStackChangedListener {
    public static final String ACTION_OPEN_ANY = "action_open_any";
    public static final String ACTION_OPEN_PHOTO_DATA = "yo.skyeraser.activity.ACTION_OPEN_PHOTO_DATA";
    public static final String ACTION_OPEN_NEW_PHOTO = "yo.skyeraser.activity.ACTION_OPEN_NEW_PHOTO";
    public static final String EXTRA_PARAMS = "extra_params";
    public static final String EXTRA_HAS_CHANGES = "extra_has_changes";
    public static final String EXTRA_PHOTO_DATA = "extra_photo_data";
    private static final String ACTION_OPEN_LANDSCAPE = "ACTION_OPEN_LANDSCAPE.yo.skyeraser.activity";
    private static final String ACTION_OPEN_PROPERTIES = "yo.skyeraser.activity.ACTION_OPEN_PROPERTIES";
    /**
     * Used only by debugOpenEditor, which onCreate calls for open-any when DEBUG_OPEN_EDITOR is
     * set.
     */
    public static Uri DEBUG_LANDSCAPE_URI;
    public static boolean DEBUG_OPEN_EDITOR = false;

    static {
        // Lets AppCompat inflate vector drawables from resources on older platform versions; a
        // static block sets it once before any instance inflates a layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private PhotoIO myPhotoIO;
    private PhotoData myPhotoData;
    private Toolbar myToolBar;
    /**
     * Flags reported by fragments through addParam, merged into the result extras by returnResult.
     */
    private Bundle myParamsHolderParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this precedes
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sky_eraser_main);

        myParamsHolderParams = new Bundle();

        myToolBar = (Toolbar) findViewById(R.id.my_toolbar);

        setSupportActionBar(myToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        initPhotoIo(savedInstanceState);

        // Marks tutorials the caller reported as finished before any fragment is shown.
        restoreParams();

        // Registers this activity for onBackStackChanged, which finishes the activity once the count
        // returns 0.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Only a fresh start dispatches on the action; on recreation the FragmentManager restores
        // the fragments and only the PhotoData is read back from the saved state.
        if (savedInstanceState == null) {
            if (ACTION_OPEN_ANY.equals(getIntent().getAction())) {
                try {
                    if (DEBUG_OPEN_EDITOR) {
                        debugOpenEditor();
                    } else {
                        Intent intent = myPhotoIO.getOpenPhotoIntent();
                        startActivityForResult(intent, PhotoIO.PICTURE_SELECTED);
                    }
                } catch (Exception e) {
                    // Any failure to build or start the picker intent ends in this toast only.
                    Toast.makeText(this, "Install gallery app", Toast.LENGTH_SHORT).show();
                }
            } else if (ACTION_OPEN_LANDSCAPE.equalsIgnoreCase(getIntent().getAction())) {
                onOpenLandscape();
            } else if (ACTION_OPEN_PHOTO_DATA.equalsIgnoreCase(getIntent().getAction())) {
                onOpenPhotoData();
            } else if (ACTION_OPEN_NEW_PHOTO.equalsIgnoreCase(getIntent().getAction())) {
                onOpenNewPhoto();
            } else if (ACTION_OPEN_PROPERTIES.equalsIgnoreCase(getIntent().getAction())) {
                onOpenProperties();
            } else {
                // An unknown or missing action has nothing to open.
                finish();
            }
        } else {
            myPhotoData = savedInstanceState.getParcelable(EXTRA_PHOTO_DATA);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_PHOTO_DATA, myPhotoData);
    }

    @Override
    protected void onDestroy() {
        // On a configuration change the new instance restores this same object in-process.
        if (myPhotoData != null && !isChangingConfigurations()) {
            myPhotoData.recycle();
            myPhotoData = null;
        }
        super.onDestroy();
    }

    /**
     * Marks each EXTRA_PARAMS key whose value is true as a finished tutorial; false or non-boolean
     * entries read as false through the default and are skipped.
     */
    private void restoreParams() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            Bundle params = intent.getExtras();
            if (params.containsKey(EXTRA_PARAMS)) {
                Bundle paramsBundle = params.getBundle(EXTRA_PARAMS);
                for (String key : paramsBundle.keySet()) {
                    if (paramsBundle.getBoolean(key, false)) {
                        SkyEraserTutorialManager.geti().setTutorialFinished(key);
                    }
                }
            }
        }
    }

    /**
     * Writes every finished tutorial as key to true, the same shape restoreParams reads, so the
     * state round-trips through the caller.
     */
    private void addParams(Intent intent) {
        List<String> tutorials = SkyEraserTutorialManager.geti().getFinishedTutorials();
        Bundle params = new Bundle();
        for (String key : tutorials) {
            params.putBoolean(key, true);
        }
        intent.putExtra(EXTRA_PARAMS, params);
    }

    /**
     * Data handed over by the caller is never recorded as the last opened landscape, and the first
     * fragment is pushed right away rather than waiting for onPostResume.
     */
    private void onOpenPhotoData() {
        myPhotoData = getIntent().getParcelableExtra(EXTRA_PHOTO_DATA);
        myCanBeSaved = false;
        handlePendingResult();
    }

    public static Intent getOpenPhotoDataIntent(Activity context, PhotoData photoData, Bundle params) {
        Intent intent = new Intent(context, SkyEraserActivity.class);
        intent.setAction(ACTION_OPEN_PHOTO_DATA);
        intent.putExtra(EXTRA_PHOTO_DATA, photoData);
        intent.putExtra(EXTRA_PARAMS, params);
        return intent;
    }

    public static void openLandscapeProperties(Activity context, String landscapeUri, int requestCode) {
        Intent intent = new Intent(context, SkyEraserActivity.class);
        intent.setAction(ACTION_OPEN_PROPERTIES);
        intent.setData(Uri.parse(landscapeUri));
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Shares the parsing with onOpenLandscape; handlePendingResult tells the two apart by the
     * intent action.
     */
    private void onOpenProperties() {
        onOpenLandscape();
    }

    /**
     * A failed parse closes the activity; otherwise the result waits in myPendingResult until
     * onPostResume.
     */
    private void onOpenLandscape() {
        PhotoIO.ActivityResult result = myPhotoIO.parseViewIntent(getIntent());
        if (!result.isOk()) {
            finish();
        } else {
            myPhotoData = new PhotoData(result.getLandscapeInfo(), result.sourecePhotoUri);
            updateCanBeSaved();
            myPendingResult = result;
        }
    }


    private void onOpenNewPhoto() {
        // Treats the launching intent as if the picker had returned it with RESULT_OK, so the same
        // parsing as onActivityResult applies.
        PhotoIO.ActivityResult result = myPhotoIO.parseActivityResult(PhotoIO.PICTURE_SELECTED, RESULT_OK, getIntent());
        if (!result.isOk()) {
            finish();
        } else {
            myPhotoData = new PhotoData(result.getLandscapeInfo(), result.sourecePhotoUri);
            updateCanBeSaved();
            myPendingResult = result;
        }
    }

    /**
     * Non-null from a successful parse until the next onPostResume consumes it.
     */
    private PhotoIO.ActivityResult myPendingResult;

    /**
     * Only ever sets the flag, never clears it; a new photo leaves it unchanged.
     */
    private void updateCanBeSaved() {
        if (myPhotoData != null && !myPhotoData.isNewPhoto()) {
            myCanBeSaved = true;
        }
    }

    /**
     * Gates recording the landscape as last opened in handlePendingResult.
     */
    private boolean myCanBeSaved;

    private void initPhotoIo(Bundle savedInstanceState) {
        myPhotoIO = new PhotoIO(this);
    }

    /**
     * The top fragment gets the first chance to consume back; otherwise the default pops the back
     * stack or closes the activity.
     */
    @Override
    public void onBackPressed() {
        SkyEraserBaseFragment fragment = getTopFragment();

        if (fragment == null || !fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        SkyEraserBaseFragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home: {
                SkyEraserBaseFragment fragment = getTopFragment();
                if (fragment == null || !fragment.handleBackPressed()) {
                    // Same first chance for the top fragment as in onBackPressed. Otherwise the back
                    // stack is popped.
                    getSupportFragmentManager().popBackStack();
                }
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Scans from the end of the FragmentManager list, so the last added SkyEraserBaseFragment
     * wins; null entries fail instanceof and are skipped.
     */
    private SkyEraserBaseFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // Returns null while the back stack is empty, even if fragments are attached.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }

        SkyEraserBaseFragment fragment = null;
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof SkyEraserBaseFragment) {
                fragment = (SkyEraserBaseFragment) fragments.get(i);
                break;
            }
        }

        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Maps a fragment's source code to the next step: codes 1, 2 and 8 push another fragment, 3
     * pushes one only for a new photo and otherwise returns the result, 5 returns the result, 7
     * closes without one, 4 and 6 do nothing, and any other code throws.
     */
    @Override
    public void onAccept(int source) {
        switch (source) {
            case 1:
                FragmentTransactionHelper.toNewLandscapeConfirmationFragment(getSupportFragmentManager(), true);
                break;
            case 2:
                FragmentTransactionHelper.toPropertiesFragment(getSupportFragmentManager(), false);
                break;
            case 3:
                if (myPhotoData.isNewPhoto()) {
                    FragmentTransactionHelper.toCutHorizonFragment(getSupportFragmentManager(), false);
                } else {
                    returnResult();
                }
                break;
            case 4:
                break;
            case 5:
                returnResult();
                break;
            case 6:
                break;
            case 7:
                finish();
                break;
            case 8:
                FragmentTransactionHelper.toSkyEraserFragment(getSupportFragmentManager(), true, false);
                break;
            default:
                throw new UnsupportedOperationException("Unknown source has called onAccept method. Src code: " + source);
        }
    }

    /**
     * Ignores sourceStatus and pops one entry; if that empties the stack, onBackStackChanged
     * closes the activity.
     */
    @Override
    public void onNavigateBack(int sourceStatus) {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onFinish(int source) {
        returnResult();
    }

    @Override
    public void addParam(String paramName, boolean status) {
        myParamsHolderParams.putBoolean(paramName, status);
    }

    /**
     * The result URI is the landscape directory. EXTRA_HAS_CHANGES is present only while a top
     * fragment exists, that is, while the back stack is not empty. The tutorial bundle goes in
     * under EXTRA_PARAMS, and the params-holder flags are merged at the top level of the extras.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.setData(Uri.parse(myPhotoData.landscapeInfo.getDirUrl()));

        SkyEraserBaseFragment fragment = getTopFragment();
        if (fragment != null) {
            data.putExtra(EXTRA_HAS_CHANGES, fragment.hasChanges());
        }

        addParams(data);
        addParamsHolderParams(data);
        setResult(RESULT_OK, data);
        finish();
    }

    private void addParamsHolderParams(Intent intent) {
        intent.putExtras(myParamsHolderParams);
    }

    /**
     * Any request code is handed to PhotoIO; a result that does not parse as OK closes the
     * activity. The parsed result is deferred because onPostResume follows this call when the
     * activity returns to the front.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PhotoIO.ActivityResult result = myPhotoIO.parseActivityResult(requestCode, resultCode, data);
        if (!result.isOk()) {
            finish();
        } else {
            myPhotoData = new PhotoData(result.getLandscapeInfo(), result.sourecePhotoUri);
            updateCanBeSaved();
            myPendingResult = result;
        }
    }

    @Override
    public PhotoIO getPhotoIo() {
        return myPhotoIO;
    }

    @Override
    public PhotoData getPhotoData() {
        return myPhotoData;
    }

    /**
     * If current photo data is null, takes the given one, otherwise fills the current one from it.
     */
    @Override
    public void fillPhotoData(PhotoData photoData) {
        if (this.myPhotoData == null) {
            this.myPhotoData = photoData;
        } else {
            this.myPhotoData.fillFrom(photoData);
        }
    }

    /**
     * Parses DEBUG_LANDSCAPE_URI as if it came from the picker, then schedules the first fragment
     * on the main thread instead of committing it inside onCreate. The task returns early if the
     * activity is already finishing, and reads DEBUG_OPEN_EDITOR again when it runs.
     */
    private void debugOpenEditor() {
        Intent intent = new Intent();
        intent.setData(DEBUG_LANDSCAPE_URI);
        final PhotoIO.ActivityResult result = myPhotoIO.parseActivityResult(PhotoIO.PICTURE_SELECTED, RESULT_OK, intent);
        if (!result.isOk()) {
            finish();
        } else {
            myPhotoData = new PhotoData(result.getLandscapeInfo(), result.sourecePhotoUri);
            ThreadUtils.scheduleOnMain(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }

                    if (DEBUG_OPEN_EDITOR) {
                        FragmentTransactionHelper.toSkyEraserFragment(getSupportFragmentManager(),
                                true, true);
                    } else {
                        if (result.isNewPhoto()) {
                            throw new Error("NOT implemented");
                        }
                        FragmentTransactionHelper.toCropFragment(getSupportFragmentManager(),
                                true, true, false);
                    }
                }
            });
        }

    }

    /**
     * Pairs with the listener registered in onCreate, so popping the last entry, by back or by
     * onNavigateBack, closes the activity.
     */
    @Override
    public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    /**
     * Builds an intent that opens an existing landscape by URI; onOpenLandscape parses it.
     */
    public static Intent getOpenLandscapeIntent(Context context, String landscapeUri) {
        Intent intent = new Intent(context, SkyEraserActivity.class);
        intent.setAction(ACTION_OPEN_LANDSCAPE);
        intent.setData(Uri.parse(landscapeUri));
        return intent;
    }

    /**
     * The params bundle is optional and, when given, is read by restoreParams in the new instance.
     */
    public static void openNewPhoto(Activity context, String oldLandscapeUri, Bundle params, int requestCode) {
        Intent intent = new Intent(context, SkyEraserActivity.class);
        intent.setAction(ACTION_OPEN_NEW_PHOTO);
        intent.setData(Uri.parse(oldLandscapeUri));
        if (params != null) {
            intent.putExtra(EXTRA_PARAMS, params);
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment transactions are committed here, after the activity has resumed, rather than in
     * onActivityResult, where a commit after the saved state could be rejected.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (myPendingResult != null) {
            handlePendingResult();
        }
    }

    /**
     * A new photo always starts at cropping. Otherwise the properties action opens properties, and
     * any other action records the landscape as last opened when allowed, then shows action
     * selection if it has sky or cropping if not. With a null action and an existing photo nothing
     * is pushed. Clearing myPendingResult keeps a later resume from pushing again.
     */
    private void handlePendingResult() {
        if (myPhotoData.isNewPhoto()) {
            FragmentTransactionHelper.toCropFragment(getSupportFragmentManager(), true,
                    true, false);
        } else if (getIntent().getAction() != null) {
            boolean propertiesOpened = false;
            switch (getIntent().getAction()) {
                case ACTION_OPEN_PROPERTIES:
                    goToProperties();
                    propertiesOpened = true;
                    break;
            }
            if (!propertiesOpened) {
                if (SkyEraserUtils.isSkyEraserApplication(this) && myCanBeSaved) {
                    SkyEraserUtils.setLastOpenedLandscape(this, myPhotoData.landscapeInfo.getDirUrl());
                }

                if (myPhotoData.landscapeInfo.hasSky()) {
                    FragmentTransactionHelper.toSelectActionsFragment(getSupportFragmentManager(), true, true);
                } else {
                    FragmentTransactionHelper.toCropFragment(getSupportFragmentManager(),
                            true, true, true, true);
                }
            }
        }
        myPendingResult = null;
    }

    /**
     * Shared by the properties action in handlePendingResult; the flags are passed through to the
     * helper unchanged.
     */
    private void goToProperties() {
        FragmentTransactionHelper.toPropertiesFragment(getSupportFragmentManager(),
                true, true);

    }
}
