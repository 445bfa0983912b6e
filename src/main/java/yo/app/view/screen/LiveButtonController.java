/*
 * Controls a "LIVE" button that is shown when the moment is not live and no live transition is
 * pending. The button slides horizontally between a visible x and an invisible x with a 500 ms
 * animator. Moment changes call updateLiveButton(), which lazily creates the view, toggles its
 * focusability and sets the target x. Pressing it stops stage touch handling and asks the moment
 * controller to go live. The interactive state and both x positions can be set before the view
 * exists.
 */
package yo.app.view.screen;

import rs.lib.D;
import rs.lib.DeviceProfile;
import rs.lib.animator.Animator;
import rs.lib.animator.ObjectAnimator;
import rs.lib.controls.RsButton;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.locale.RsLocale;

public class LiveButtonController {
	private AppScreen myHost;
	private boolean myIsVisible;
	private RsButton myView;
	private ObjectAnimator myXAnimator;
	private int myVisibleX = 0;
	private int myInvisibleX = 0;
	/**
	 * NaN never equals any value, so the first setTargetX call always proceeds.
	 */
	private float myTargetX = Float.NaN;
	/**
	 * Holds the interactive flag requested before createView() runs; createView applies it.
	 */
	private boolean myInitInteractive = true;

	public LiveButtonController (AppScreen host) {
		myHost = host;
		host.getApp().getModel().getMomentModel().moment.onChange.add(onModelMomentChange);
		myHost.getApp().getMomentController().onLiveTransitionStateChange.add(onLiveTransitionStateChange);
		if (D.debug) RsLocale.onChange.add(onLocaleChange);
		D.logLiveButton("LiveButtonController()");
	}

	public void dispose () {
		myHost.getApp().getModel().getMomentModel().moment.onChange.remove(onModelMomentChange);
		myHost.getApp().getMomentController().onLiveTransitionStateChange.remove(onLiveTransitionStateChange);
		if (D.debug) RsLocale.onChange.remove(onLocaleChange);
	}

	private final EventListener onLiveTransitionStateChange = new EventListener() {
		@Override
		public void onEvent (Event e) {
		}
	};

	/**
	 * The view starts hidden and is only revealed by the animator listener or by setTargetX's
	 * first call.
	 */
	public RsButton createView () {
		D.logLiveButton("LiveButtonController.createView()");
		RsButton view = new RsButton();
		myView = view;
		myView.setVisible(false);
		view.name = "yo-live-button";
		view.touchTransparent = true;
		view.init();
		view.setHudReadConflict(myHost.getHudReadConflict());
		view.onAction.add(onLiveAction);
		view.setInteractive(myInitInteractive);

		view.getLabel().setText(RsLocale.get("LIVE"));

		return view;
	}

	private EventListener onModelMomentChange = new EventListener() {
		@Override
		public void onEvent (Event e) {
			updateLiveButton();
		}
	};

	private EventListener onLocaleChange = new EventListener() {
		@Override
		public void onEvent (Event e) {
			// Registered only in debug builds; the label refresh is queued onto the host's thread
			// controller.
			myHost.getThreadController().queueEvent(new Runnable() {
				@Override
				public void run () {
					updateButtonText();
				}
			});
		}
	};

	private void updateButtonText () {
		getView().getLabel().setText(RsLocale.get("LIVE"));
		getView().invalidate();
	}

	private void updateLiveButton () {
		boolean isLive = myHost.getApp().getModel().getMomentModel().moment.isLive();
		boolean isWaitingForLive = myHost.getApp().getMomentController().isLiveTransitionPending();
		boolean isVisible = !isLive && !isWaitingForLive;
		// Work happens only when visibility flips. Showing moves the button only if the view is
		// already attached; hiding needs an existing view.
		if (myIsVisible != isVisible) {
			myIsVisible = isVisible;
			myHost.invalidate();
			if (isVisible) {
				if (myView == null) createView();
				myView.setFocusable(true);
				if (myView.parent != null) {
					setTargetX(myVisibleX);
				}
			} else if (myView != null) {
				myView.setFocusable(false);
				setTargetX(myInvisibleX);
			}
		}
	}

	public boolean isVisible () {
		return myIsVisible;
	}

	private void setTargetX (float targetX) {
		if (myTargetX == targetX) return;
		myTargetX = targetX;

		// The first call creates the animator but does not animate: it places the button at the
		// target x and applies the current visibility directly.
		if (myXAnimator == null) {
			ObjectAnimator a = ObjectAnimator.ofFloat(myView, "x");
			a.setDuration(500);
			myXAnimator = a;
			myView.setX(targetX);
			myView.setVisible(myIsVisible);
			myXAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart (Animator animator) {
					// Visibility is forced on when an animation starts so a slide-out can be seen,
					// and the final state is applied when it ends.
					myView.setVisible(true);
				}

				@Override
				public void onAnimationEnd (Animator animator) {
					myView.setVisible(myIsVisible);
				}

				@Override
				public void onAnimationCancel (Animator animator) {

				}

				@Override
				public void onAnimationRepeat (Animator animator) {

				}
			});
		} else {
			// Later calls retarget the animator from its current position, cancel any running
			// slide, and restart it.
			myXAnimator.setFloatValues(targetX);
			if (myXAnimator.isRunning()) {
				myXAnimator.cancel();
			}
			myXAnimator.start();
		}
	}

	private EventListener onLiveAction = new EventListener() {
		@Override
		public void onEvent (Event e) {
			myHost.getApp().getView().screen.getStageTouchController().stop();
			myHost.getApp().getMomentController().goLive();

			// On TV, if the button held focus when pressed, focus moves to the forecast panel
			// view.
			if (DeviceProfile.isTv && myView.isFocused()) {
				myHost.getForecastPanelController().getView().setFocused(true);
			}
		}
	};

	public RsButton getView () {
		return myView;
	}

	public void setInteractive (boolean value) {
		if (myView == null) {
			myInitInteractive = value;
		} else {
			myView.setInteractive(value);
		}
	}

	/**
	 * A new visible x animates the button there only while it is shown; otherwise the value is
	 * just stored for the next show.
	 */
	public void setVisibleX (int value) {
		if (myVisibleX != value) {
			myVisibleX = value;
			if (myIsVisible) {
				setTargetX(myVisibleX);
			}
		}
	}

	public void setInvisibleX (int value) {
		if (myInvisibleX != value) {
			myInvisibleX = value;
			if (!myIsVisible) {
				setTargetX(myInvisibleX);
			}
		}
	}
}
