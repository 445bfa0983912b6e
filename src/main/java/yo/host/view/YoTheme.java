package yo.host.view;

import rs.lib.controls.RsTheme;
import rs.lib.controls.UiManager;

/**
 * The app's UI theme: the engine's font styles at the manager's dpi.
 */
public class YoTheme extends RsTheme {
    public YoTheme(UiManager uiManager) {
        super(uiManager);
    }
}
