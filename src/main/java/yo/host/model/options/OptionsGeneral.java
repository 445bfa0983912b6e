/*
 * Keeps general app settings and one-time markers as attributes on the root JSON of the options,
 * not under a named child node. Getters read with write false and return a default when the key is
 * absent. Setters read with write true, set the key and mark the write options invalid. Dates are
 * stored as ISO strings through TimeUtil and parsed back into Date objects.
 */
package yo.host.model.options;

import java.util.Date;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

/**
 * Use this to access options.
 */
public class OptionsGeneral {

  //accessor
  public static boolean isTutorialComplete() {
    return JsonUtil.getBoolean(getNode(false), "tutorialComplete", false);
  }

  public static void setTutorialComplete(boolean value) {
    JsonUtil.setAttribute(getNode(true), "tutorialComplete", value);
    Options.getWrite().invalidate();
  }

  public static boolean isTutorialInspectorComplete() {
    return JsonUtil.getBoolean(getNode(false), "tutorialInspectorComplete", false);
  }

  public static void setTutorialInspectorComplete(boolean value) {
    JsonUtil.setAttribute(getNode(true), "tutorialInspectorComplete", value);
    Options.getWrite().invalidate();
  }

  public static boolean wasHudSwipedDown() {
    return JsonUtil.getBoolean(getNode(false), "wasHudSwipedDown", false);
  }

  public static void markHudSwipedDown() {
    // Returns early once the marker is set, so repeated calls neither write nor invalidate.
    if (wasHudSwipedDown()) return;
    JsonUtil.setAttribute(getNode(true), "wasHudSwipedDown", true);
    Options.getWrite().invalidate();
  }

  public static boolean wasHudSwipedUp() {
    return JsonUtil.getBoolean(getNode(false), "wasHudSwipedUp", false);
  }

  public static void markHudSwipedUp() {
    if (wasHudSwipedUp()) return;
    JsonUtil.setAttribute(getNode(true), "wasHudSwipedUp", true);
    Options.getWrite().invalidate();
  }

  public static boolean isStatusBarVisible() {
    return JsonUtil.getBoolean(getNode(false), "showStatusBar", true);
  }

  public static void setStatusBarVisible(boolean value) {
    JsonUtil.setAttribute(getNode(true), "showStatusBar", value);
    Options.getWrite().invalidate();
  }

  public static Date getRateClickedGmt() {
    String iso = JsonUtil.getAttribute(getNode(false), "rateClickedGmt", null);
    // With nothing stored the lookup yields null, and that null is passed to the parser;
    // isRateClickedExpired treats a null date as not expired.
    return TimeUtil.parseIsoDateAndTime(iso);
  }

  public static void setRateClickedGmt() {
    Date date = TimeUtil.createGmt();
    String iso = TimeUtil.formatIsoDateAndTime(date);
    JsonUtil.setAttribute(getNode(true), "rateClickedGmt", iso);
    Options.getWrite().invalidate();
  }

  public static boolean isRateClickedExpired() {
    Date d = getRateClickedGmt();
    if (d == null) return false;
    // The limit is 1000*60*60*24 = 86,400,000 ms, one day, and the comparison is strict. A click
    // 25 hours ago gives 90,000,000 ms and counts as expired; a click exactly 24 hours ago does
    // not.
    boolean isExpired = TimeUtil.createGmt().getTime() - d.getTime() > 1000 * 60 * 60 * 24;
    return isExpired;
  }

  public static boolean isRateOfferSeen() {
    return JsonUtil.getBoolean(getNode(false), "rateOfferSeen", false);
  }

  public static void setRateOfferSeen(boolean value) {
    JsonUtil.setAttribute(getNode(true), "rateOfferSeen", value);
    Options.getWrite().invalidate();
  }

  public static void setNextRateOfferLaunchCount(int generateValue) {
    JsonUtil.setAttribute(getNode(true), "nextRateOfferLaunchCount", generateValue);
    Options.getWrite().invalidate();
  }

  public static int getNextRateOfferLaunchCount() {
    // Defaults to 30 when no value was stored.
    return JsonUtil.getInt(getNode(false), "nextRateOfferLaunchCount", 30);
  }

  public static void setAnyLandscapeWasSelected() {
    if (wasAnyLandscapeSelected()) return;
    JsonUtil.setAttribute(getNode(true), "landscapeWasSelected", true);
    Options.getWrite().invalidate();
  }

  public static boolean wasAnyLandscapeSelected() {
    return JsonUtil.getBoolean(getNode(false), "landscapeWasSelected", false);
  }

  public static void setNativeLandscapeSelected(String id) {
    if (wasNativeLandscapeSelected(id)) return;
    // Each landscape id becomes a key with the value true in the "landscapesThatWereSelected"
    // node. The early return skips ids that are already marked.
    JSONObject node = getLandscapesThatWereSelectedNode(true);
    JsonUtil.setAttribute(node, id, true);
    Options.getWrite().invalidate();
  }

