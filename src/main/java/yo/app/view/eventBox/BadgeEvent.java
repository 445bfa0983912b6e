/*
 * Event named "badge" carrying the EventBadge whose need changed.
 */
package yo.app.view.eventBox;

import rs.lib.event.Event;

public class BadgeEvent extends Event {

	public EventBadge badge;

	public BadgeEvent(EventBadge badge) {
		super("badge");
		this.badge = badge;
	}

}
