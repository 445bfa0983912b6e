/*
 * Ties a Script's run to one MovieClipPlayer. Starting rewinds the player and listens for its
 * finish, which finishes the script. Pausing and resuming while running pass through to the
 * player, and finishing stops it and stops listening.
 */
package rs.lib.display;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.script.Script;

/**
 * Plays one MovieClipPlayer track from its start frame and finishes when the track ends.
 */
public class TrackScript extends Script {
    private final MovieClipPlayer myPlayer;

    private final EventListener onTrackFinish = new EventListener() {
        @Override
        public void onEvent(Event e) {
            finish();
        }
    };

    public TrackScript(MovieClipPlayer player) {
        myPlayer = player;
    }

    @Override
    protected void doStart() {
        myPlayer.gotoStartFrame();
        myPlayer.onFinish.add(onTrackFinish);
        // A script started paused leaves the player stopped.
        myPlayer.setPlay(isPlay());
    }

    @Override
    protected void doPlay(boolean value) {
        if (myIsRunning) myPlayer.setPlay(value);
    }

    @Override
    protected void doFinish() {
        myPlayer.onFinish.remove(onTrackFinish);
        myPlayer.setPlay(false);
    }
}
