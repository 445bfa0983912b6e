/*
 * Persists the trial start time as an ISO date string in the "license" node. Reading parses the
 * string back into a Date, and writing formats the given date and marks the write options invalid.
 */
package yo.host.model.options;

import java.util.Date;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;
import rs.lib.time.TimeUtil;

/**
 * Use this to access options.
 */
public class OptionsLicense {

  //accessor
  public static Date getTrialStartGmt() {
    String iso = JsonUtil.getAttribute(getNode(false), "trialStartGmt", null);
    Date result = TimeUtil.parseIsoDateAndTime(iso);
    return result;
  }

  public static void setTrialStartGmt(Date date) {
    String iso = TimeUtil.formatIsoDateAndTime(date);
    JsonUtil.setAttribute(getNode(true), "trialStartGmt", iso);
    Options.getWrite().invalidate();
  }

  private static JSONObject getNode(boolean write) {
    boolean store = write;
    JSONObject result = JsonUtil.getJson(Options.geti(store).getJson(), "license", write);
    // Fetching the node with write true already invalidates the write options, before the caller
    // has changed anything.
    if (write) {
      Options.getWrite().invalidate();
    }
    return result;
  }

}
