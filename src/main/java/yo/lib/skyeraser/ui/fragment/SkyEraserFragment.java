/*
 * Runs the sky-erasing screen. It connects a DrawingView to a ColorKiller and its callback, and
 * swaps the bottom bar between three scenes: eraser, yellow-marker selection and yellow-marker
 * results. onPhotoDataLoaded loads the photo, mask and horizon into the drawing view and opens the
 * yellow-marker scene. Each scene inflates its own button layout and installs a
 * DrawingModeController that turns clicks into brush types, color-kill steps or scene changes,
 * while myColorKillUICallback reports selection and color-kill progress back and advances the
 * red/blue marker tutorials. Options-menu items first store the edited mask into the shared photo
 * data, then navigate or save.
 */
package yo.lib.skyeraser.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.locale.RsLocale;

import yo.lib.R;
import yo.lib.skyeraser.activity.PreviewActivity;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.skyeraser.core.ColorsView;
import yo.lib.skyeraser.core.DrawingView;
import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.cv.ColorKiller;
import yo.lib.skyeraser.model.PhotoManager;
import yo.lib.skyeraser.model.SkyEraserTutorialManager;
import yo.lib.skyeraser.ui.callback.ColorKillerCallback;
import yo.lib.skyeraser.ui.helper.FragmentTransactionHelper;
import yo.lib.skyeraser.ui.view.BottomBarButton;
import yo.lib.skyeraser.ui.view.ThresholdSeekBar;
import yo.lib.skyeraser.utils.ActionModeWrapper;
import yo.lib.skyeraser.utils.ImmersiveModeHelper;
import yo.lib.skyeraser.utils.Logger;
import yo.lib.skyeraser.utils.SkyEraserUtils;

/**
 * The fragment is itself the listener for the action button, system UI visibility changes, HSV
 * number pickers, drawing edits and the magic threshold seek bar.
 */
