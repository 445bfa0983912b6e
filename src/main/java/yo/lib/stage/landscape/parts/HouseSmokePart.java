/*
 * Runs a chimney smoke effect whose puffs play only while the part plays and a local time monitor
 * reports "on". doStart builds the monitor from event windows (three random ones unless setEvents
 * ran first), sets it to the stage moment and creates the Smoke at the stored position scaled by
 * the vector scale. doStart must run before doAttach and doDispose, which use the monitor and
 * smoke it creates. Attach adds the smoke and listens for monitor changes; stage model changes
 * update temperature, wind and tint, and validateLife switches the smoke on or off.
 */
package yo.lib.stage.landscape.parts;

import java.util.ArrayList;
import java.util.List;

import rs.lib.D;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.Texture;
import rs.lib.time.LocalTimeMonitor;
import rs.lib.time.LocalTimeMonitorEvent;
import rs.lib.util.RandomUtil;
import rs.lib.util.RsUtil;

import yo.lib.effects.smoke.Smoke;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;

public class HouseSmokePart extends LandscapePart {
	public static boolean DEBUG = false;
	private static final float START_AGE_MS = 5 * 60 * 1000L;
	/**
	 * Used when the weather reports a NaN temperature.
	 */
	private static final float DEFAULT_TEMPERATURE = 10;
	private EventListener onFireChange = new EventListener() {
		public void onEvent(Event e) {
			validateLife();
		}
	};
	private List<LocalTimeMonitorEvent> myEvents;
	private LocalTimeMonitor myFireMonitor;
	private Smoke mySmoke;
	private float myX = 0;
	private float myY = 0;
	/**
	 * Distance given to findColorTransform when tinting the smoke.
	 */
	private float myDistance = 1000;
	private boolean mySmoothSwitch = true;

	public HouseSmokePart(float distance) {
		this(distance, "smoke");
	}
	
	public HouseSmokePart(float distance, String name) {
		super(name);
		myDistance = distance;
	}
	
	protected void doStart() {
		// Random windows are built only when none were supplied by setEvents before start.
		if(myEvents == null) {
			randomiseEvents();
		}
		myFireMonitor = new LocalTimeMonitor();
		myFireMonitor.setEvents(myEvents);
		// The monitor follows the stage moment, so its "on"/"off" state tracks the scene's local
		// time.
		myFireMonitor.setMoment(getLandscape().getStageModel().momentModel.moment);
		Texture[] textures = myLandscape.getYoStage().getTextures().landscapeShareTask.getSpriteTree().buildTexturesForKey("Puff2");
		Smoke smoke = new Smoke();
		smoke.setPuffTextures(textures);
		smoke.rotationEnabled = false;
		smoke.setDensityFactor(1);
		float scale = getVectorScale();
		smoke.setX(myX * scale);
		smoke.setY(myY * scale);
		mySmoke = smoke;
	}
	
	protected void doDispose() {
		myFireMonitor.dispose();
		mySmoke.dispose();
		mySmoke = null;
	}
	
	protected void doAttach() {
		getContentContainer().addChild(mySmoke);
		myFireMonitor.onEvent.add(onFireChange);
		// Runs after the smoke is added and the listener registered, so the smoke starts with the
		// current weather, tint and play state.
		update();
	}
	
	protected void doDetach() {
		getContentContainer().removeChild(mySmoke);
		myFireMonitor.onEvent.remove(onFireChange);
	}
	
	protected void doPlay(boolean value) {
		validateLife();
	}
	
	protected void doStageModelChange(YoStageModelDelta delta) {
		stageModel.getWindSpeed2d();
		if(delta.all || delta.weather) {
			update();
		}
		else if(delta.light) {
			updateLight();
		}
	}
	
	private void update() {
		float windSpeed = stageModel.getWindSpeed2d();
		if (DEBUG) {}
		// A NaN wind speed counts as calm.
		if(Float.isNaN(windSpeed)) windSpeed = 0;
		float temperature = stageModel.getWeather().temperature.value;
		if(Float.isNaN(temperature)) temperature = DEFAULT_TEMPERATURE;
		if(DEBUG) {}
		mySmoke.setTemperature(temperature);
		updateLight();
		// Wind speed is passed on only when it differs from the smoke's current value.
		if(mySmoke.getWindSpeed() != windSpeed) {
			mySmoke.setWindSpeed(windSpeed);
			if (mySmoke.isPlay()) {}
		}
		validateLife();
	}

	private void updateLight() {
		// The smoke hands out its array, findColorTransform fills it for myDistance, and
		// applyColorTransform applies it.
		float[] ctv = mySmoke.requestColorTransform();
		stageModel.findColorTransform(ctv, myDistance);
		mySmoke.applyColorTransform();
	}

	private void validateLife() {
		boolean life = checkLife();
		// Nothing changes when the smoke's play state already matches.
		if(mySmoke.isPlay() == life) return;
		if (!life) {
			// Switching off clears existing puffs; switching on calls saturate before play
			// resumes.
			mySmoke.clearPuffs();
		}
		
		if (life) {
			mySmoke.saturate();
		}
		
		mySmoke.setPlay(life);
	}
	
	private boolean checkLife() {
		// && binds tighter than ||, so this reads (playing and monitor "on") or DEBUG or screen
		// shooting; either flag turns smoke on even while paused.
		boolean result = isPlay() && RsUtil.equal(myFireMonitor.getState(), "on") || DEBUG || D.SCREEN_SHOOTING;
		
		return result;
	}
	
	private void randomiseEvents() {
		myEvents = new ArrayList<LocalTimeMonitorEvent>();
		// morning
		float a = RandomUtil.range2(7, 9); 
		float a1 = RandomUtil.range2(a + 0.5f, 10);
		myEvents.add(new LocalTimeMonitorEvent(a, "on"));
		myEvents.add(new LocalTimeMonitorEvent(a1, "off"));
		// noon
		a = RandomUtil.range2(13, 15); 
		a1 = RandomUtil.range2(a + 0.5f, 16);
		myEvents.add(new LocalTimeMonitorEvent(a, "on"));
		myEvents.add(new LocalTimeMonitorEvent(a1, "off"));
		// evening
		a = RandomUtil.range2(17, 21); 
		a1 = RandomUtil.range2(a + 0.5f, 23);
		myEvents.add(new LocalTimeMonitorEvent(a, "on"));
		myEvents.add(new LocalTimeMonitorEvent(a1, "off"));
	}

	public void setLocation(float x, float y) {
		myX = x;
		myY = y;
		// When not attached, the values are only stored.
		if (myIsAttached) {
			mySmoke.setX(x * getVectorScale());
			mySmoke.setY(y * getVectorScale());
		}
	}
	
	public void setEvents(List<LocalTimeMonitorEvent> events) {
		myEvents = events;
	}

	public Smoke getSmoke() {
		return mySmoke;
	}
}
