package yo.lib.town.clock;

import java.util.Date;

import rs.lib.display.TapListener;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.RsMotionEvent;

import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeHostEvent;

/**
 * Clock hands ("hour_handle", "minute_handle" in the clip) showing the stage moment's local time;
 * a tap asks the host to open the alarm clock.
 */
public class Clock {
    private Landscape myLandscape;
    private DisplayObjectContainer myMc;
    private TapListener myTapListener = new TapListener();

    private TapListener.Handler onTap = new TapListener.Handler() {
        public void handle(RsMotionEvent e) {
            myLandscape.onHostEvent.dispatch(new LandscapeHostEvent("openAlarmClock"));
        }
    };

    private EventListener onTick = new EventListener() {
        public void onEvent(Event e) {
            update();
        }
    };

    public Clock(Landscape landscape, DisplayObjectContainer mc) {
        myLandscape = landscape;
        myMc = mc;
        mc.setInteractive(true);
        myTapListener.add(mc, onTap);
    }

    /**
     * The clip is drawn at 12:00; hands turn clockwise, in radians.
     */
    public void update() {
        Date d = myLandscape.getStageModel().moment.getLocalTime();
        float minutes = d.getMinutes() + d.getSeconds() / 60f;
        myMc.getChildByName("minute_handle").setRotation((float) (2 * Math.PI * minutes / 60));
        myMc.getChildByName("hour_handle").setRotation((float) (2 * Math.PI * ((d.getHours() % 12) + minutes / 60) / 12));
    }

    /**
     * While playing the hands follow the moment on every frame.
     */
    public void setPlay(boolean value) {
        if (value) myLandscape.getStageModel().ticker.onTick.add(onTick);
        else myLandscape.getStageModel().ticker.onTick.remove(onTick);
    }

    public void dispose() {
        setPlay(false);
        myTapListener.remove();
    }
}
