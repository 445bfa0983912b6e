/*
 * Stores whether the inspector is visible under the "ui/inspector" path of the options tree. When
 * nothing is stored, it is visible by default on tablets only, as DeviceProfile.isTablet reports.
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.DeviceProfile;
import rs.lib.json.JsonUtil;

/**
 * Use this to access options.
 */
public class OptionsInspector {

  //accessor
  public static boolean isVisible() {
    return JsonUtil.getBoolean(getNode(false), "visible", DeviceProfile.isTablet);
  }

  public static void setVisible(boolean value) {
    JsonUtil.setAttribute(getNode(true), "visible", value);
    Options.getWrite().invalidate();
  }

  private static JSONObject getNode(boolean write) {
    boolean store = write;
    JSONObject result = JsonUtil.getJson(Options.geti(store).getJson(), "ui/inspector", write);
    if (write) {
      // The setter invalidates again after setting the value, so each write marks the options
      // invalid twice.
      Options.getWrite().invalidate();
    }
    return result;
  }

}
