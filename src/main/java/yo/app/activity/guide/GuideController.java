/*
 * Picks at most one guide after app start by testing conditions in a fixed priority order and
 * starting the first that matches. The order is: initial location search when no home location
 * exists; then, except on TV, time-swipe tutorial, inspector tutorial, landscape-button hint,
 * external storage alert, egg hunt welcome, new landscape alert, and finally the rate offer or HUD
 * swipe tutorial. The first three are chained: each finish listener disposes the finished guide,
 * clears myCurrentGuide and starts the next one unless it was cancelled or the next step is
 * already done.
 */
package yo.app.activity.guide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.gms.analytics.HitBuilders;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;

import yo.app.R;
import yo.app.activity.MobileFragment;
import yo.app.activity.NewLandscapeAlertInfo;
import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsInspector;
import yo.lib.stage.model.YoStageModel;

public class GuideController {
	private final MobileFragment myMobileFragment;
	private Guide myCurrentGuide;

	public GuideController(MobileFragment mobileFragment) {
		myMobileFragment = mobileFragment;
	}
	
	public void afterAppStart() {		
		HostModel model = Host.geti().getModel();
		if (model.getLocationManager().getHomeId() == null) {
			// This is our first launch, wait until location guide finishes.
			myCurrentGuide = new InitialLocationSearchGuide(this);
			myCurrentGuide.onFinsih.add(onInitialLocationSearchGuideFinish);
			myCurrentGuide.start();
			return;
		}
		
		// On TV, no guide after the initial location step is offered.
		if (DeviceProfile.isTv) 
			return;
		
		if (!OptionsGeneral.isTutorialComplete()) {
			myCurrentGuide = new TimeSwipeGuide(this);
			myCurrentGuide.onFinsih.add(onTimeSwipeFinish);
			myCurrentGuide.start();
			return;
		}
		
		if (!OptionsGeneral.isTutorialInspectorComplete() && !OptionsInspector.isVisible()) {
			myCurrentGuide = new InspectorTutorialGuide(this);
			myCurrentGuide.onFinsih.add(onInspectorTutorialFinish);
			myCurrentGuide.start();
			return;
		}
		
		if (!OptionsGeneral.wasLandscapeButtonTapped() && !OptionsGeneral.wasAnyLandscapeSelected()) {
			myCurrentGuide = new SelectLandscapeGuide(this);
			myCurrentGuide.start();
			return;
		}
		
		boolean isInstalledOnSd = myMobileFragment.isInstalledOnExternalStorage();
		// The storage location goes to the analytics tracker on every start that reaches this
		// point, whether or not the alert is then shown.
		Host.geti().getTracker().send(new HitBuilders.EventBuilder().setCategory("externalStorage").setLabel(Boolean.toString(isInstalledOnSd)).build());
		if (OptionsGeneral.isShowExternalStorageAlert() && isInstalledOnSd) {
			myCurrentGuide = new ExternalStorageAlertGuide(this);
			myCurrentGuide.start();
			return;
		}
		
		YoStageModel yostageModel = myMobileFragment.getApp().getView().screen.yostage.getModel();
		
		// Three things must all hold: the day model reports notable date 4, haveFun() is true, and
		// welcomeSeen has not been saved yet.
		boolean fun = yostageModel.momentModel.day.isNotableDate(4) && yostageModel.haveFun();
		boolean eggTime = false;
		if (fun && !yostageModel.eggHuntModel.welcomeSeen) eggTime = true;
		if (eggTime) {
			myCurrentGuide = new EggHuntWelcomeGuide(this);
			myCurrentGuide.start();
			return;
		}
		
		NewLandscapeAlertInfo newLandscapeAlertInfo = MobileFragment.AMERICANA_ALERT_INFO;
		boolean isLandscapeSelected = OptionsGeneral.wasNativeLandscapeSelected(newLandscapeAlertInfo.landscapeId);
		// Example: a landscape never selected, with install version code 100 against a release
		// code of 120, qualifies for the alert.
		boolean isInstallVersionBelowRequired = OptionsGeneral.getInstallVersionCode() < newLandscapeAlertInfo.releaseVersionCode;
		if (!isLandscapeSelected && isInstallVersionBelowRequired) {
			NewLandscapeAlertGuide ng = new NewLandscapeAlertGuide(this, newLandscapeAlertInfo);
			ng.start();
			return;
		}
		
		boolean isTutorialComplete = OptionsGeneral.wasHudSwipedUp() && OptionsGeneral.wasHudSwipedDown();
		
		// Example: launch count 1 with no HUD swipes gives true, so only a rate offer can follow.
		// Launch count 3 with only an upward swipe gives false, so the HUD swipe tutorial runs.
		boolean isFiveStarSuitable = isTutorialComplete || OptionsGeneral.getLaunchCount() < 2;
		if (isFiveStarSuitable) {
			// The rate offer also needs store linking allowed, a free build, no earlier offer
			// seen, no unexpired rate click, and a launch count that has reached the next
			// scheduled offer count. Otherwise nothing is shown.
			if (!HostModel.AVOID_STORE_LINKING && !OptionsGeneral.isRateOfferSeen() && !OptionsGeneral.isRateClickedExpired() && HostModel.isFree() && OptionsGeneral.getLaunchCount() >= OptionsGeneral.getNextRateOfferLaunchCount()) {
				myCurrentGuide = new RateGuide(this);
				myCurrentGuide.start();
				return;
			}
			return;
		}
		myCurrentGuide = new HudSwipeTutorialGuide(this);
		myCurrentGuide.start();
	}
	
