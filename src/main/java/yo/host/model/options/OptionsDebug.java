/*
 * Reads and writes debug flags and a server URL as attributes of the "debug" node of the options
 * tree. Getters fetch the node with write false and fall back to a fixed default. Setters fetch it
 * with write true, set the attribute and then mark the write options invalid.
 */
package yo.host.model.options;

import org.json.JSONObject;

import rs.lib.RsSystemContext;
import rs.lib.json.JsonUtil;

/**
 * Use this to access options.
 */
public class OptionsDebug {

  //accessor
  public static boolean isPanelVisible() {
    return JsonUtil.getBoolean(getNode(false), "panel", false);
  }

  public static void setPanelVisible(boolean value) {
    JsonUtil.setAttribute(getNode(true), "panel", value);
    Options.getWrite().invalidate();
  }

  public static boolean isFpsCounterVisible() {
    return JsonUtil.getBoolean(getNode(false), "fpsCounter", false);
  }

  public static void setFpsCounterVisible(boolean value) {
    JsonUtil.setAttribute(getNode(true), "fpsCounter", value);
    Options.getWrite().invalidate();
  }

  public static boolean isVirtualReality() {
    return JsonUtil.getBoolean(getNode(false), "virtualReality", false);
  }

  public static void setVirtualReality(boolean value) {
    JsonUtil.setAttribute(getNode(true), "virtualReality", value);
    Options.getWrite().invalidate();
  }

  public static boolean isOptionA(){
    // Unlike the other flags here, "a" and "b" default to true when absent.
    return  JsonUtil.getBoolean(getNode(false), "a", true);
  }

  public static void setA(boolean value){
    JsonUtil.setAttribute(getNode(true), "a", value);
    Options.getWrite().invalidate();
  }

  public static boolean isOptionB() {
    return JsonUtil.getBoolean(getNode(false), "b", true);
  }

  public static void setB(boolean value) {
    JsonUtil.setAttribute(getNode(true), "b", value);
    Options.getWrite().invalidate();
  }

  public static boolean isOptionC() {
    return JsonUtil.getBoolean(getNode(false), "c", false);
  }

  public static void setC(boolean value) {
    JsonUtil.setAttribute(getNode(true), "c", value);
    Options.getWrite().invalidate();
  }

  public static boolean isDebugMode() {
    return JsonUtil.getBoolean(getNode(false), "on", false);
  }

  public static void setDebugMode(boolean value) {
    JsonUtil.setAttribute(getNode(true), "on", value);
    Options.getWrite().invalidate();
  }

  public static String getServerUrl() {
    // Returns null when no URL is stored.
    return JsonUtil.getAttribute(getNode(false), "serverUrl", null);
  }

  public static void setServerUrl(String url) {
    JsonUtil.setAttribute(getNode(true), "serverUrl", url);
    Options.getWrite().invalidate();
  }

  private static JSONObject getNode(boolean write) {
    boolean store = write;
    // The write flag selects the options instance and is also passed to the lookup of the "debug"
    // child.
    JSONObject result = JsonUtil.getJson(Options.geti(store).getJson(), "debug", write);
    if (write) {
      // The invalidation is queued on the main thread instead of run here. A setter therefore
      // marks the write options invalid once directly and once more when the queued event runs.
      RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
        public void run() {
          Options.getWrite().invalidate();
        }
      });
    }
    return result;
  }

}
