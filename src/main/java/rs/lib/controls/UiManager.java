package rs.lib.controls;

import java.util.HashMap;

import rs.lib.DeviceProfile;
import rs.lib.event.Signal;

/**
 * UI settings of a stage: the dpi scale, the theme and the colour scheme (values by id: "alpha",
 * "color", "backgroundAlpha", "darkBackgroundColor").
 */
public class UiManager {
    public float dpiScale = 1;
    public RsTheme theme;
    public final Signal onSchemeChange = new Signal();

    private HashMap<String, Object> myScheme = new HashMap<String, Object>();

    public UiManager() {
        myScheme.put("alpha", 1f);
        myScheme.put("color", 0xffffff);
        myScheme.put("backgroundAlpha", 0.6f);
        myScheme.put("darkBackgroundColor", 0x000000);
    }

    public void setDpi(int uiDpiId) {
        dpiScale = DeviceProfile.getScaleForDpiId(uiDpiId);
    }

    /**
     * Replaces values of the scheme and tells the listeners.
     */
    public void setScheme(HashMap<String, Object> values) {
        myScheme.putAll(values);
        onSchemeChange.dispatch(null);
    }

    public float getSchemeFloat(String id) {
        return ((Number) myScheme.get(id)).floatValue();
    }

    public int getSchemeInt(String id) {
        return ((Number) myScheme.get(id)).intValue();
    }
}
