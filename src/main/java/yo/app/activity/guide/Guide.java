/*
 * Base lifecycle for the onboarding guides run by a GuideController. start() subscribes to the
 * main activity's pause and resume signals and to touches on the GL view, then calls the doStart
 * hook. finish() removes those same listeners, calls doFinish and dispatches onFinsih, which is
 * how the controller learns it can chain the next guide. cancel() only marks the guide cancelled
 * before finishing, and dispose() cancels a guide that is still running before calling doDispose.
 */
package yo.app.activity.guide;

import rs.lib.RsSystemContext;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;

import yo.app.App;
import yo.app.activity.MainActivity;
import yo.app.activity.MobileFragment;

public class Guide {
	protected boolean myIsDisposing;
	protected boolean myIsRunning;
	protected boolean myIsCancelled;
	private final GuideController myHost;
	private EventListener onPause = new EventListener() {
		@Override
		public void onEvent(Event event) {
			doPause();
		}
	};
	private EventListener onResume = new EventListener() {
		@Override
		public void onEvent(Event event) {
			doResume();
		}
	};
	private EventListener onViewTouch = new EventListener() {
		@Override
		public void onEvent(Event event) {
			doViewTouch();
		}
	};
	public Signal onFinsih = new Signal();

	public Guide(GuideController host) {
		myHost = host;
	}

	public final void dispose() {
		// Because of this guard, any later call returns at once, so doDispose runs once per
		// instance.
		if (myIsDisposing) return;
		myIsDisposing = true;
		// Cancel runs before doDispose, so subclasses still have their state during doFinish.
		if(myIsRunning) cancel();
		doDispose();
	}

	protected void doDispose() {

	}
	
	public final void start() {
		myIsRunning = true;
		getMainActivity().onPauseSignal.add(onPause);
		getMainActivity().onResumeSignal.add(onResume);
		getMobileFragment().getApp().getView().glView.onTouch.add(onViewTouch);
		doStart();
	}

	protected void doStart() {
		
	}

	public void cancel() {
		myIsCancelled = true;
		finish();
	}

	public void finish() {
		myIsRunning = false;
		getMainActivity().onPauseSignal.remove(onPause);
		getMainActivity().onResumeSignal.remove(onResume);
		getMobileFragment().getApp().getView().glView.onTouch.remove(onViewTouch);
		doFinish();
		onFinsih.dispatch(null);
	}

	protected void doFinish() {
		
	}

	protected void doPause() {
		
	}

	protected void doResume() {
		
	}

	protected void doViewTouch() {
		
	}

	protected MobileFragment getMobileFragment() {
		return myHost.getMobileFragment();
	}

	protected MainActivity getMainActivity() {
		return getMobileFragment().getMainActivity();
	}

	protected App getApp() {
		return getMobileFragment().getApp();
	}

	protected boolean isDestroyRequested() {
		return getMobileFragment().isDestroyRequested();
	}

	public boolean isCancelled() {
		return myIsCancelled;
	}

	protected void glFinish() {
		// Queues finish() on the main thread for callers running on the GL thread, so listener
		// removal and onFinsih happen there.
		RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

}
