/*
 * Horizontal flow container holding a Christmas badge and an egg-hunt badge. start() starts each
 * badge, subscribes to its need changes and adds it only if needed now. Later BadgeEvents attach
 * or detach the badge by its current need(). doDispose() unsubscribes every badge before the base
 * disposes.
 */
package yo.app.view.eventBox;

import java.util.ArrayList;

import rs.lib.controls.RsFlowContainer;
import rs.lib.controls.layout.HorizontalLayout;
import rs.lib.display.DisplayUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.app.App;

/**
 * Shows 0-n event indicators
 */
public class EventBox extends RsFlowContainer {
	private ArrayList<EventBadge> myBadges = new ArrayList<EventBadge>();

	public EventBox(App app) {
		super(createLayout());
		myBadges.add(new ChristmasBadge(app));
		myBadges.add(new EggHuntBadge(app));
	}

	@Override
	protected void doDispose() {
		int n = myBadges.size();
		for(int i = 0; i < n; i++) {
			myBadges.get(i).onNeedChange.remove(onBadgeChange);
		}
		super.doDispose();
	}
	
	public void start() {
		int n = myBadges.size();
		for(int i = 0; i < n; i++) {
			EventBadge badge = myBadges.get(i);
			badge.start();
			badge.onNeedChange.add(onBadgeChange);
			if (badge.need()) addChild(badge);
		}
	}
	
	private EventListener onBadgeChange = new EventListener() {
		@Override
		public void onEvent(Event e) {
			BadgeEvent event = (BadgeEvent)e;
			EventBadge badge = event.badge;
			DisplayUtil.nest(EventBox.this, event.badge, badge.need());
		}
	};

	private static HorizontalLayout createLayout() {
		return new HorizontalLayout();
	}

}
