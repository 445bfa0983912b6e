/*
 * Builds the debug line once, after preload, and only when the debug option is on. getView stays
 * null otherwise. It reads the stage theme, the resolved location and the landscape, so all of
 * them must exist by then.
 */
package yo.app.view;

import rs.lib.controls.RsControl;
import rs.lib.font.TextField;

import yo.app.App;
import yo.host.model.options.OptionsDebug;

/**
 * The debug panel (debug option): a line under the HUD with the location and the landscape shown;
 * no view otherwise.
 */
public class DebugPanelController {
    private App myApp;
    private RsControl myView;

    public DebugPanelController(App app) {
        myApp = app;
    }

    public void afterPreload() {
        if (!OptionsDebug.isPanelVisible()) return;
        myView = new RsControl();
        myView.name = "debug-panel";
        TextField txt = new TextField(myApp.getView().getStage().getUiManager().theme.getSmallFontStyle());
        txt.setText(myApp.getModel().getLocation().getResolvedId() + " " + myApp.getView().screen.yostage.getLandscape().info.getId());
        myView.addChild(txt);
        // The control takes the size of its text so the HUD can lay it out.
        myView.setSize(txt.getWidth(), txt.getHeight());
        myApp.getView().screen.getHud().addChild(myView);
    }

    public RsControl getView() {
        return myView;
    }

    public void dispose() {
        myView = null;
    }
}