	private EventListener onInitialLocationSearchGuideFinish = new EventListener() {

		@Override
		public void onEvent(Event e) {
			D.p("onInitialLocationSearchGuideFinish(), cancelled=" + myCurrentGuide.isCancelled());
			// Read before the guide is disposed and the field is nulled.
			boolean isCancelled = myCurrentGuide.isCancelled();
			myCurrentGuide.dispose();
			myCurrentGuide = null;
			if (isCancelled || DeviceProfile.isTv || OptionsGeneral.isTutorialComplete()) return;
			TimeSwipeGuide timeSwipeGuide = new TimeSwipeGuide(GuideController.this);
			// Set before start() so doStart launches the tutorial at once instead of waiting for
			// the restart timer.
			timeSwipeGuide.instant = true;
			myCurrentGuide = timeSwipeGuide;
			myCurrentGuide.onFinsih.add(onTimeSwipeFinish);
			myCurrentGuide.start();
		}
		
	};
	
	private EventListener onTimeSwipeFinish = new EventListener() {

		@Override
		public void onEvent(Event e) {
			boolean isCancelled = myCurrentGuide.isCancelled();
			myCurrentGuide.dispose();
			myCurrentGuide = null;
			// A cancelled time-swipe guide ends the chain. Otherwise the inspector tutorial runs
			// only if it is unfinished and the inspector is hidden.
			if (isCancelled || OptionsGeneral.isTutorialInspectorComplete() || OptionsInspector.isVisible()) return;
			myCurrentGuide = new InspectorTutorialGuide(GuideController.this);
			myCurrentGuide.onFinsih.add(onInspectorTutorialFinish);
			myCurrentGuide.start();
		}
		
	};
	
	private EventListener onInspectorTutorialFinish = new EventListener() {

		@Override
		public void onEvent(Event e) {
			myCurrentGuide.dispose();
			myCurrentGuide = null;
			
			if (OptionsGeneral.wasLandscapeButtonTapped() || OptionsGeneral.wasAnyLandscapeSelected()) return;
			myCurrentGuide = new SelectLandscapeGuide(GuideController.this);
			myCurrentGuide.start();
		}
		
	};
	
	/**
	 * Disposing a running guide cancels and finishes it, so its onFinsih listeners run inside this
	 * call. Their own dispose() call returns at once because the guide is already disposing.
	 */
	public void dispose() {
		if (myCurrentGuide != null) {
			myCurrentGuide.dispose();
			myCurrentGuide = null;
		}
	}

	public MobileFragment getMobileFragment() {
		return myMobileFragment;
	}

	private class InspectorTutorialGuide extends IdleGuide {

		public InspectorTutorialGuide(GuideController host) {
			super(host);
		}
		
		protected void launch() {
			// Starts the tutorial controller on the GL thread and skips it if fragment destruction
			// was requested before the task ran.
			getApp().glThreadController.queueEvent(new Runnable() {
				public void run() {
					if (isDestroyRequested()) return;
					TutorialInspectorTouchController c = getApp().getController().requestTutorialInspectorController();
					c.onFinish.add(onControllerFinish);
					c.start();
				}
			});
		}
		
		private EventListener onControllerFinish = new EventListener() {

			@Override
			public void onEvent(Event e) {
				if (isDestroyRequested()) return;
				// Fetches the controller again to unsubscribe, then returns to the main thread to
				// finish, checking for destruction on each thread.
				getApp().getController().requestTutorialInspectorController().onFinish.remove(this);
				RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
					public void run() {
						if (isDestroyRequested()) return;
						finish();
					}
				});
			}
			
		};

	}

	/**
	 * The checkbox starts checked, and its state when OK is pressed decides whether the alert
	 * shows on later starts. Cancelling leaves the option unchanged.
	 */
	private void openExternalStorageAlert() {
		View view = View.inflate(myMobileFragment.getActivity(), R.layout.alert_check_box, null);
		final CheckBox checkBox = (CheckBox)view.findViewById(R.id.alert_checkbox);
		checkBox.setChecked(true);
		checkBox.setText(RsLocale.get("Show again"));

		AlertDialog.Builder builder = new AlertDialog.Builder(myMobileFragment.getActivity());
		String title = RsLocale.get("YoWindow installed on an external storage.");
		String message = RsLocale.get("WARNING: YoWindow Wallpaper and Widgets may NOT be available when YoWindow is installed on an external storage (SD card).");
		builder.setMessage(message)
			   .setView(view)
			   .setCancelable(true)
			   .setTitle(title)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   OptionsGeneral.setShowExternalStorageAlert(checkBox.isChecked());
				   }
			   });
		AlertDialog alert = builder.create();
		alert.show();
		
	}

	private class ExternalStorageAlertGuide extends IdleGuide {

		public ExternalStorageAlertGuide(GuideController c) {
			super(c);
		}

		@Override
		protected void launch() {
			openExternalStorageAlert();
			// The dialog is not awaited. Like the HUD and rate guides below, this guide finishes
			// right after triggering its UI.
			finish();
		}
	
	}

	
	private class HudSwipeTutorialGuide extends IdleGuide {

		public HudSwipeTutorialGuide(GuideController c) {
			super(c);
		}

		@Override
		protected void launch() {
			myMobileFragment.startHudSwipeTutorial();
			finish();
		}
	
	}
	
	private class RateGuide extends IdleGuide {
		public RateGuide(GuideController c) {
			super(c);
		}
		
		@Override
		protected void launch() {
			myMobileFragment.getFiveStarDialogController().show(false);
			finish();
		}
	}

}
