/*
 * Owns the list of capture scripts and runs them one at a time, passing itself to each one. It
 * also supplies shared services to them: the app, the chosen screenshot locale, and loading of
 * canned weather JSON from assets. Constructing it switches the app to a fixed location id and to
 * the en_us screenshot locale before any script starts.
 */
package yo.app.videoCapture;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.json.JsonUtil;
import rs.lib.script.Script;
import rs.lib.util.RsUtil;

import yo.app.App;
import yo.app.ScreenshotLocale;

public class VideoCaptureController {
    private Script[] myScripts;
    private Script myScript;
    private int myCurrentScriptIndex;
    private App myApp;
    public ScreenshotLocale.Info localeInfo;

    public VideoCaptureController(App app) {
        myApp = app;
        final long changeLocationIntervalMs = (long) (50000 * D.slowFactor);
        myScripts = new Script[]{new AmericanaScript(this)};

        myCurrentScriptIndex = 0;

        // Selecting again is skipped when the resolved id already matches, which avoids a needless
        // location switch.
        if(!RsUtil.equal(myApp.getModel().getLocation().getResolvedId(), "2640729")) {
            myApp.atomicSelectLocation("2640729", true);
        }

        String localeId = "en_us";
        localeInfo = ScreenshotLocale.findInfoForLocale(localeId);
        ScreenshotLocale.selectLocale(localeInfo);
    }

    public void startNextScript() {
        if(myScript != null) {
            myScript.cancel();
        }
        // Wraps back to the first script. With the single entry here, each call cancels and
        // restarts AmericanaScript.
        if(myCurrentScriptIndex == myScripts.length) {
            myCurrentScriptIndex = 0;
        }
        myScript = myScripts[myCurrentScriptIndex];
        myScript.start();
        myCurrentScriptIndex++;
    }

    public void startAllTracksRecording() {
        myScript = new DaySwipeScript(this);
        myScript.start();
    }

    /**
     * Reads weather/<fileName>.js from assets. An IO or JSON error is printed and then, like a
     * null result, raised as a RuntimeException, so callers never receive null.
     */
    public JSONObject loadWeatherJson(String fileName) {
        String url = "weather/" + fileName + ".js";
        JSONObject result = null;
        try {
            result = JsonUtil.loadFromAssets(url);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(result == null) {
            throw new RuntimeException("json load error, path: " + url);
        } else {
            return result;
        }
    }

    public App getApp() {
        return myApp;
    }
}
