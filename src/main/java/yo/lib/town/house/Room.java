package yo.lib.town.house;

import rs.lib.event.Signal;
import rs.lib.time.TimeUtil;

/**
 * A lit room: its light is on while it is dark and the room is awake, from wakeTime to sleepTime
 * (local hours); light.onSwitch tells when that turns.
 */
public class Room {
    public float wakeTime = 7;
    public float sleepTime = 23;
    public final Light light = new Light();

    public static class Light {
        public boolean on;
        public Signal onSwitch = new Signal();
    }

    public void update(float hour, boolean dark) {
        boolean on = dark && TimeUtil.isTimeInside(hour, wakeTime, sleepTime);
        if (light.on == on) return;
        light.on = on;
        light.onSwitch.dispatch(null);
    }
}
