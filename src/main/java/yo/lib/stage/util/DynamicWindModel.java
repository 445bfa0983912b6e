package yo.lib.stage.util;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;

import yo.lib.stage.model.YoStageModel;

/**
 * Gusty wind: the stage's cross wind swelling and easing by 30 % over 5 seconds while playing;
 * onChange after each step.
 */
public class DynamicWindModel {
    private static final float GUST_PERIOD_MS = 5000;
    public Signal onChange = new Signal();
    private YoStageModel myModel;
    private boolean myIsPlay;
    private float myTimeMs;

    private EventListener onTick = new EventListener() {
        public void onEvent(Event e) {
            myTimeMs += myModel.ticker.lastDeltaMs;
            onChange.dispatch(null);
        }
    };

    public void setStageModel(YoStageModel model) {
        myModel = model;
    }

    /**
     * m/s, NaN when the wind is unknown.
     */
    public float getSpeed() {
        float speed = myModel.getWindSpeed2d();
        return (float) (speed * (1 + 0.3 * Math.sin(2 * Math.PI * myTimeMs / GUST_PERIOD_MS)));
    }

    public void setPlay(boolean value) {
        if (myIsPlay == value) return;
        myIsPlay = value;
        if (value) myModel.ticker.onTick.add(onTick);
        else myModel.ticker.onTick.remove(onTick);
    }

    public void dispose() {
        setPlay(false);
    }
}
