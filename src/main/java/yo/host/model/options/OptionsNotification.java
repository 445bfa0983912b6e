/*
 * Holds notification settings in the "notification" node: a main switch, a temperature switch
 * nested under "temperature", and lock screen display, each read as true when unset. Setters fetch
 * the node with write true, set the value and then invalidate the write options.
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * Use this to access options.
 */
public class OptionsNotification {

  //accessor
  public static boolean isNotificationsEnabled() {
    return JsonUtil.getBoolean(getNode(false), "enable", true);
  }

  public static void setNotificationsEnabled(boolean value) {
    JsonUtil.setAttribute(getNode(true), "enable", value);
    Options.getWrite().invalidate();
  }

  public static boolean isTemperatureEnabled() {
    return JsonUtil.getBoolean(JsonUtil.getJson(getNode(false), "temperature"), "enabled", true);
  }

  public static void setTemperatureEnabled(boolean value) {
    JsonUtil.setAttribute(JsonUtil.getJson(getNode(true), "temperature", true), "enabled", value);
    Options.getWrite().invalidate();
  }

  public static boolean showOnLockScreen() {
    return JsonUtil.getBoolean(getNode(false), "enableOnLockScreen", true);
  }

  public static void setShowOnLockScreen(boolean value) {
    JsonUtil.setAttribute(getNode(true), "enableOnLockScreen", value);
    Options.getWrite().invalidate();
  }

  private static JSONObject getNode(boolean write) {
    // When write is true, the options are invalidated here and again by the setter after the value
    // is set.
    JSONObject result = JsonUtil.getJson(Options.geti(write).getJson(), "notification", write);
    if (write) {
      Options.getWrite().invalidate();
    }
    return result;
  }

}
