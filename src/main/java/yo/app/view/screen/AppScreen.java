/*
 * Abstract top-level screen that owns the HUD tree and the controllers for the header, forecast
 * panel, time bar, inspector and other panels, which subclasses create in doAfterPreload.
 * afterPreload must run after the stage and yostage are available: it creates the touch controller
 * and the HUD read conflict and subscribes to landscape changes, and disposal undoes only what
 * afterPreload set up. A HUD swipe is reported through hudSwipeStart, then any number of
 * hudSwipeProgress calls, then hudSwipeFinish; these share the swipe start phases and the
 * inspector flag. Landscape change and resize events recompute the screen y where the HUD
 * conflicts with the land.
 */
package yo.app.view.screen;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.animator.ObjectAnimator;
import rs.lib.controls.HudReadConflict;
import rs.lib.controls.RsControl;
import rs.lib.display.DisplayUtil;
import rs.lib.display.RsBox;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Quad;

import yo.app.App;
import yo.app.view.DebugPanelController;
import yo.app.view.InspectorFolderController;
import yo.app.view.StageTouchController;
import yo.app.view.eventBox.EventBox;
import yo.host.model.options.OptionsInspector;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandPart;
import yo.lib.stage.landscape.Landscape;
import yo.lib.ui.copyrightBar.CopyrightBar;
import yo.lib.ui.inspector.InspectorFolder;

public abstract class AppScreen extends RsBox {
    /**
     * Decided in hudSwipeStart and cleared in hudSwipeFinish; while true, swipe progress drives
     * the inspector morphing phase.
     */
    private boolean myHudSwipeHaveInspector;
    public float verticalGap = 0;
    public float horizontalGap = 0;
    protected App myApp;
    public YoStage yostage;
    protected DisplayObjectContainer myTimeBarContainer;
    protected TimeIndicatorController myTimeIndicatorController;
    private StageTouchController myStageTouchController;
    private HudReadConflict myHudReadConflict;
    protected CopyrightBar myCopyrightBar;

