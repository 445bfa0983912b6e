/*
 * Base badge whose subclasses override start() and need() and dispatch onNeedChange when need
 * flips.
 */
package yo.app.view.eventBox;

import rs.lib.controls.RsControl;
import rs.lib.event.Signal;

public class EventBadge extends RsControl {

	public final Signal onNeedChange = new Signal();

	public EventBadge() {
		super();
	}
	
	public void start() {
		// override this
	}
	
	public boolean need() {
		// override this
		return false;
	}

}