  public static boolean wasNativeLandscapeSelected(String id) {
    JSONObject node = getLandscapesThatWereSelectedNode(false);
    return JsonUtil.getBoolean(node, id, false);
  }

  public static void setLandscapeButtonTapped() {
    if (wasLandscapeButtonTapped()) return;
    JsonUtil.setAttribute(getNode(true), "landscapeButtonTapped", true);
    Options.getWrite().invalidate();
  }

  public static boolean wasLandscapeButtonTapped() {
    return JsonUtil.getBoolean(getNode(false), "landscapeButtonTapped", false);
  }



  public static boolean isShowUnlimitedVsFreeAlert() {
    return JsonUtil.getBoolean(getNode(false), "showUnlimitedVsFreeAlert", true);
  }

  public static void setShowUnlimitedVsFreeAlert(boolean value) {
    JsonUtil.setAttribute(getNode(true), "showUnlimitedVsFreeAlert", value);
    Options.getWrite().invalidate();
  }

  public static boolean isShowExternalStorageAlert() {
    return JsonUtil.getBoolean(getNode(false), "showExternalStorageAlert", true);
  }

  public static void setShowExternalStorageAlert(boolean value) {
    JsonUtil.setAttribute(getNode(true), "showExternalStorageAlert", value);
    Options.getWrite().invalidate();
  }

  public static boolean isParallaxEnabled() {
    // The flag is nested under "parallax" and is read as true when no value is found.
    return JsonUtil.getBoolean(JsonUtil.getJson(getNode(false), "parallax"), "enabled", true);
  }

  public static void setParallaxEnabled(boolean value) {
    JsonUtil.setAttribute(JsonUtil.getJson(getNode(true), "parallax", true), "enabled", value);
    Options.getWrite().invalidate();
  }

  public static int getLaunchCount() {
    return JsonUtil.getInt(getNode(false), "launchCount", 0);
  }

  public static void setLaunchCount(int value) {
    JsonUtil.setAttribute(getNode(true), "launchCount", value);
    Options.getWrite().invalidate();
  }

  public static int getGmtCorrectionMinutes() {
    return JsonUtil.getInt(getNode(false), "gmtCorrectionMinutes", 0);
  }

  public static void setGmtCorrectionMinutes(int value) {
    JsonUtil.setAttribute(getNode(true), "gmtCorrectionMinutes", value);
    Options.getWrite().invalidate();
  }

  public static Date getAppDestroyTimestamp() {
    String iso = JsonUtil.getAttribute(getNode(false), "appDestroyTimestamp", null);
    return TimeUtil.parseIsoDateAndTime(iso);
  }

  public static void setAppDestroyTimestamp(Date date) {
    String iso = TimeUtil.formatIsoDateAndTime(date);
    JsonUtil.setAttribute(getNode(true), "appDestroyTimestamp", iso);
    Options.getWrite().invalidate();
  }

  public static boolean isImmersiveModeEnabled() {
    return JsonUtil.getBoolean(getNode(false), "immersiveMode", false);
  }

  public static void setImmersiveModeEnabled(boolean value) {
    JsonUtil.setAttribute(getNode(true), "immersiveMode", value);
    Options.getWrite().invalidate();
  }

  public static boolean isFunEnabled() {
    return JsonUtil.getBoolean(getFunNode(false), "enabled", true);
  }

  public static void setFunEnabled(boolean value) {
    JsonUtil.setAttribute(getFunNode(true), "enabled", value);
    Options.getWrite().invalidate();
  }

  public static void setCliendId(String value) {
    JsonUtil.setAttribute(getNode(true), "clientId", value);
    Options.getWrite().invalidate();
  }

  public static String getCliendId() {
    return JsonUtil.getAttribute(getNode(false), "clientId", null);
  }

  public static int getInstallVersionCode() {
    // A result of -1 means no install version code was stored.
    return JsonUtil.getInt(getNode(false), "installVersionCode", -1);
  }

  public static void setInstallVersionCode(int value) {
    JsonUtil.setAttribute(getNode(true), "installVersionCode", value);
    Options.getWrite().invalidate();
  }

  private static JSONObject getFunNode(boolean write) {
    // Always asks getNode for the read instance; only the lookup of the "fun" child receives the
    // write flag. getLandscapesThatWereSelectedNode works the same way.
    return JsonUtil.getJson(getNode(false), "fun", write);
  }

  private static JSONObject getLandscapesThatWereSelectedNode(boolean write) {
    return JsonUtil.getJson(getNode(false), "landscapesThatWereSelected", write);
  }

  private static JSONObject getNode(boolean write) {
    // Returns the whole options JSON, so every key in this class sits at the top level, beside the
    // named nodes that the other option classes use.
    boolean storeOnUnsave = write;
    Options options = Options.geti(storeOnUnsave);
    return options.getJson();
  }

}
