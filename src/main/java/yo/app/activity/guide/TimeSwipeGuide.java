/*
 * Runs the time-swipe tutorial either at once (instant) or after RESTART_DELAY, and finishes when
 * the options report the tutorial complete. The timer is built in the constructor and reused:
 * pause stops it, resume resets and restarts it until launch, and touches never affect it. doStart
 * and doFinish log the tutorial_begin and tutorial_complete analytics events and add and remove
 * the options listener.
 */
package yo.app.activity.guide;

import android.os.Bundle;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.RsUtil;
import rs.lib.util.Timer;

import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;

public class TimeSwipeGuide extends Guide {
	private static final long RESTART_DELAY = 5000;
	private Timer myTimer;
	private boolean myIsLaunched;
	private Exception myLastDisposeException;
	public boolean instant = false;
	
	public TimeSwipeGuide(GuideController c) {
		super(c);
		myTimer = new Timer(RESTART_DELAY, 1);
		myTimer.onTick.add(onTick);
	}

	@Override
	protected void doDispose() {
		if (myLastDisposeException != null) {
			// The stack of the first dispose is recorded so a second call reports where the first
			// one came from.
			throw new RuntimeException("second dispose\nlastDisposeException...\n" + RsUtil.formatStackTrace(myLastDisposeException));
		}
		myTimer.stop();
		myTimer.onTick.remove(onTick);
		// Guide.dispose cancels a running guide before calling this, so doFinish still sees the
		// timer before it becomes null.
		myTimer = null;
		myLastDisposeException = new Exception();
	}

	@Override
	protected void doStart() {
		Bundle bundle = new Bundle();
		Host.geti().firebaseAnalytics.logEvent("tutorial_begin", bundle);
		Options.getRead().onChange.add(onOptionsChange);
		if (instant) {
			launch();
		}
		else {
			if (!getMobileFragment().isPaused()) {
				myTimer.start();
			}
		}
	}

	@Override
	protected void doFinish() {
		Bundle bundle = new Bundle();
		Host.geti().firebaseAnalytics.logEvent("tutorial_complete", bundle);		
		Options.getRead().onChange.remove(onOptionsChange);
		myTimer.stop();
	}
	
	@Override
	protected void doPause() {
		myTimer.stop();
	}
	
	@Override
	protected void doResume() {
		if (!myIsLaunched) {
			myTimer.reset();
			myTimer.start();
		}
	}
	
	private void launch() {
		myIsLaunched = true;
		getMobileFragment().startTimeSwipeTutorial();
	}
	
	private EventListener onOptionsChange = new EventListener() {
		
		@Override
		public void onEvent(Event e) {
			if (OptionsGeneral.isTutorialComplete()) finish();
		}
	
	};

	private final EventListener onTick = new EventListener() {

		@Override
		public void onEvent(Event e) {
			launch();
		}
		
	};
	
}
