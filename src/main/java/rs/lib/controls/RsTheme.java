/*
 * Builds four font styles once, from base pixel sizes times the manager's dpiScale, so a later dpi
 * change does not alter them. dispose only drops the manager reference.
 */
package rs.lib.controls;

import rs.lib.font.FontStyle;

/**
 * Font styles of the UI, scaled to the manager's dpi.
 */
public class RsTheme {
    protected UiManager myUiManager;
    private FontStyle mySmallFontStyle;
    private FontStyle myMediumFontStyle;
    private FontStyle myTimeFontStyle;
    private FontStyle myTemperatureFontStyle;

    public RsTheme(UiManager uiManager) {
        myUiManager = uiManager;
        float s = uiManager.dpiScale;
        // With dpiScale 1.5 the sizes come out as 36, 48, 60 and 120 pixels; only the time style
        // is bold.
        mySmallFontStyle = new FontStyle(24 * s, false);
        myMediumFontStyle = new FontStyle(32 * s, false);
        myTimeFontStyle = new FontStyle(40 * s, true);
        myTemperatureFontStyle = new FontStyle(80 * s, false);
    }

    public void dispose() {
        myUiManager = null;
    }

    public FontStyle getSmallFontStyle() {
        return mySmallFontStyle;
    }

    public FontStyle getMediumFontStyle() {
        return myMediumFontStyle;
    }

    public FontStyle getTimeFontStyle() {
        return myTimeFontStyle;
    }

    public FontStyle getTemperatureFontStyle() {
        return myTemperatureFontStyle;
    }
}
