/*
 * Plays the horse's "turn" track and then swaps its facing direction between 1 and 2. If the
 * horse's head is down, a head script runs first; otherwise, if firstLeg is nonzero, a stop script
 * runs first. The track starts when that sequence ends, or at once if the sequence is empty.
 * Finishing cancels the track and returns control to the horse unless it is disposed.
 */
package yo.lib.animals.horse.script;

import rs.lib.display.MovieClipPlayer;
import rs.lib.display.TrackScript;
import rs.lib.script.Script;
import rs.lib.script.SequenceScript;

import yo.lib.animals.horse.Horse;

public class HorseTurnScript extends HorseScript {
	
	private TrackScript myTrackScript;

	public HorseTurnScript(Horse horse) {
		super(horse);
	}

	@Override
	protected void doStart() {
		SequenceScript script = new SequenceScript();
		Horse horse = getHorse();
		if (horse.headDown) {
			HorseHeadScript s = new HorseHeadScript(getHorse());
			s.direction = 3;
			script.add(s);
		} 
		else if (horse.firstLeg != 0) {
			script.add(new HorseStopScript(horse));
		}

		if (script.getLength() != 0)
			runSubScript(script, onSubScriptFinish);
		else
			startTrack();
	}
	
	private Script.Callback onSubScriptFinish = new Script.Callback() {
		@Override
		public void onEvent(Script script) {
			startTrack();
		}
	};

	@Override
	protected void doFinish() {
		if (myTrackScript != null) {
			myTrackScript.cancel();
			myTrackScript = null;
		}
		if (!getHorse().isDisposed())
			getHorse().controlPoint();
	}

	private void startTrack() {
		Horse horse = getHorse();
		// Precondition: the horse must not be disposed by the time the track starts.
		if (horse.isDisposed()) throw new RuntimeException("disposed, horse.script=" + horse.getScript());
		MovieClipPlayer p = horse.getTrackStack().getTrackByName("turn");
		horse.getTrackStack().selectTrack(p);
		myTrackScript = new TrackScript(p);
		// Starts paused if this script is paused; doPlay() keeps the two in step afterwards.
		myTrackScript.setPlay(isPlay());
		myTrackScript.onFinishCallback = onTrackScriptFinish;
		myTrackScript.start();
	}
	
	private Script.Callback onTrackScriptFinish = new Script.Callback() {
		@Override
		public void onEvent(Script script) {
			// Ignores a track finish once this script is no longer running.
			if (!myIsRunning) return;
			Horse horse = getHorse();
			horse.getTrackStack().selectTrackByName("head_down").gotoStartFrame();
			// Flip between the two facing directions
			horse.setDirection(horse.getDirection() == 1 ? 2 : 1);
			finish();
		}
	};

	@Override
	protected void doPlay(boolean value) {
		if (myTrackScript != null)
			myTrackScript.setPlay(value);
	}

}
