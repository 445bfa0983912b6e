package yo.app.view;

import java.util.HashMap;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Stage;

import yo.lib.stage.model.YoStageModel;

/**
 * Picks the HUD colour scheme from the light of the scene: softer text and a lighter backing in
 * the dark. The stage's UiManager tells the controls through onSchemeChange.
 */
public class UiSchemeController {
    private Stage myStage;
    private YoStageModel myModel;
    private Boolean myIsDark;

    private EventListener onModelChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            update();
        }
    };

    public UiSchemeController(Stage stage, YoStageModel model) {
        myStage = stage;
        myModel = model;
    }

    public void start() {
        myModel.onChange.add(onModelChange);
        update();
    }

    public void dispose() {
        myModel.onChange.remove(onModelChange);
    }

    private void update() {
        boolean dark = myModel.light.isDarkForHuman();
        if (myIsDark != null && myIsDark == dark) return;
        myIsDark = dark;
        HashMap<String, Object> scheme = new HashMap<String, Object>();
        scheme.put("alpha", dark ? 0.8f : 1f);
        scheme.put("color", 0xffffff);
        scheme.put("backgroundAlpha", dark ? 0.4f : 0.6f);
        myStage.getUiManager().setScheme(scheme);
    }
}
