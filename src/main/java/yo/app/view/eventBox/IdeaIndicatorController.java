/*
 * Shows a bulb sprite from the UI atlas, tinted with COLOR. While the indicator is visible, a
 * ticker listener re-tints it every tick with an alpha that pulses over a two-second cycle.
 */
package yo.app.view.eventBox;

import rs.lib.color.CtvUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Sprite;
import rs.lib.texture.TextureAtlas;
import rs.lib.time.Ticker;

import yo.lib.YoLibrary;

public class IdeaIndicatorController {
	public static final int COLOR = 0x1577C3;
	private static final float MAX_ALPHA = 0.9f;
	private static final float MIN_BLINK_ALPHA = 0.2f;
	private static int IDLE = 1;
	private static int BLINK = 2;
	private EventListener tick = new EventListener () {

		@Override
		public void onEvent (Event event) {
			float delta = myTicker.lastDeltaMs;
			if (myState == BLINK) {
				// The position within a 2000 ms wall-clock cycle gives the phase, so every
				// instance blinks in step.
				float cycle = (float)(System.currentTimeMillis() % 2000);
				// The alpha rises and falls in a V shape: cycle 0 gives 0.5*0.7+0.2 = 0.55 and
				// cycle 1000 gives 0.2.
				float alpha = (float)(Math.abs(cycle/2000 - 0.5) * (MAX_ALPHA - MIN_BLINK_ALPHA) + MIN_BLINK_ALPHA);

				CtvUtil.colorLightTransform(view.requestColorTransform(), COLOR, alpha);
				view.applyColorTransform();
			}
			
		}
		
	};
	public Sprite view;
	private int myState = IDLE;
	private boolean myIsVisible = true;
	private Ticker myTicker;
	
	public IdeaIndicatorController(Ticker ticker) {
		myTicker = ticker;
		int color = 0x1577C3;
		TextureAtlas atlas = YoLibrary.getThreadInstance().uiAtlas;
		view = new Sprite(atlas.createTexture("idea-bulb"));
		view.setColorLight(color);
		// The state is set to BLINK right away, so the tick listener animates from the start.
		myState = BLINK;
		start();
	}

	public void setVisible (boolean v) {
		// Returning on an unchanged value keeps the tick listener from being added twice.
		if (myIsVisible == v) return;
		myIsVisible = v;
		if (v)
			start();
		else
			stop();
		view.setVisible(v);
		// Calls the handler directly so the tint updates now instead of on the next tick.
		tick.onEvent(null);
	}

	private void start () {
		myTicker.onTick.add(tick);
	}

	private void stop () {
		myTicker.onTick.remove(tick);
	}
}
