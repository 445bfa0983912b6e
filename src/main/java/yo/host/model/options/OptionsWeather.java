/*
 * Stores the chosen weather provider ids under the "weather" node of the options JSON. The getters
 * consult the stored values only when D.debug is set; otherwise the current and forecast ids are
 * always null and the USA forecast id is always "nws". The setters write whatever they are given,
 * whatever D.debug says, and invalidate the write options.
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.D;
import rs.lib.json.JsonUtil;

public class OptionsWeather {
    public static String getCurrentProviderId() {
        String result = null;

        // Outside debug builds the stored id is ignored and null is returned, even after
        // setCurrentProviderId has written a value.
        if (D.debug) {
            JSONObject node = getNode(false);
            result = JsonUtil.getAttribute(node, "currentProviderId", null);
        }

        return result;
    }

    public static void setCurrentProviderId(String value) {
        JSONObject node = getNode(true);
        JsonUtil.setAttribute(node, "currentProviderId", value);
        Options.getWrite().invalidate();
    }

    public static String getForecastProviderId() {
        String result = null;

        // Same debug-only rule as getCurrentProviderId: null unless D.debug is set and an id is
        // stored.
        if (D.debug) {
            JSONObject node = getNode(false);
            result = JsonUtil.getAttribute(node, "forecastProviderId", null);
        }

        return result;
    }

    public static void setForecastProviderId(String value) {
        JSONObject node = getNode(true);
        JsonUtil.setAttribute(node, "forecastProviderId", value);
        Options.getWrite().invalidate();
    }

    public static String getUsaForecastProviderId() {
        // "nws" is returned both outside debug builds and when no id is stored.
        String result = "nws";

        if (D.debug) {
            JSONObject node = getNode(false);
            result = JsonUtil.getAttribute(node, "usaForecastProviderId", "nws");
        }

        return result;
    }

    public static void setUsaForecastProviderId(String value) {
        JSONObject node = getNode(true);
        JsonUtil.setAttribute(node, "usaForecastProviderId", value);
        Options.getWrite().invalidate();
    }

    /**
     * Invalidates the write options whenever the node is fetched for writing, before the caller
     * has set anything.
     */
    private static JSONObject getNode(boolean write) {
        JSONObject result = JsonUtil.getJson(Options.geti(write).getJson(), "weather", write);
        if (write) {
            Options.getWrite().invalidate();
        }
        return result;
    }
}
