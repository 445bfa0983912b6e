/*
 * Lays out the location name above the "Loading..." label, both centred horizontally. The page
 * sizes itself to them so WaitScreen can centre it vertically.
 */
package yo.lib.ui.screen.wait;

import rs.lib.controls.RsControl;
import rs.lib.font.TextField;
import rs.lib.locale.RsLocale;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;

/**
 * The wait page: "Loading" and the name of the location being loaded, centred.
 */
public class ProgressWaitPage extends RsControl {
    private WaitScreen myScreen;
    private TextField myLoadingTxt;
    private TextField myNameTxt;
    private String myLocationId;

    public ProgressWaitPage(WaitScreen screen) {
        myScreen = screen;
    }

    public void setLocationId(String locationId) {
        myLocationId = locationId;
        invalidate();
        // The screen is invalidated too, because it centres the page by a height that changes with
        // the name.
        myScreen.invalidate();
    }

    @Override
    protected void doLayout() {
        if (myLoadingTxt == null) {
            // The labels are created on the first layout from the screen's font styles, which must
            // be set by then.
            myLoadingTxt = new TextField(myScreen.smallFontStyle);
            myLoadingTxt.setText(RsLocale.get("Loading") + "...");
            addChild(myLoadingTxt);
            myNameTxt = new TextField(myScreen.mediumFontStyle);
            addChild(myNameTxt);
        }
        String name = null;
        // The home id gets the localized "Home", and other ids are looked up in
        // LocationInfoCollection. An unknown or null id hides the name.
        if (Location.ID_HOME.equals(myLocationId)) {
            name = RsLocale.get("Home");
        } else if (myLocationId != null) {
            LocationInfo info = LocationInfoCollection.geti().get(myLocationId);
            if (info != null) name = info.getName();
        }
        myNameTxt.setVisible(name != null);
        if (name != null) myNameTxt.setText(name);
        float w = getWidth();
        myNameTxt.setX((float) Math.floor(w / 2 - myNameTxt.getWidth() / 2));
        myNameTxt.setY(0);
        // Without a name, the loading label moves up to the top.
        float y = name == null ? 0 : myNameTxt.getHeight();
        myLoadingTxt.setX((float) Math.floor(w / 2 - myLoadingTxt.getWidth() / 2));
        myLoadingTxt.setY(y);
        setSizeInternal(w, y + myLoadingTxt.getHeight());
    }
}
