package yo.lib.animals.horse;

import java.util.HashMap;

import rs.lib.display.MovieClipPlayer;
import rs.lib.script.Script;

/**
 * A horse: its facing (direction 1 or 2), head and legs state, the tracks of its clip by name and
 * the script it runs; when a script ends it calls controlPoint() to give control back.
 */
public class Horse {
    public boolean headDown;
    /** The leg that moves first in the current step, 0 when the legs are at rest. */
    public int firstLeg;
    private int myDirection = 1;
    private Script myScript;
    private boolean myIsDisposed;
    private final TrackStack myTrackStack = new TrackStack();

    /**
     * The horse's tracks; the selected one is the only clip shown.
     */
    public static class TrackStack {
        private final HashMap<String, MovieClipPlayer> myTracks = new HashMap<String, MovieClipPlayer>();

        public void add(String name, MovieClipPlayer player) {
            myTracks.put(name, player);
            player.getClip().setVisible(false);
        }

        public MovieClipPlayer getTrackByName(String name) {
            return myTracks.get(name);
        }

        public void selectTrack(MovieClipPlayer player) {
            for (MovieClipPlayer p : myTracks.values()) {
                p.getClip().setVisible(p == player);
            }
        }

        public MovieClipPlayer selectTrackByName(String name) {
            MovieClipPlayer p = getTrackByName(name);
            selectTrack(p);
            return p;
        }
    }

    public TrackStack getTrackStack() {
        return myTrackStack;
    }

    public int getDirection() {
        return myDirection;
    }

    public void setDirection(int direction) {
        myDirection = direction;
    }

    public Script getScript() {
        return myScript;
    }

    public void runScript(Script script) {
        myScript = script;
        script.start();
    }

    /**
     * The current script is over; the horse stands until it is given the next one.
     */
    public void controlPoint() {
        myScript = null;
    }

    public boolean isDisposed() {
        return myIsDisposed;
    }

    public void dispose() {
        if (myScript != null) myScript.cancel();
        myIsDisposed = true;
    }
}
