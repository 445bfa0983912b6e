/*
 * A guide that calls the subclass's launch() only after IDLE_DELAY passes with no touches on the
 * GL view. doStart arms a timer unless the fragment is paused, and each touch before launch resets
 * and restarts it. Pause stops the timer, and resume restarts it from the full delay, creating it
 * if start ran while paused. Once the tick sets myIsLaunched, touches and resumes no longer affect
 * it, and doFinish stops and drops the timer.
 */
package yo.app.activity.guide;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.util.Timer;

public abstract class IdleGuide extends Guide {
	private static final long IDLE_DELAY = 5000;
	private Timer myTimer;
	public Runnable runnable;
	private final EventListener onTick = new EventListener() {

		@Override
		public void onEvent(Event e) {
			// Set before launch() so a touch or resume arriving during launch does not restart the
			// timer.
			myIsLaunched = true;
			launch();
		}
		
	};
	private boolean myIsLaunched;
	public IdleGuide(GuideController c) {
		super(c);
	}

	@Override
	protected void doDispose() {
	}
	
	@Override
	protected void doStart() {
		log += "doStart(), paused=" + getMobileFragment().isPaused() + "\n";
		if (!getMobileFragment().isPaused()) {
			myTimer = createTimer();
			myTimer.start();
		}
	}

	@Override
	protected void doPause() {
		log += "doPause(), myTimer=" + myTimer + "\n";
		if (myTimer != null) {
			myTimer.stop();
		}
	}
	
	private String log = "";
	
	@Override
	protected void doResume() {
		log += "doResume(), launched=" + myIsLaunched + ", myTimer=" + myTimer + "\n";
		if (!myIsLaunched) {
			// The timer is null when start() ran while paused, so the first resume creates it.
			if (myTimer == null) {
				myTimer = createTimer();
				myTimer.start();
			}
			else {
				myTimer.reset();
				myTimer.start();
			}
		}
	}

	private Timer createTimer() {
		Timer t = new Timer(IDLE_DELAY, 1);
		t.onTick.add(onTick);
		return t;
	}

	@Override
	protected void doFinish() {
		log += "doFinish(), myTimer=myTimer\n";
		if (myTimer != null) {
			myTimer.stop();
			myTimer.onTick.remove(onTick);
			myTimer = null;
		}
	}
	
	protected abstract void launch();

	@Override
	protected void doViewTouch() {
		log += "doViewTouch(), myTimer=" + myTimer + ", myIsLaunched=" + myIsLaunched + ", paused=" + this.getMainActivity().isPaused() + "\n";
		if (!myIsLaunched) {
			if (myTimer == null) {
				// In beta builds a missing timer throws with the accumulated log; otherwise the
				// touch is ignored.
				if (D.beta) {
					throw new RuntimeException("myTimer is null. this=" + this + ", myIsDisposing=" + myIsDisposing + ", myIsCancelled=" + myIsCancelled + ", myIsRunning=" + myIsRunning + "\nlog..." + log);
				}
				return;
			}
			
			myTimer.reset();
			myTimer.start();
		}
	}
}
