package yo.lib.animals.horse.script;

import rs.lib.display.MovieClipPlayer;
import rs.lib.display.TrackScript;
import rs.lib.script.Script;

import yo.lib.animals.horse.Horse;

/**
 * A script acting on a horse.
 */
public abstract class HorseScript extends Script {
    private Horse myHorse;

    public HorseScript(Horse horse) {
        myHorse = horse;
    }

    public Horse getHorse() {
        return myHorse;
    }

    /**
     * Shows and plays the named track as a sub-script, then calls callback.
     */
    protected void runTrack(String name, Callback callback) {
        MovieClipPlayer p = myHorse.getTrackStack().selectTrackByName(name);
        runSubScript(new TrackScript(p), callback);
    }
}
