/*
 * After the idle delay, highlights the header's landscape button on the GL thread and waits for it
 * to be pressed. The press removes the listener, stops the highlight and finishes through
 * glFinish, so onFinsih fires on the main thread.
 */
package yo.app.activity.guide;

import rs.lib.controls.AlphaSkin;
import rs.lib.controls.RsButton;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

public class SelectLandscapeGuide extends IdleGuide {

	public SelectLandscapeGuide(GuideController c) {
		super(c);
	}

	@Override
	protected void launch() {
		getApp().glThreadController.queueEvent(new Runnable() {
			public void run() {
				// Skips the highlight if fragment destruction was requested before the queued task
				// ran.
				if (isDestroyRequested()) return;
				glStart();
			}
		});
	}

	private void glStart() {
		RsButton b = getApp().getView().screen.getHeaderController().getView().landscapeButton;
		b.onAction.add(onLandscapeButtonAction);
		AlphaSkin skin = (AlphaSkin)b.getDefaultSkin();
		skin.startHighlight();
	}
	
	private EventListener onLandscapeButtonAction = new EventListener() {
		@Override
		public void onEvent(Event e) {
			RsButton b = getApp().getView().screen.getHeaderController().getView().landscapeButton;
			b.onAction.remove(this);
			AlphaSkin skin = (AlphaSkin)b.getDefaultSkin();
			skin.stopHighlight();
			glFinish();
		}

	};

}
