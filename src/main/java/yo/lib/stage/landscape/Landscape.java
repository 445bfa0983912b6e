package yo.lib.stage.landscape;

import java.util.ArrayList;

import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.display.RsBox;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.Point;
import rs.lib.task.CompositeTask;

import yo.lib.stage.YoStage;
import yo.lib.stage.model.YoStageModel;
import yo.lib.stage.model.YoStageModelDelta;

/**
 * Root of one landscape: the part tree (root part, holding the land part) drawn into this box.
 * The land is scaled to cover the viewport, centred and resting on the bottom edge. Parts follow
 * the stage model of the host stage while attached.
 */
public abstract class Landscape extends RsBox {
    /** Shift in pixels of a part one metre away per unit of parallax rotation. */
    private static final float PARALLAX_K = 2000;

    public LandscapeInfo info;
    public float pixelsPerMeter = 1;
    public Signal onHostEvent = new Signal();
    public Signal onContentErrorChange = new Signal();
    protected SkyLine skyLine;
    protected LandPart myLandPart;
    private LandscapeRootPart myRootPart;
    private DisplayObjectContainer myContent = new DisplayObjectContainer();
    private YoStage myYoStage;
    private float myParallaxDistanceToLand = Float.NaN;
    private Point myParallaxRotation = new Point(0, 0);
    private Point myShift = new Point(0, 0);
    private float myContentScale = 1;
    private int myViewportWidth;
    private int myViewportHeight;
    private Exception myContentError;
    private boolean myIsAttached;

    private EventListener onStageModelChange = new EventListener() {
        public void onEvent(Event e) {
            myRootPart.stageModelChange((YoStageModelDelta) ((DeltaEvent) e).delta);
        }
    };

    private EventListener onFrame = new EventListener() {
        public void onEvent(Event e) {
            if (myYoStage != null) myYoStage.getStageModel().ticker.tick();
        }
    };

    public Landscape() {
        addChild(myContent);
        myRootPart = new LandscapeRootPart(this);
        myLandPart = new LandPart();
        myRootPart.add(myLandPart);
        myRootPart.setContentContainer(myContent);
    }

    /**
     * Builds the part tree for the stage (doInit) and adds the parts' preload tasks to task.
     */
    public void preload(YoStage stage, CompositeTask task) {
        myYoStage = stage;
        init();
        myRootPart.contributePreloadTask(task, stage);
    }

    @Override
    public void init() {
        if (myIsInitialized) return;
        super.init();
        myRootPart.init();
    }

    public void attach(YoStage stage) {
        attach(stage, info);
    }

    public void attach(YoStage stage, LandscapeInfo info) {
        myYoStage = stage;
        this.info = info;
        init();
        myIsAttached = true;
        myRootPart.attach();
        stage.getStageModel().onChange.add(onStageModelChange);
        invalidate();
    }

    public void detach() {
        if (!myIsAttached) return;
        myIsAttached = false;
        myYoStage.getStageModel().onChange.remove(onStageModelChange);
        myRootPart.detach();
    }

    @Override
    protected void doBeforeChildrenDispose() {
        detach();
        myRootPart.dispose();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        stage.ticker.onTick.add(onFrame);
    }

    @Override
    protected void doStageRemoved() {
        stage.ticker.onTick.remove(onFrame);
        super.doStageRemoved();
    }

    @Override
    protected void doContentPlay(boolean value) {
        myRootPart.setPlay(value);
    }

    public void setViewport(int width, int height) {
        if (myViewportWidth == width && myViewportHeight == height) return;
        myViewportWidth = width;
        myViewportHeight = height;
        invalidate();
    }

    @Override
    protected void doLayout() {
        float lw = myLandPart.getWidth();
        float lh = myLandPart.getHeight();
        myContentScale = lw <= 0 || lh <= 0 ? 1 : Math.max(myViewportWidth / lw, myViewportHeight / lh);
        if (myLandPart.getDob() != null) {
            myLandPart.getDob().setScaleX(myContentScale);
            myLandPart.getDob().setScaleY(myContentScale);
            myLandPart.getDob().setX((myViewportWidth - lw * myContentScale) / 2);
            myLandPart.getDob().setY(myViewportHeight - lh * myContentScale);
        }
        setSizeInternal(myViewportWidth, myViewportHeight);
        if (myIsAttached) {
            myRootPart.layout();
            reflectParallax(myRootPart);
        }
    }

    public void setParallaxRotation(float x, float y) {
        myParallaxRotation.x = x;
        myParallaxRotation.y = y;
        if (myIsAttached) reflectParallax(myRootPart);
    }

    public void setParallaxDistanceToLand(float distance) {
        myParallaxDistanceToLand = distance;
    }

    /**
     * Shift of a part at the distance: none on the land plane, nearer parts shift with the rotation,
     * farther ones against it.
     */
    public Point projectShiftAtDistance(float distance) {
        float k = PARALLAX_K * (1 / distance - (Float.isNaN(myParallaxDistanceToLand) ? 0 : 1 / myParallaxDistanceToLand));
        myShift.x = myParallaxRotation.x * k;
        myShift.y = myParallaxRotation.y * k;
        return myShift;
    }

    /**
     * A part with a dob and a parallax distance moves with its dob; other parts pass on to their
     * children.
     */
    private static void reflectParallax(LandscapePart part) {
        if (!part.isAttached()) return;
        if (part.getDob() != null && !Float.isNaN(part.requestDobParallaxDistance())) {
            part.reflectParallax();
            return;
        }
        ArrayList<LandscapePart> children = part.myChildren;
        for (int i = 0; i < children.size(); i++) {
            reflectParallax(children.get(i));
        }
    }

    public boolean specialEvent(String key) {
        return myRootPart.specialEvent(key);
    }

    public void setContentError(Exception e) {
        if (myContentError == e) return;
        myContentError = e;
        onContentErrorChange.dispatch(null);
    }

    public Exception getContentError() {
        return myContentError;
    }

    public ILandscapeHost getHost() {
        return myYoStage;
    }

    public YoStage getYoStage() {
        return myYoStage;
    }

    public YoStageModel getStageModel() {
        return myYoStage.getStageModel();
    }

    public LandscapeRootPart getRootPart() {
        return myRootPart;
    }

    public LandPart getLand() {
        return myLandPart;
    }

    /**
     * Screen pixels per land content pixel.
     */
    public float getContentScale() {
        return myContentScale;
    }

    /**
     * Land content pixels per vector unit: the scale of the land's art.
     */
    public float getVectorScale() {
        return myLandPart.getScale();
    }

    public void setupScreenshot(String name) {
    }

    public void setupVideoCapture(String name) {
    }
}
