/*
 * Fills its laid-out size with one quad coloured by the stage's daylight. The colour mixes a night
 * colour with a day colour, grey when overcast and blue otherwise. doInit adds the quad,
 * subscribes to stage model changes and paints once. Every change repaints, whatever its delta
 * flags say, and doDispose unsubscribes. The nested classes give the path cloudsBox.cumulusClouds
 * to an AmelieController flag.
 */
package yo.lib.stage.sky;

import rs.lib.display.RsBox;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Quad;

import yo.lib.stage.YoStage;
import yo.lib.stage.model.LightModel;
import yo.lib.stage.model.YoStageModel;

/**
 * Stand-in for the sky renderer (gradient, clouds, sun, moon and stars are GL work): one quad in
 * the sky colour of the stage's daylight, grey when overcast.
 */
public class ClassicSky extends RsBox {
    private static final int DAY_COLOR = 0x6ea6dc;
    private static final int NIGHT_COLOR = 0x0b1430;
    private static final int OVERCAST_COLOR = 0x9aa3ab;

    public final CloudsBox cloudsBox = new CloudsBox();
    public SkyModel skyModel;
    private YoStageModel myModel;
    private Quad myQuad = new Quad();

    private EventListener onStageModelChange = new EventListener() {
        public void onEvent(Event e) {
            update();
        }
    };

    public ClassicSky(YoStage stage, SkyModel skyModel) {
        this.skyModel = skyModel;
        myModel = stage.getStageModel();
        name = "classicSky";
    }

    @Override
    protected void doInit() {
        addChild(myQuad);
        myModel.onChange.add(onStageModelChange);
        update();
    }

    @Override
    protected void doDispose() {
        myModel.onChange.remove(onStageModelChange);
        super.doDispose();
    }

    private void update() {
        // Example: daylight 0.5 under a clear sky puts each channel halfway between NIGHT_COLOR
        // and DAY_COLOR; daylight 1 gives DAY_COLOR exactly.
        int day = myModel.getWeather().sky.isOvercast() ? OVERCAST_COLOR : DAY_COLOR;
        myQuad.setColor(LightModel.mix(NIGHT_COLOR, day, myModel.light.getDaylight()));
    }

    @Override
    protected void doLayout() {
        // The quad stays at the box origin and only takes the size from layout.
        myQuad.setSize(myWidth, myHeight);
    }

    public static class CloudsBox {
        public final CumulusClouds cumulusClouds = new CumulusClouds();
    }

    public static class CumulusClouds {
        private final AmelieController myAmelieController = new AmelieController();

        public AmelieController getAmelieController() {
            return myAmelieController;
        }
    }

    /**
     * Whether clouds may take a shape for the "amelie" special event.
     */
    public static class AmelieController {
        /**
         * False until setEnabled(true) is called.
         */
        private boolean myIsEnabled;

        public void setEnabled(boolean value) {
            myIsEnabled = value;
        }

        public boolean isEnabled() {
            return myIsEnabled;
        }
    }
}
