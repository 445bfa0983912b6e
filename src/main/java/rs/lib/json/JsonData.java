/*
 * Keeps a JSONObject together with a deferred validation step. invalidate, apply and cancel are
 * passed on to a DeferredAction that wraps the validate runnable. When that runnable runs, it
 * calls the doValidate hook and then dispatches onChange with null. setJson and those three
 * controls throw unless called on the main thread that RsSystemContext reports. After dispose the
 * action field is null, so dispose must be the last call.
 */
package rs.lib.json;

import org.json.JSONObject;

import rs.lib.RsSystemContext;
import rs.lib.event.Signal;
import rs.lib.thread.DeferredAction;

public class JsonData {
	/**
	 * Runs the doValidate hook before dispatching, so onChange listeners see the state it leaves
	 * behind.
	 */
	private Runnable validate = new Runnable() {

		@Override
		public void run() {
			JsonData.this.doValidate();
			onChange.dispatch(null);
		}
	};
	public Signal onChange = new Signal();
	protected JSONObject myJson = new JSONObject();
	private DeferredAction myValidateAction = new DeferredAction(validate, "XmlData.validate()");
	
	public void dispose() {
		myValidateAction.dispose();
		myValidateAction = null;
	}
	
	public void setJson(JSONObject json) {
		if(Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread())
			throw new RuntimeException("Not main thread");
		myJson = json;
	}

	public JSONObject getJson() {
		return myJson;
	}
	
	/**
	 * Hook for subclasses; empty here, so validation by default only fires onChange.
	 */
	protected void doValidate() {
		
	}
	
	public void apply() {
		if(Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread())
			throw new RuntimeException("Not main thread");
		myValidateAction.apply();
	}
	
	public void cancel() {
		if(Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread())
			throw new RuntimeException("Not main thread");
		myValidateAction.cancel();
	}
	
	public void invalidate() {
		if(Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread())
			throw new RuntimeException("Not main thread");
		myValidateAction.invalidate();
	}
	
	@Override
	public String toString() {
		// Gives the compact single-line text from JsonUtil.format, or null when no JSON is held,
		// for example after setJson(null).
		return myJson == null ? null : JsonUtil.format(myJson);
	}
}
