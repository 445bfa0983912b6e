package yo.lib.animals.horse.script;

import rs.lib.script.Script;

import yo.lib.animals.horse.Horse;

/**
 * Moves the horse's head: direction 3 raises it ("head_up"), any other lowers it ("head_down").
 */
public class HorseHeadScript extends HorseScript {
    public int direction = 1;

    public HorseHeadScript(Horse horse) {
        super(horse);
    }

    @Override
    protected void doStart() {
        runTrack(direction == 3 ? "head_up" : "head_down", new Callback() {
            public void onEvent(Script script) {
                getHorse().headDown = direction != 3;
                finish();
            }
        });
    }
}