public class SkyEraserFragment extends SkyEraserBaseFragment implements View.OnClickListener,
        View.OnSystemUiVisibilityChangeListener, NumberPicker.OnValueChangeListener, DrawingView.OnEditEventListener,
        ThresholdSeekBar.OnThresholdChangeListener {

    /**
     * One key serves both the bitmap kept by PhotoManager and the PreviewActivity intent, so the
     * preview screen finds the photo stored just before it starts.
     */
    public static final String PREVIEW_TAG = "preview";
    /**
     * Keys for SkyEraserTutorialManager; onPathDrawn checks both to decide which tutorial step
     * comes next.
     */
    private static final String RED_MARKER_TUTORIAL = "red tutorial";
    private static final String BLUE_MARKER_TUTORIAL = "blue tutorial";
    private static final String TAG_COLOR_KILL_PIXEL_MODE = "ColorKillPixelMode";
    private static final String TAG = SkyEraserFragment.class.getCanonicalName();
    private final static String LOG_TAG = "SkyEraserFragment";

    private static final int MODE_DRAWING = 1;
    public static final int MODE_YELLOW_MARKER = 2;
    /**
     * Scene ids are compared with myCurentSceneId; showScene builds a layout only for the first
     * three, and any other id is just recorded.
     */
    private static final int SCENE_ERASER = 1;

    private static final int SCENE_YELLOW_MARKER = 2;
    private static final int SCENE_YELLOW_MARKER_RESULTS = 3;
    @Deprecated
    private static final int SCENE_MAGIC_ERASE_MODE = 4;


    private int myMode;
    private DrawingView myDrawingView;
    private View myRootView;
    private Button myActionButton;
    private ActionModeWrapper myActionMode;
    private ColorKiller myColorKiller;
    /**
     * Built in onViewCreated from the killer and the drawing view; setCallbacks hands it to the
     * drawing view again whenever color-kill mode restarts.
     */
    private ColorKillerCallback myColoKillerCallback;
    private ViewGroup myToastSection;
    private ViewGroup myAdditionalBottomBar;
    private DrawingModeController myDrawingModeController;
    private ViewGroup myBottomBarView;
    private BottomBarViewHolder myBottomBarViewHolder;
    private SkyEraserTutorialManager myTutorialManager;
    /**
     * Starts with an empty body; every scene assigns its DrawingModeController here before calling
     * setupBottomButton, which reads the field at call time.
     */
    private View.OnClickListener myOnDrawButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Shared by the undo and preview buttons in every scene, so these two buttons work the same
     * whichever controller is active.
     */
    private View.OnClickListener myOnControlButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.undoButton) {
                myDrawingView.undo();
            } else if (id == R.id.previewButton) {
                try {
                    toPreviewActivity();
                } catch (NavigationException | IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Preview is not available", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Together with oldBitmapGenId, remembers the last preview bitmap; the weak reference means a
     * collected bitmap counts as changed.
     */
    private WeakReference<Bitmap> myPreviewBitmap = new WeakReference<>(null);
    private int oldBitmapGenId;
    /**
     * Installed on the drawing view by setCallbacks and removed by exitColorKillMode, so these
     * events arrive only while color-kill mode is set up.
     */
    private DrawingView.Callback myColorKillUICallback = new DrawingView.Callback() {
        @Override
        public void onSelectAreaModeEnabled() {
            Logger.v(LOG_TAG, "onSelectAreaModeEnabled");
            // Entering area selection moves the bottom bar to the results scene and shows the
            // step-2 hint.
            showRedMarkerToast();
            showScene(SCENE_YELLOW_MARKER_RESULTS);
        }

        @Override
        public void onSelectAreaModeDisabled() {
            Logger.v(LOG_TAG, "onSelectAreaModeDisabled");
            showScene(SCENE_YELLOW_MARKER);
        }

        @Override
        public void onColorKillStarted() {
            Logger.v(LOG_TAG, "onColorKillStarted");
            showProgressView();
        }

        @Override
        public void onColorKillFinished() {
            Logger.v(LOG_TAG, "onColorKillFinished");
            hideProgressView();
        }

        @Override
        public void onPathDrawn() {
            // With both tutorials running, any drawn path ends both and shows the final step. With
            // only the red one running, a red path longer than 10 mm starts the blue step. For
            // example, at an xdpi of 254, 10 mm is 100 px after the int cast, so a red path of 101
            // px or more triggers it.
            if (myTutorialManager.isTutorialRunning(RED_MARKER_TUTORIAL)) {
                if (myTutorialManager.isTutorialRunning(BLUE_MARKER_TUTORIAL)) {
                    showRedTutorialFinalStep();
                    myTutorialManager.setTutorialFinished(RED_MARKER_TUTORIAL);
                    myTutorialManager.setTutorialFinished(BLUE_MARKER_TUTORIAL);
                } else {
                    if (myDrawingView.calculateRedPathLength() > (int) TypedValue.applyDimension(TypedValue
                            .COMPLEX_UNIT_MM, 10, SkyEraserFragment.this.getContext().getResources()
                            .getDisplayMetrics())) {
                        showBlueMarkerInstructions();
                    }
                }
            }
        }

        @Override
        public void onNoSelectedAreaEdit() {
            // Editing before any yellow area has been selected only shows this hint.
            Toast.makeText(SkyEraserFragment.this.getActivity(), RsLocale.get("Сначала выделите это место желтым маркером, а затем вырежете красным."), Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * The menu is chosen before showScene runs, so it sees the previous scene id. On first load
     * that id is -1, and the menu depends only on whether the photo is new. The base class is told
     * last, after the drawing view holds the photo, mask and horizon.
     */
    @Override
    public void onPhotoDataLoaded(PhotoData photoData) {
        setupOptionsMenu(photoData);
        myDrawingView.setPhoto(photoData.photo);
        myDrawingView.setDefaultMask(photoData.mask);
        myDrawingView.setHorizonLevel(photoData.landscapeInfo.getHorizonLevel());
        showScene(SCENE_YELLOW_MARKER);
        super.onPhotoDataLoaded(photoData);
    }

    private void setupOptionsMenu(PhotoData photoData) {
        // For example, reloading while the results scene is shown keeps the yellow-marker menu
        // even for a new photo; otherwise a new photo gets the forward menu and an existing one
        // the main menu.
        if (myCurentSceneId == SCENE_YELLOW_MARKER || myCurentSceneId == SCENE_YELLOW_MARKER_RESULTS) {
            myOptionsMenuRes = R.menu.sky_eraser_yellow_marker_menu;
        } else if (photoData.isNewPhoto()) {
            myOptionsMenuRes = R.menu.sky_eraser_forward;
        } else {
            myOptionsMenuRes = R.menu.sky_eraser_main_menu;
        }
        // Invalidating makes the activity call onCreateOptionsMenu again, which inflates the
        // resource chosen here.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In demo mode no analytics screen hit is sent.
        if (!ourIsDemo) {
            RsSystemContext systemContext = RsSystemContext.geti();
            Tracker tracker = systemContext.analyticsTracker;
            tracker.setScreenName("SkyEraser");
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
        myTutorialManager = SkyEraserTutorialManager.geti();
        myRootView = view;
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        DrawingView drawingView = (DrawingView) view.findViewById(R.id.drawing);
        // The killer is created with the drawing view's mask color, so the pixels it removes are
        // painted in the same color as the mask.
        myColorKiller = new ColorKiller(drawingView.getMaskColor());
        myColoKillerCallback = new ColorKillerCallback(myColorKiller, drawingView);
        myActionButton = (Button) view.findViewById(R.id.action_button);
        myActionButton.setOnClickListener(this);
        drawingView.setContext(getActivity());
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Passes the default display's height and width to the drawing view through the deprecated
        // Display getters.
        drawingView.setScreenHeight(display.getHeight());
        drawingView.setScreenWidth(display.getWidth());
        drawingView.setColorsView((ColorsView) view.findViewById(R.id.colorsView));
        drawingView.setBrushType(DrawingView.BrushType.PEN);
        myDrawingView = drawingView;
        myBottomBarView = (ViewGroup) view.findViewById(R.id.sky_eraser_bottom_bar);
        // setCallbacks reads myDrawingView, so it has to come after the field is assigned above.
        setCallbacks();
        myAdditionalBottomBar = (ViewGroup) view.findViewById(R.id.additional_bottom_bar_section);
        // A measure with zero specs (UNSPECIFIED) gives the bar's wanted height before any layout
        // pass, and that height is handed to the drawing view.
        myBottomBarView.measure(0, 0);
        myDrawingView.setBottomBarHeight(myBottomBarView.getMeasuredHeight());
        ThresholdSeekBar thresholdSeekBar = (ThresholdSeekBar) view.findViewById(R.id.magic_threshold_seek_bar);
        // The seek bar starts at the killer's current composite threshold, so the first
        // onThresholdChanged reflects a real user change.
        thresholdSeekBar.setValue(myColorKiller.getCompositeThreshold());
        thresholdSeekBar.setThresholdChangeListener(this);
        // Immersive mode is switched on with the navigation-bar flag taken from hideNavigationBar.
        ImmersiveModeHelper.setImmersiveMode(getActivity(), (ViewGroup) getActivity().getWindow().getDecorView(), true,
                hideNavigationBar());
        myActionButton.setVisibility(View.GONE);
    }

    private boolean hideNavigationBar() {
        return false;
    }


    private void startRedMarkerTutorial() {
    }

    /**
     * Enables only the pen and undo buttons so the red marker is the only drawing tool, then marks
     * the red tutorial as running.
     */
    private void showRedMarkerToastAndDisableButtons() {
        showToast(myToastSection, RsLocale.get("Use Red marker to erase the sky.") + "\n"
                + RsLocale.get("Drag over the sky to erase it."));
        setBottomButtonsEnabled(false);
        setBottomButtonEnabled(R.id.penButton, true);
        setBottomButtonEnabled(R.id.undoButton, true);
        myTutorialManager.startTutorial(RED_MARKER_TUTORIAL);
    }

    /**
     * Only pen, eraser and undo stay enabled, and the eraser is selected with the ERASER brush, so
     * the next path is blue. With both tutorials now running, the next onPathDrawn moves to the
     * final step.
     */
    private void showBlueMarkerInstructions() {
        showToast(myToastSection, RsLocale.get("Use Blue marker to recover."));
        setBottomButtonsEnabled(false);
        setBottomButtonEnabled(R.id.penButton, true);
        setBottomButtonEnabled(R.id.eraserButton, true);
        setBottomButtonEnabled(R.id.undoButton, true);
        myBottomBarViewHolder.unSelectAll();
        myBottomBarViewHolder.setSelected(R.id.eraserButton);
        myDrawingView.setBrushType(DrawingView.BrushType.ERASER);
        myTutorialManager.startTutorial(BLUE_MARKER_TUTORIAL);
    }

    /**
     * Leaves pen, eraser and undo enabled with the pen selected, ends the red tutorial, then after
     * 4 seconds hides the hint and enables every bottom-bar button.
     */
    private void showRedTutorialFinalStep() {
        showToast(myToastSection, RsLocale.get("Erase the sky") + "...");
        setBottomButtonsEnabled(false);
        setBottomButtonEnabled(R.id.penButton, true);
        setBottomButtonEnabled(R.id.eraserButton, true);
        setBottomButtonEnabled(R.id.undoButton, true);
        myBottomBarViewHolder.unSelectAll();
        myBottomBarViewHolder.setSelected(R.id.penButton);
        myDrawingView.setBrushType(DrawingView.BrushType.PEN);
        myTutorialManager.setTutorialFinished(RED_MARKER_TUTORIAL);
        myActionButton.setVisibility(View.GONE);
        // Delayed by 4000 ms on the UI handler so the final hint stays readable before the bar is
        // unlocked.
        getMyUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onRedTutorialFinished();
            }
        }, TimeUnit.SECONDS.toMillis(4));
    }

    private void onRedTutorialFinished() {
        hideToast();
        setBottomButtonsEnabled(true);
    }

    /**
     * Only logs; immersive mode is reapplied through onWindowFocusChanged instead.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        Logger.v(LOG_TAG, "onSystemUiVisibilityChange");
    }

    @Override
    public void onStop() {
        // Immersive mode is turned off while the fragment is stopped; it is turned on again when
        // the window regains focus.
        ImmersiveModeHelper.setImmersiveMode(getActivity(), (ViewGroup) getActivity().getWindow().getDecorView(), false,
                false);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus reapplies immersive mode; losing focus leaves the flags as they are.
        if (hasFocus) {
            ImmersiveModeHelper.setImmersiveMode(getActivity(), (ViewGroup) getActivity().getWindow().getDecorView(),
                    hasFocus, hideNavigationBar());
        }
    }

    /**
     * Declared in the throws clause of toPreviewActivity and caught with IOException by the
     * preview button handler.
     */
    private class NavigationException extends Exception {
        public NavigationException(String message) {
            super(message);
        }
    }

    /**
     * The new threshold goes straight into the killer, and the color kill is restarted so the
     * current selection is recomputed with it.
     */
    @Override
    public void onThresholdChanged(int value) {
        Logger.v(LOG_TAG, "onThresholdChanged: value=%d", value);
        myColorKiller.setCompositeThreshold(value);
        myDrawingView.restartColorKill();
    }

    /**
     * -1 means no scene is shown; onDestroyView resets it so a recreated view gets its bottom bar
     * inflated again.
     */
    private int myCurentSceneId = -1;


    /**
     * Inflates the bottom bar for the given scene and records it as current. A repeated id is
     * ignored unless setNewAlways is true.
     */
    private void showScene(int mode, boolean setNewAlways) {
        Logger.v(LOG_TAG, "showScene: force=%b, sceneId=%d, currentSceneId=%d", setNewAlways, mode, myCurentSceneId);
        if (!setNewAlways && myCurentSceneId == mode) {
            return;
        }
        // Without an activity or a view this returns before recording the id, so a later call with
        // the same id is not skipped.
        if (getActivity() == null || (ViewGroup) getView() == null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        switch (mode) {

            case SCENE_ERASER:
                showEraserScene(layoutInflater);
                break;
            case SCENE_YELLOW_MARKER:
                showYellowMarkerScene(layoutInflater);
                break;
            case SCENE_YELLOW_MARKER_RESULTS:
                showYellowMarkerResultsScene(layoutInflater);
                break;
            default:
                break;
        }
        // Recorded even for ids the switch ignores, so a second call with that id returns early.
        myCurentSceneId = mode;
    }

    private void showScene(int mode) {
        showScene(mode, false);
    }

    /**
     * Replaces every child of the bar and builds a new view holder, so the previous holder's
     * selection list is dropped with the old views.
     */
    private void changeSceneLayout(int layoutResId, LayoutInflater layoutInflater) {
        myBottomBarView.removeAllViews();
        layoutInflater.inflate(layoutResId, myBottomBarView, true);
        myBottomBarViewHolder = new BottomBarViewHolder(myBottomBarView);
    }

    /**
     * Only direct children that are BottomBarButton instances change; other children and nested
     * views keep their state.
     */
    private void setBottomButtonsEnabled(boolean status) {
        for (int i = 0; i < myBottomBarView.getChildCount(); i++) {
            View view = myBottomBarView.getChildAt(i);
            if (view instanceof BottomBarButton) {
                view.setEnabled(status);
            }
        }
    }

    /**
     * Ids missing from the current layout are ignored, so the same call works in every scene.
     */
    private void setBottomButtonEnabled(int id, boolean status) {
        BottomBarButton button = (BottomBarButton) myBottomBarView.findViewById(id);
        if (button != null) {
            button.setEnabled(status);
        }
    }

    /**
     * Undo and preview pass a null caption; the drawable is loaded through AppCompatResources, and
     * the listener is the one passed in at call time.
     */
    private void setupBottomButton(int viewId, String caption, int drawableId, View.OnClickListener listener) {
        BottomBarButton bottomBarButton = (BottomBarButton) myBottomBarView.findViewById(viewId);
        bottomBarButton.setCaption(caption);
        bottomBarButton.setButtonDrawable(android.support.v7.content.res.AppCompatResources.getDrawable(getActivity(), drawableId));
        bottomBarButton.setOnClickListener(listener);
    }

    /**
     * Hides the additional bar, inflates the eraser layout and routes drawing buttons to
     * DefaultDrawingModeController. The smart-eraser button is shown only when D.debug is true.
     */
    private void showEraserScene(LayoutInflater layoutInflater) {
        hideAdditionalBottomBar();
        changeSceneLayout(R.layout.eraser_main_bottom_bar_items, layoutInflater);
        myDrawingModeController = new DefaultDrawingModeController();
        myOnDrawButtonsClickListener = myDrawingModeController;
        setupBottomButton(R.id.undoButton, null, R.drawable.undo, myOnControlButtonsClickListener);
        setupBottomButton(R.id.penButton, RsLocale.get("Erase"), R.drawable.ic_red_pencil_with_outline,
                myOnDrawButtonsClickListener);
        setupBottomButton(R.id.eraserButton, RsLocale.get("Recover"), R.drawable.ic_blue_pencil_with_outline,
                myOnDrawButtonsClickListener);
        setupBottomButton(R.id.smartEraserButton, "Trim", R.drawable.ic_red_eraser_with_outline,
                myOnDrawButtonsClickListener);
        myBottomBarView.findViewById(R.id.smartEraserButton).setVisibility(D.debug ? View.VISIBLE : View.GONE);
        setupBottomButton(R.id.yellowPenButton,
                RsLocale.get(RsLocale.get("Выделение")),
                R.drawable.ic_yellow_pencil_with_outline, myOnDrawButtonsClickListener);
        setupBottomButton(R.id.previewButton, null, R.drawable.ic_preview, myOnControlButtonsClickListener);

        // Only the pen starts selected; the action button stays hidden in this scene.
        myBottomBarViewHolder.setSelected(R.id.penButton);
        setActionBarTitle();
        myActionButton.setVisibility(View.GONE);
    }

    /**
     * Base click handler for drawing buttons. When the subclass accepts the click, every selected
     * button is cleared and the clicked one becomes the only selection.
     */
    private abstract class DrawingModeController implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (changeButtonsById(v.getId())) {
                myBottomBarViewHolder.unSelectAll();
                myBottomBarViewHolder.setSelected(v.getId());
            }
        }

        // Returns true when the clicked button should become the only selected one
        protected abstract boolean changeButtonsById(int id);
    }

    /**
     * The pen, eraser and smart eraser pick a brush, and the yellow pen switches scene. The
     * magic-wand toggle returns false so the current selection is not cleared.
     */
    private class DefaultDrawingModeController extends DrawingModeController {
        @Override
        protected boolean changeButtonsById(int id) {
            if (id == R.id.penButton) {
                myDrawingView.setBrushType(DrawingView.BrushType.PEN);
            } else if (id == R.id.eraserButton) {
                myDrawingView.setBrushType(DrawingView.BrushType.ERASER);
            } else if (id == R.id.smartEraserButton) {
                myDrawingView.setBrushType(DrawingView.BrushType.SMART_ERASER);
            } else if (id == R.id.yellowPenButton) {
                showScene(SCENE_YELLOW_MARKER);
            } else if (id == R.id.magicWandMode) {
                onSwitchColorKillMode();
                return false;
            }
            return true;
        }
    }

    /**
     * Used by both yellow-marker scenes. The red pen starts area erasing, the blue pen starts area
     * recovery, and the close control leaves color-kill mode for the eraser scene.
     */
    private class YellowMarkerModeController extends DrawingModeController {
        @Override
        protected boolean changeButtonsById(int id) {
            if (id == R.id.penButton) {
                onStartColorKillArea();
                showRedMarkerToast();
            } else if (id == (R.id.eraserButton)) {
                myDrawingView.startColorKillAreaEraser();
            } else if (id == (R.id.yellowPenButton)) {
                // The forced showScene reloads the yellow scene and restarts pixel selection, but
                // only when the yellow pen is not already selected. While it is selected, the
                // click changes nothing.
                if (!myBottomBarViewHolder.yellowPen.isSelected()) {
                    showScene(SCENE_YELLOW_MARKER, true);
                }
            } else if (id == R.id.magicWandMode) {
                onSwitchColorKillMode();
                return false;
            } else if (id == R.id.closeSeekBar) {
                exitMode();
            }
            return true;
        }

        /**
         * Color-kill mode is torn down before the eraser scene is shown, so any selected pixel is
         * committed first.
         */
        private void exitMode() {
            exitColorKillMode();
            showScene(SCENE_ERASER);
        }

    }

    /**
     * Looks up the bar's buttons once per inflated layout. Any of them may be null when a layout
     * lacks that id, and the select helpers skip nulls. mySelectedViews records what unSelectAll
     * has to clear.
     */
    private class BottomBarViewHolder {
        private final View pen;
        private final View eraser;
        private final View undo;
        private final View preview;
        private final View wandThreshold;
        private final View smartEraser;
        private final View yellowPen;
        private final View magicWandMode;
        private List<View> mySelectedViews;

        BottomBarViewHolder(View rootView) {
            pen = rootView.findViewById(R.id.penButton);
            eraser = rootView.findViewById(R.id.eraserButton);
            undo = rootView.findViewById(R.id.undoButton);
            preview = rootView.findViewById(R.id.previewButton);
            wandThreshold = rootView.findViewById(R.id.magic_threshold_seek_bar);
            smartEraser = rootView.findViewById(R.id.smartEraserButton);
            yellowPen = rootView.findViewById(R.id.yellowPenButton);
            magicWandMode = rootView.findViewById(R.id.magicWandMode);
            mySelectedViews = new ArrayList<>();
        }

        public void unSelectAll() {
            for (View view : mySelectedViews) {
                view.setSelected(false);
            }
            mySelectedViews.clear();
        }

        /**
         * Adds a selection without clearing others; undo and preview are never part of the
         * selection.
         */
        public void setSelected(int id) {
            selectInternal(pen, id);
            selectInternal(eraser, id);
            selectInternal(smartEraser, id);
            selectInternal(yellowPen, id);
            selectInternal(magicWandMode, id);
        }

        /**
         * Clears only the matching view and removes one entry for it from the tracked list.
         */
        public void setUnSelected(int id) {
            unSelectInternal(pen, id);
            unSelectInternal(eraser, id);
            unSelectInternal(smartEraser, id);
            unSelectInternal(yellowPen, id);
            unSelectInternal(magicWandMode, id);
        }

        private void selectInternal(View view, int id) {
            if (view != null) {
                if (view.getId() == id) {
                    view.setSelected(true);
                    mySelectedViews.add(view);
                }
            }
        }

        private void unSelectInternal(View view, int id) {
            if (view != null && view.getId() == id) {
                view.setSelected(false);
                mySelectedViews.remove(view);
            }
        }
    }


    /**
     * Inflates the yellow-marker layout with the yellow pen selected, then restarts color kill.
     * For a new photo with no yellow area yet, only the yellow pen and undo stay enabled.
     */
    private void showYellowMarkerScene(LayoutInflater layoutInflater) {
        changeSceneLayout(R.layout.eraser_bottom_bar_yellow_marker_items, layoutInflater);
        myDrawingModeController = new YellowMarkerModeController();
        myOnDrawButtonsClickListener = myDrawingModeController;
        setupBottomButton(R.id.undoButton, null, R.drawable.undo, myOnControlButtonsClickListener);
        setupBottomButton(R.id.penButton, RsLocale.get("Erase"), R.drawable.ic_red_pencil_with_outline,
                myOnDrawButtonsClickListener);
        setupBottomButton(R.id.eraserButton, RsLocale.get("Recover"), R.drawable.ic_blue_pencil_with_outline,
                myOnDrawButtonsClickListener);
        setupBottomButton(R.id.yellowPenButton,
                RsLocale.get(RsLocale.get("Выделение")),
                R.drawable.ic_yellow_pencil_with_outline, myOnDrawButtonsClickListener);
        setupBottomButton(R.id.previewButton, null, R.drawable.ic_preview, myOnControlButtonsClickListener);
        myBottomBarViewHolder.setSelected(R.id.yellowPenButton);
        // Order matters here. Exiting clears the UI callback and commits any selected pixel;
        // starting then calls onPreColorKill, which installs both callbacks again before pixel
        // selection begins.
        exitColorKillMode();
        startColorKillerMode();
        setActionBarTitle();
        if (getPhotoData().isNewPhoto() && !myDrawingView.hasYellowArea()) {
            setBottomButtonsEnabled(false);
            setBottomButtonEnabled(R.id.yellowPenButton, true);
            setBottomButtonEnabled(R.id.undoButton, true);
        }
    }

    /**
     * Same as startColorKillerMode but resumes the earlier pixel selection instead of starting a
     * new one.
     */
    private void resumeColorKill() {
        onPreColorKill();
        myDrawingView.resumeColorKillPixel();
    }

    /**
     * Installs the callbacks again, since exitColorKillMode removes the UI callback, and shows the
     * step-1 hint.
     */
    private void onPreColorKill() {
        setCallbacks();
        showToast(myToastSection,
                RsLocale.format("Step {0}.", "1")
                        + " "
                        + RsLocale.get("Tap the sky to select a portion of it"));
    }

    private void startColorKillerMode() {
        onPreColorKill();
        myDrawingView.startColorKillPixel();
    }

    /**
     * Same buttons as the yellow scene but a different layout and drawables for the red and blue
     * pens. All bottom-bar buttons are enabled, and the yellow pen is marked selected.
     */
    private void showYellowMarkerResultsScene(LayoutInflater layoutInflater) {
        changeSceneLayout(R.layout.eraser_bottom_bar_yellow_marker_results_items, layoutInflater);
        myDrawingModeController = new YellowMarkerModeController();
        myOnDrawButtonsClickListener = myDrawingModeController;
        setupBottomButton(R.id.undoButton, null, R.drawable.undo, myOnControlButtonsClickListener);
        setupBottomButton(R.id.penButton, RsLocale.get("Erase"), R.drawable.red_pencil_with_outline,
                myOnDrawButtonsClickListener);
        setupBottomButton(R.id.eraserButton, RsLocale.get("Recover"), R.drawable.blue_pencil_with_outline,
                myOnDrawButtonsClickListener);
        setupBottomButton(R.id.yellowPenButton,
                RsLocale.get(RsLocale.get("Выделение")),
                R.drawable.ic_yellow_pencil_with_outline, myOnDrawButtonsClickListener);
        setupBottomButton(R.id.previewButton, null, R.drawable.ic_preview, myOnControlButtonsClickListener);
        setActionBarTitle();
        setBottomButtonsEnabled(true);
        myBottomBarViewHolder.setSelected(R.id.yellowPenButton);
    }

    /**
     * Replaces the action button's listener, so a later click no longer reaches this fragment's
     * onClick.
     */
    private void showActionButton(String text, View.OnClickListener listener) {
        myActionButton.setText(text);
        myActionButton.setVisibility(View.VISIBLE);
        myActionButton.setOnClickListener(listener);
    }

    /**
     * Returns true when the back press is consumed. While progress is shown it is always
     * swallowed; with unsaved changes a warning appears. Otherwise the activity may be finished
     * with code 3, and false lets the caller go on.
     */
    @Override
    public boolean handleBackPressed() {
        boolean backHandled = true;
        if (!isProgressViewVisible()) {
            if (myDrawingView.hasChanges()) {
                showBackWarning();
            } else {
                if (shouldFinishOnExit()) {
                    getOnActionListener().onFinish(3);
                }
                backHandled = false;
            }
        }
        return backHandled;
    }

    /**
     * -1 means no menu; setupOptionsMenu sets a resource before the menu is invalidated.
     */
    private int myOptionsMenuRes = -1;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (myOptionsMenuRes > 0) {
            inflater.inflate(myOptionsMenuRes, menu);
            applyRSStrings(menu);
            showDebugMenues(menu);
        }
    }

    /**
     * Menu titles are used as keys for RsLocale and replaced by the localized text.
     */
    private void applyRSStrings(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setTitle(RsLocale.get(item.getTitle().toString()));
        }
    }

    /**
     * The open item is made visible only when isSkyEraserApplication is true for the current
     * activity.
     */
    private void showDebugMenues(Menu menu) {
        if (SkyEraserUtils.isSkyEraserApplication(getActivity())) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem.getItemId() == R.id.open) {
                    menuItem.setVisible(true);
                }
            }
        }
    }

    /**
     * After saving, an existing photo is accepted with code 3 at once; a new photo is not accepted
     * here.
     */
    @Override
    protected void onLandscapeSaved() {
        super.onLandscapeSaved();
        if (!getPhotoData().isNewPhoto()) {
            getOnAcceptListener().onAccept(3);
        }
    }

    /**
     * Color-kill mode is exited first, so a pending pixel selection is committed before storeMask
     * reads the drawing view's mask.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        exitColorKillMode();
        if (item.getItemId() == R.id.forward) {
            storeMask();
            getOnAcceptListener().onAccept(3);
        } else if (item.getItemId() == R.id.accept) {
            exitColorKillMode();
            storeMask();
            saveLandscapeWithPermission(true);
        } else if (item.getItemId() == R.id.crop) {
            storeMask();
            FragmentTransactionHelper.toCropFragment(getFragmentManager(), false, true, true, false);
        } else if (item.getItemId() == R.id.horizon) {
            storeMask();
            FragmentTransactionHelper.toCutHorizonFragment(getFragmentManager(), true);
        } else if (item.getItemId() == R.id.properties) {
            storeMask();
            FragmentTransactionHelper.toPropertiesFragment(getFragmentManager(), true);
        } else if (item.getItemId() == R.id.open) {
            Activity activity = getActivity();
            // With a null name and no flags only the top back-stack state is popped. The intent
            // then uses SINGLE_TOP, so a SkyEraserActivity already on top receives it through
            // onNewIntent.
            getActivity().getSupportFragmentManager().popBackStackImmediate(null, 0);

            Intent newIntent = new Intent(activity, SkyEraserActivity.class);
            newIntent.setAction("action_open_any");
            newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(newIntent);
        } else {
            // Items not handled here go to the base class, and its result is returned unchanged.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The old mask is recycled before it is replaced. The drawing view's release mask is then set
     * to null, so the new bitmap is referenced from the photo data rather than the view.
     */
    private void storeMask() {
        if (getSkyEraserDataHolder().getPhotoData().mask != null) {
            getSkyEraserDataHolder().getPhotoData().mask.recycle();
            getSkyEraserDataHolder().getPhotoData().mask = null;
        }
        getSkyEraserDataHolder().getPhotoData().mask = myDrawingView.getReleaseMask();
        getSkyEraserDataHolder().getPhotoData().photo = myDrawingView.getPhoto();
        myDrawingView.setReleaseMask(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onCreateOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    /**
     * Both callbacks are set together; the data callback drives the ColorKiller, and the UI
     * callback drives scenes and tutorials.
     */
    private void setCallbacks() {
        myDrawingView.setColorKillerCallback(myColoKillerCallback);
        myDrawingView.setColorKillerUiCallback(myColorKillUICallback);
    }

    /**
     * Detaches the system UI listener, recycles the drawing view's bitmaps and resets the scene
     * id, so a new view starts from no scene.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        myDrawingView.recycle();
        myDrawingView = null;
        myColorKiller = null;
        myCurentSceneId = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sky_eraser_fragment, container, false);
        // initBase runs on the new view before the toast section is looked up from it.
        initBase(view);
        myToastSection = (ViewGroup) view.findViewById(R.id.toast_section);
        return view;
    }

    @Override
    protected String getTitle() {
        // Only pixel selection gets the Select title; area erasing and every other state share the
        // same erase title.
        return myDrawingView.getState() == DrawingView.State.COLOR_KILL_AREA ? RsLocale.get("Erase the sky")
                : myDrawingView.getState() == DrawingView.State.COLOR_KILL_PIXEL ? RsLocale.get("Select")
                : RsLocale.get("Erase the sky");
    }

    @Override
    public void onDrawingEdit() {
        // Detaches itself on the first edit, so only one edit event is handled after the
        // additional bar was shown or hidden.
        myDrawingView.setOnEditEventListener(null);
    }

    /**
     * Runs only while the additional bar is visible: it plays the hide animation and sets the bar
     * to GONE when the animation ends. The bottom-bar button whose id is stored in the bar's tag
     * is deselected.
     */
    private void hideAdditionalBottomBar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (myAdditionalBottomBar.getVisibility() == View.VISIBLE) {
                Animation hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.up_bottom_animation);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        myAdditionalBottomBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        myAdditionalBottomBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                myAdditionalBottomBar.startAnimation(hideAnimation);
                Object tag = myAdditionalBottomBar.getTag(R.id.bottom_bar_item_id);
                if (tag instanceof Integer) {
                    int id = (int) tag;
                    View view = myBottomBarView.findViewById(id);
                    if (view != null) {
                        view.setSelected(false);
                    }
                }
                myDrawingView.setOnEditEventListener(this);
            }
        }
    }


    /**
     * Plays the show animation only if the bar is not already visible, and listens for the next
     * drawing edit.
     */
    private void showAdditionalBottomBar() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (myAdditionalBottomBar.getVisibility() != View.VISIBLE) {
                Animation showAnimation = AnimationUtils.loadAnimation(activity, R.anim.radar_botton_up_animation);
                showAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        myAdditionalBottomBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        myAdditionalBottomBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                myAdditionalBottomBar.startAnimation(showAnimation);
                myDrawingView.setOnEditEventListener(this);
            }
        }
    }

    /**
     * The horizon level comes from the shared photo data, and the drawing view's release photo is
     * kept under PREVIEW_TAG before the preview activity starts, so that activity can read it.
     */
    private void toPreviewActivity() throws NavigationException, IOException {
        int horizonLevel = getSkyEraserDataHolder().getPhotoData().landscapeInfo.getHorizonLevel();
        Intent intent = PreviewActivity.newIntent(getActivity(), horizonLevel, PREVIEW_TAG);
        PhotoManager.keepBitmap(getActivity(), myDrawingView.getReleasePhoto(), PREVIEW_TAG);
        startActivity(intent);
    }

    /**
     * getGenerationId needs API 12. The check returns true and records the bitmap when the stored
     * one is gone or different, or its pixels changed since the last check. It returns false only
     * for the same unchanged bitmap.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private boolean previewBitmapChanged() {
        Bitmap bitmap = myPreviewBitmap.get();
        Bitmap previewBitmap = myDrawingView.getReleasePhoto();
        if (bitmap == null || bitmap != previewBitmap
                || oldBitmapGenId != previewBitmap.getGenerationId()) {
            this.oldBitmapGenId = previewBitmap.getGenerationId();
            this.myPreviewBitmap = new WeakReference<>(previewBitmap);
        } else {
            return false;
        }
        return true;
    }

    private void onSwitchColorKillMode() {
        // Toggles between 1 and 2; any other current value becomes 1. For example, 2 becomes 1 and
        // 0 becomes 1.
        int mode = myDrawingView.getColorKillerMode() == 1 ? 2 : 1;
        myDrawingView.setColorKillerMode(mode);
        updateColorKillModeButton();
    }

    private void updateColorKillModeButton() {
        // Mode 1 is shown as a selected magic-wand button; any other mode leaves it unselected.
        if (myDrawingView.getColorKillerMode() == 1) {
            myBottomBarViewHolder.setSelected(R.id.magicWandMode);
        } else {
            myBottomBarViewHolder.setUnSelected(R.id.magicWandMode);
        }
    }

    private void onStartColorKillArea() {
        // The title is refreshed after the state change because getTitle depends on the drawing
        // view's state.
        myDrawingView.startColorKillArea();
        setActionBarTitle();
    }

    private boolean isInPixelKillerMode() {
        return myDrawingView.getState() == DrawingView.State.COLOR_KILL_PIXEL;
    }

    private void showThresholdValues() {
        Toast.makeText(getActivity(), String.format("H: %2f S: %2f V: %2f", myColorKiller.getHue(),
                myColorKiller.getSaturation(), myColorKiller.getValue()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        int id = picker.getId();
        // The saturation picker's integer is scaled to a fraction, so 45 becomes 0.45; hue and
        // value are passed as they are.
        if (id == R.id.hue) {
            myColorKiller.setHue(newVal);
        } else if (id == R.id.saturation) {
            myColorKiller.setSaturation((float) newVal / 100f);
        } else if (id == R.id.value) {
            myColorKiller.setValue(newVal);
        }
    }

    private void exitColorKillMode() {
        // The UI callback stays null until setCallbacks runs again through onPreColorKill. A
        // selected pixel is committed before the mode is disabled, so the selection is kept in the
        // mask.
        myDrawingView.setColorKillerUiCallback(null);
        if (myDrawingView.isPixelSelected()) {
            myDrawingView.commitColorKill();
        }
        myDrawingView.disableColorKillerMode();
        hideToast();
        hideAdditionalBottomBar();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_button) {
            // If the blue tutorial is running, the action button skips ahead to the final step and
            // ends it.
            if (myTutorialManager.isTutorialRunning(BLUE_MARKER_TUTORIAL)) {
                showRedTutorialFinalStep();
                myTutorialManager.setTutorialFinished(BLUE_MARKER_TUTORIAL);
            }
            // The action button moves through the scenes: from the yellow scene it starts area
            // erasing and opens the results scene, and from the results scene it leaves color kill
            // for the eraser scene.
            if (myCurentSceneId == SCENE_YELLOW_MARKER) {
                onStartColorKillArea();
                showScene(SCENE_YELLOW_MARKER_RESULTS);
            } else if (myCurentSceneId == SCENE_YELLOW_MARKER_RESULTS) {
                exitColorKillMode();
                showScene(SCENE_ERASER);
            }
        }
    }

    /**
     * Shows the step-2 hint that follows the step-1 hint from onPreColorKill.
     */
    private void showRedMarkerToast() {
        showToast(myToastSection,
                RsLocale.format("Step {0}.", "2")
                        + " "
                        + RsLocale.get("Вырезайте небо - проводите красным маркером по желтым областям."),
                true);
    }
}
