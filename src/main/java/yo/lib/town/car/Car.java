/*
 * Wraps a land sprite-tree symbol as a street actor named after the symbol, listening for taps.
 * Its owner calls setIdentityWidth to scale it, addHeadlight to add light quads, move on each
 * frame and updateLight on light changes. Headlights and wheels live in the container, so they
 * scale with it. Dispose removes the tap listener before the actor's own disposal.
 */
package yo.lib.town.car;

import java.util.ArrayList;

import rs.lib.display.DisplayUtil;
import rs.lib.display.TapListener;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Quad;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.RsMotionEvent;
import rs.lib.sound.RsSoundPool;

import yo.lib.stage.landscape.LandscapeActor;
import yo.lib.town.street.StreetLife;

/**
 * A car of the street, built from a land symbol: scaled to its identity width (vector units), its
 * wheels ("wheel1", "wheel2") roll as it moves, its headlights shine in the dark, and a tap plays
 * one of tapSoundNames.
 */
public class Car extends LandscapeActor {
    public String[] tapSoundNames;
    protected StreetLife myStreetLife;
    /**
     * In container units, before the container scale is applied.
     */
    private float myWheelRadius = 10;
    private ArrayList<Quad> myHeadlights = new ArrayList<Quad>();
    private TapListener myTapListener = new TapListener();

    private TapListener.Handler onTap = new TapListener.Handler() {
        public void handle(RsMotionEvent e) {
            RsSoundPool pool = myLandscape.getYoStage().getSoundPool();
            if (pool == null || tapSoundNames == null) return;
            // Math.random stays below 1, so the index runs from 0 to length - 1.
            pool.requestSound(tapSoundNames[(int) (Math.random() * tapSoundNames.length)]).start();
        }
    };

    public Car(StreetLife streetLife, String symbol) {
        super(streetLife.getLandscape(), streetLife.getLandscape().getLand().spriteTree.buildDobForKey(symbol));
        myStreetLife = streetLife;
        name = symbol;
        setInteractive(true);
        myTapListener.add(this, onTap);
    }

    public void setIdentityWidth(int width) {
        Rectangle b = DisplayUtil.findBounds(getContainer());
        // Example: bounds 200 wide, identity width 100 and vector scale 2 give scale 1. Empty or
        // zero-width bounds leave the scale unchanged.
        if (b != null && b.width > 0) getContainer().setScale(width * myLandscape.getVectorScale() / b.width);
    }

    public void setWheelRadius(float radius) {
        myWheelRadius = radius;
    }

    public void addHeadlight(float x, float y) {
        Quad light = new Quad();
        // Size and position are in container units, so headlights scale with the car.
        light.setSize(12, 6);
        light.setColor(0xfff6c0);
        light.setX(x);
        light.setY(y);
        getContainer().addChild(light);
        myHeadlights.add(light);
    }

    /**
     * Empty here; a subclass can override it.
     */
    public void randomise() {
    }

    /**
     * Drives dx pixels of its parent to the right, turning the wheels.
     */
    public void move(float dx) {
        setX(getX() + dx);
        for (int i = 1; i <= 2; i++) {
            DisplayObject wheel = getContainer().getChildByName("wheel" + i);
            // Radians equal distance over radius, with dx turned into container units first.
            // Example: dx 10, container scale 0.5 and radius 10 give 2 rad. A missing wheel is
            // skipped.
            if (wheel != null) wheel.setRotation(wheel.getRotation() + dx / getContainer().getScaleX() / myWheelRadius);
        }
    }

    public void updateLight(boolean dark) {
        for (int i = 0; i < myHeadlights.size(); i++) {
            myHeadlights.get(i).setVisible(dark);
        }
    }

    @Override
    protected void doDispose() {
        myTapListener.remove();
        super.doDispose();
    }
}