    private TopHud myTopHud;
    private RsControl myFullHud;
    protected HeaderController myHeaderController;
    protected ForecastPanelController myForecastPanelController;
    protected TimeBarController myTimeBarController;
    protected InspectorFolderController myInspectorFolderController;
    protected AlarmPromptController myAlarmPromptController;
    protected LiveButtonController myLiveButtonController;
    protected Quad myDialogGlass;
    private RsControl myHud;
    protected InfoPanelController myInfoPanelController;
    protected DebugPanelController myDebugPanelController;
    protected RefreshSwitchController myRefreshSwitchController;
    public static final int FULL_HUD_ANIMATION_TIME = 250;
    /**
     * Starts as NaN, which compares unequal to every float, so the first setTopHudTargetY call
     * never returns early.
     */
    private float myFullHudTargetY = Float.NaN;
    private ObjectAnimator myFullHudAnimator;
    protected EventBox myEventBox;
    /**
     * The deltaY at swipe start; progress values are measured relative to it.
     */
    private float myHudSwipeStartPhase = 0;
    /**
     * Inspector morphing phase at swipe start (0 closed, 1 open, or a mid-morph value).
     */
    private float myHudSwipeInspectorStartPhase = 0;
    /**
     * Moves the resize subscription from the old landscape to the new one, so only one landscape
     * is tracked at a time, then recomputes the conflict line.
     */
    private EventListener onLandscapeChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            Landscape landscape = yostage.getLandscape();
            if (myTrackedLandscape != landscape) {
                if (myTrackedLandscape != null) {
                    myTrackedLandscape.onResize.remove(onLandscapeResize);
                }
                myTrackedLandscape = landscape;
                landscape.onResize.add(onLandscapeResize);
            }
            updateHudConflict();
        }
    };
    private Landscape myTrackedLandscape;
    private EventListener onLandscapeResize = new EventListener() {
        @Override
        public void onEvent(Event e) {
            updateHudConflict();
        }
    };

    /**
     * The dialog glass is a half-transparent black quad; it is only put into the HUD by
     * setDialogGlassVisible.
     */
    public AppScreen(App app) {
        myApp = app;

        myDialogGlass = new Quad();
        myDialogGlass.setColor(0x000000);
        myDialogGlass.setAlpha(0.5f);
        myDialogGlass.setInteractive(true);
    }

    /**
     * The HUD read conflict is created before the landscape listeners are added, because both
     * listeners call updateHudConflict, which writes to it. The initial landscape is subscribed
     * here directly, since the change listener only fires on later changes.
     */
    public void afterPreload() {
        myDebugPanelController = new DebugPanelController(myApp);
        myDebugPanelController.afterPreload();

        myStageTouchController = new StageTouchController(myApp, stage);
        myStageTouchController.start();
        myHudReadConflict = new HudReadConflict();
        yostage.onLandscapeChange.add(onLandscapeChange);
        Landscape landscape = yostage.getLandscape();
        landscape.onResize.add(onLandscapeResize);
        myTrackedLandscape = landscape;
        doAfterPreload();
        getThreadController().getDeferrer().apply();
    }

    protected abstract void doAfterPreload();

    @Override
    protected void doBeforeChildrenDispose() {
        if (myStageTouchController != null) {
            yostage.onLandscapeChange.remove(onLandscapeChange);
            if (myTrackedLandscape != null) {
                myTrackedLandscape.onResize.remove(onLandscapeResize);
                myTrackedLandscape = null;
            }
            if (myEventBox != null) {
                myEventBox.dispose();
                myEventBox = null;
            }
        }

        if (myDebugPanelController != null) {
            myDebugPanelController.dispose();
            myDebugPanelController = null;
        }

        if (myRefreshSwitchController != null) {
            myRefreshSwitchController.dispose();
            myRefreshSwitchController = null;
        }
    }

    @Override
    protected void doDispose() {
        // Runs after doBeforeChildrenDispose, which still needs yostage to unsubscribe, so yostage
        // is cleared only here.
        if (myStageTouchController != null) {
            myStageTouchController.dispose();
            myStageTouchController = null;
        }
        yostage = null;
    }

    /**
     * requestView creates the header, forecast and time bar views if they are missing. The
     * inspector view is only read and may be null, hence the check.
     */
    public void setUiEnabled(boolean newValue) {
        apply();

        getTopHud().setInteractive(newValue);
        myHeaderController.requestView().setInteractive(newValue);

        InspectorFolder inspector = myInspectorFolderController.getView();
        if (inspector != null) {
            inspector.setInteractive(newValue);
        }

        myForecastPanelController.requestView().setInteractive(newValue);
        myTimeBarController.requestView().setInteractive(newValue);

        doSetUiEnabled(newValue);
    }

    /**
     * Base version only logs a severe message, so each subclass is expected to override it.
     */
    protected void doSetUiEnabled(boolean isUiEnabled) {
        D.severe("ViewController.doSetUiEnabled() is not overridden");
    }

    /**
     * Notification that user starts to swipe the HUD
     */
    public void hudSwipeStart(float deltaY, boolean constrain) {
        myHudSwipeStartPhase = deltaY;
        Boolean isPortrait = stage.isPortraitOrientation();
        // swipe does not affect inspector on phones in landscape
        myHudSwipeHaveInspector = (!DeviceProfile.isPhone) || isPortrait ? true : false;
        myHudSwipeHaveInspector = myHudSwipeHaveInspector && (myInspectorFolderController.isMorphing() || OptionsInspector.isVisible());
        if (myHudSwipeHaveInspector) {
            if (!constrain) {
                myInspectorFolderController.getTemperatureIndicator().setExpandable(false);
            }
            // Starts from the resting state (1 open, 0 closed), but a morph already under way
            // continues from its current phase.
            myHudSwipeInspectorStartPhase = myInspectorFolderController.getView().isOpen() ? 1 : 0;
            if (myInspectorFolderController.isMorphing()) {
                myHudSwipeInspectorStartPhase = myInspectorFolderController.getMorphingPhase();
            }
            myInspectorFolderController.startManualMorphing(constrain);
        }

        // Forecast panel and time bar stop taking touches for the duration of the swipe;
        // hudSwipeFinish turns them back on.
        myForecastPanelController.requestView().setInteractive(false);
        myTimeBarController.requestView().setInteractive(false);
    }

    /**
     * Notification about progress of the HUD swipe
     */
    public void hudSwipeProgress(float dy) {
        myTimeBarController.getView().getCursor().setAlphaPhase(dy);

        if (myHudSwipeHaveInspector) {
            // Phase moves by the swipe distance since start, clamped to [0, 1]. Example: inspector
            // start 0, swipe start 0.2, dy 0.7 gives 0.5; dy 1.5 gives 1.3, clamped to 1.
            float morphingPhase = myHudSwipeInspectorStartPhase + dy - myHudSwipeStartPhase;
            morphingPhase = Math.min(1, Math.max(0, morphingPhase));
            myInspectorFolderController.setMorphingPhase(morphingPhase);
        }
    }

    /**
     * Notification that swipe was finished
     */
    public void hudSwipeFinish() {
        if (myHudSwipeHaveInspector) {
            myHudSwipeHaveInspector = false;
            float inspectorMorphingPhase = myInspectorFolderController.getMorphingPhase();
            // A phase left between the ends is animated to the nearer end: 0.6 opens, while
            // exactly 0.5 closes because the test is strictly greater.
            if (inspectorMorphingPhase != 0 && inspectorMorphingPhase != 1) {
                // let inspector morph by itself
                boolean toOpen = inspectorMorphingPhase > 0.5 ? true : false;
                myInspectorFolderController.startMorphingAnimation(toOpen);
            } else {
                myInspectorFolderController.finishManualMorphing();
            }
        }

        myForecastPanelController.requestView().setInteractive(true);
        myTimeBarController.requestView().setInteractive(true);
    }

    public App getApp() {
        return myApp;
    }

    public LiveButtonController getLiveButtonController() {
        return myLiveButtonController;
    }

    public InspectorFolderController getInspectorFolderController() {
        return myInspectorFolderController;
    }

    public DebugPanelController getPanelDebugController() {
        return myDebugPanelController;
    }

    public RsControl getHud() {
        // Created lazily on first call; getTopHud adds the top HUD to it.
        if (myHud == null) {
            myHud = new RsControl();
            myHud.name = "hud";
        }
        return myHud;
    }

    public TopHud getTopHud() {
        // The top HUD is added as a HUD child on first access, so every later call sees it already
        // nested.
        if (myTopHud == null) {
            myTopHud = new TopHud(this);
            myTopHud.name = "topHud";
            getHud().addChild(myTopHud);
        }
        return myTopHud;
    }

    protected void setTopHudTargetY(float y) {
        // Repeated calls with the same target do nothing, so a running animation is not restarted.
        if (myFullHudTargetY == y) {
            return;
        }
        myFullHudTargetY = y;
        // On the first call the top HUD jumps straight to y, so it does not slide in from its old
        // position.
        if (myFullHudAnimator == null) {
            ObjectAnimator a = ObjectAnimator.ofFloat(getTopHud(), "y");
            a.setDuration(FULL_HUD_ANIMATION_TIME);
            myFullHudAnimator = a;
            getTopHud().setY(y);
        }
        myFullHudAnimator.setFloatValues(y);
        // A running animation is cancelled before restarting toward the new target.
        if (myFullHudAnimator.isRunning()) {
            myFullHudAnimator.cancel();
        }
        myFullHudAnimator.start();
    }

    public HeaderController getHeaderController() {
        return myHeaderController;
    }

    public ForecastPanelController getForecastPanelController() {
        return myForecastPanelController;
    }

    public TimeBarController getTimeBarController() {
        return myTimeBarController;
    }

    public StageTouchController getStageTouchController() {
        return myStageTouchController;
    }

    public AlarmPromptController getAlarmPromptController() {
        return myAlarmPromptController;
    }

    public TimeIndicatorController getTimeIndicatorController() {
        return myTimeIndicatorController;
    }

    /**
     * Shows or hides the modal dialog glass right above the top HUD
     */
    public void setDialogGlassVisible(boolean newValue) {
        // getTopHud guarantees the top HUD is a child, so i is valid and the glass goes at i + 1,
        // directly above it.
        int i = getHud().children.indexOf(getTopHud());
        DisplayUtil.nest(getHud(), myDialogGlass, newValue, i + 1);
        invalidate();
    }

    private void updateHudConflict() {
        // -1 is passed on when the landscape reports no conflict level (-1).
        int y = -1;
        Landscape landscape = yostage.getLandscape();
        LandPart land = landscape.getLand();
        int hudConflictLevel = landscape.info.getHudConflictLevel();
        if (hudConflictLevel != -1) {
            float h = getHeight();
            float contentScale = landscape.getContentScale();
            float landTop = -land.getHeight();
            // Converts the landscape's conflict level to screen y, measured up from the bottom of
            // the screen. Example: height 800, level 100, vector scale 1, land height 300, content
            // scale 2 gives 800 + (100 - 300) * 2 = 400.
            y = (int) (h + (hudConflictLevel * landscape.getVectorScale() + landTop) * contentScale);
        }
        myHudReadConflict.setGlobalY(y);
    }

    public HudReadConflict getHudReadConflict() {
        return myHudReadConflict;
    }

}
