/*
 * Runs a Runnable later on the deferrer of the thread controller that was current at construction,
 * or the main controller if there was none. invalidate marks the action pending and queues it on
 * that controller's thread. The queued call, apply and cancel each clear the pending state, and
 * apply also runs the function at once. A stack trace taken at construction is attached to any
 * runtime error the function throws.
 */
package rs.lib.thread;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.util.RsUtil;

public class DeferredAction {

	private Runnable myFunction;
	private String myName;
	private IThreadController myThreadController;
	private Deferrer myDeferrer;
	private Exception myDebugStackException;
	private boolean myIsValid = true;

	private Runnable functionCall = new Runnable() {
		@Override
		public void run() {
			// Cleared before running so that the function can call invalidate again to schedule
			// another run.
			myIsValid = true;
			if (myFunction == null)
				return;
			try {
				myFunction.run();
			} catch (RuntimeException error) {
				throw new RuntimeException(
						"error="
								+ error
								+ ", name="
								+ myName
								+ ", e...\n"
								+ RsUtil.formatStackTrace(error)
								+ ", DeferredAction created on this stack...n"
								+ RsUtil.formatStackTrace(myDebugStackException));
			}
		}
	};

	public DeferredAction(Runnable func, String name) {
		myFunction = func;
		myName = name;
		myDebugStackException = new Exception();

		myThreadController = RsThreadManager.getCurrentThreadController();
		if (myThreadController == null)
			myThreadController = RsSystemContext.geti().mainThreadController;

		myDeferrer = myThreadController.getDeferrer();
	}

	public void dispose() {
		myDeferrer = null;
		myThreadController = null;
		myFunction = null;
	}

	public void invalidate() {
		Runnable rx = new Runnable() {

			@Override
			public void run() {
				// myIsValid is read and set here on the controller thread, so several invalidate
				// calls before the run add the call only once. When the controller is disposing,
				// the action stays invalid without being queued.
				if (myThreadController != null && myIsValid) {
					myIsValid = false;
					if (!myThreadController.isDisposing()) {
						if (myDeferrer == null)
							D.severeStackTrace("myDeferrer is null");
						else
							myDeferrer.add(functionCall, myName);
					}
				}

			}
		};

		IThreadController controller = myThreadController;
		if (controller == null)
			return;
		if (Thread.currentThread() == controller.getThread()) {
			rx.run();
		} else {
			controller.queueEvent(rx);
		}
	}

	public void cancel() {
		if (!myIsValid) {
			myIsValid = true;
			if (myDeferrer != null)
				myDeferrer.cancel(functionCall);
		}
	}

	/**
	 * Runs synchronously on the caller's thread, not on the controller's thread.
	 */
	public void apply() {
		if (!myIsValid) {
			cancel();
			functionCall.run();
		}
	}

	public boolean isValid() {
		return myIsValid;
	}
}
