package yo.lib.debug;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

/**
 * Moves recorded weather to the (debug) present for video capture.
 */
public final class DebugWeatherUtil {
    /**
     * The current weather node was observed at the GMT time.
     */
    public static void adjustCurrentDomStartTime(JSONObject json, Date gmt) {
        JsonUtil.setAttribute(json, "updateTime", TimeUtil.formatIsoDateAndTime(gmt));
    }

    /**
     * Shifts every forecast interval by whole days so that the first one falls on today's local
     * date in the time zone (hours).
     */
    public static void adjustForecastDomStartTime(JSONObject json, float timeZone) {
        JSONArray intervals = JsonUtil.getArray(JsonUtil.getJson(json, "intervals"), "interval");
        if (intervals == null || intervals.length() == 0) return;
        long tz = (long) (timeZone * 3600000);
        Date first = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(intervals.optJSONObject(0), "start"));
        long shift = floorDay(TimeUtil.createGmt().getTime() + tz) - floorDay(first.getTime() + tz);
        for (int i = 0; i < intervals.length(); i++) {
            JSONObject interval = intervals.optJSONObject(i);
            for (String key : new String[] {"start", "end"}) {
                Date d = TimeUtil.parseIsoDateAndTime(JsonUtil.getAttribute(interval, key));
                if (d != null) JsonUtil.setAttribute(interval, key, TimeUtil.formatIsoDateAndTime(new Date(d.getTime() + shift)));
            }
        }
    }

    private static long floorDay(long ms) {
        return ms - ms % TimeUtil.DAY_MS;
    }
}
