/*
 * Builds and manages the app's YoStage. doInit creates the stage on the view's renderer, turns
 * parallax on except on TV, and enables the egg hunt only on notable date 4 and outside roles 2
 * and 3. When the egg hunt is enabled, a change listener added in afterPreload and removed in
 * dispose saves the egg hunt model to options through the main thread's queue.
 */
package yo.app.view;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.App;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsEggHunt;
import yo.host.model.options.OptionsGeneral;
import yo.host.view.YoStageController;
import yo.lib.effects.eggHunt.EggHuntModel;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.LandscapeLoadTask;

public class AppYoStageController extends YoStageController {
	private App myApp;
	
	public AppYoStageController(App app) {
		myApp = app;
	}
	
	protected YoStage doInit() {
		// The view's stage must already exist, since its renderer is passed to the new YoStage.
		YoStage stage = new YoStage(myApp.getModel().getMomentModel(), myApp.getView().getStage().renderer, myWidthRange, myApp.getSoundManager());
		stage.name = "YoStage App";
		stage.getModel().name = "YoStage App";
		stage.getModel().clipDir = "clip";
		stage.getStageModel().appRole = myApp.getRole();
		stage.setParallaxEnabled(!DeviceProfile.isTv);
		setAccelerometerController (myApp.getAccelerometerController());

		EggHuntModel eggHuntModel = stage.getModel().eggHuntModel;
		OptionsEggHunt.readModel(eggHuntModel);
		eggHuntModel.setEnabled(
				stage.getStageModel().momentModel.day.isNotableDate(4) &&
				myApp.getRole() != 3 &&
				myApp.getRole() != 2
		);

		// Stored in the inherited field that afterPreload, dispose and doReflectOptions read.
		myYoStage = stage;
		return stage;
	}
	
	public void afterPreload(LandscapeLoadTask thread) {
		super.afterPreload(thread);
		
		EggHuntModel eggHuntModel = myYoStage.getModel().eggHuntModel;
		if (eggHuntModel.isEnabled()) {
			eggHuntModel.onChange.add(onEggHuntModelChange);
		}
	}
	
	@Override
	public void dispose() {
		EggHuntModel eggHuntModel = myYoStage.getModel().eggHuntModel;
		// Uses the same isEnabled check as afterPreload, so the removal matches the add only while
		// the enabled state is unchanged.
		if (eggHuntModel.isEnabled()) {
			eggHuntModel.onChange.remove(onEggHuntModelChange);
		}

		super.dispose();
	}
	
	protected void doReflectOptions() {
		// On TV, parallax stays off as doInit set it; on other devices the saved option decides.
		if (!DeviceProfile.isTv) myYoStage.setParallaxEnabled(OptionsGeneral.isParallaxEnabled());
	}
	
	private EventListener onEggHuntModelChange = new EventListener() {

		@Override
		public void onEvent(Event event) {
			final EggHuntModel eggHuntModel = myYoStage.getModel().eggHuntModel;
			// The write is queued to the main thread controller rather than done inside the event
			// callback. The model is read when the runnable runs, so it saves the state as of that
			// moment.
			RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {

				@Override
				public void run() {
					OptionsEggHunt.writeModel(eggHuntModel);
					Options.getWrite().apply();
				}
			});
		}
		
	};

}
