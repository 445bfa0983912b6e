/*
 * Plays the horse's "stop" track as a sub-script and, only when it ends, marks the legs at rest
 * with firstLeg 0 before finishing.
 */
package yo.lib.animals.horse.script;

import rs.lib.script.Script;

import yo.lib.animals.horse.Horse;

/**
 * Brings the moving legs to rest ("stop" track).
 */
public class HorseStopScript extends HorseScript {
    public HorseStopScript(Horse horse) {
        super(horse);
    }

    @Override
    protected void doStart() {
        runTrack("stop", new Callback() {
            public void onEvent(Script script) {
                getHorse().firstLeg = 0;
                finish();
            }
        });
    }
}
