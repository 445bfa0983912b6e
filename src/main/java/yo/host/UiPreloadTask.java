/*
 * The constructor only creates the atlas load task. start() subscribes to that task's finish
 * signal and starts it, and the listener turns its outcome into this task's: nothing after a
 * cancel, errorFinish with its error, or done.
 */
package yo.host;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.PixiRenderer;
import rs.lib.task.Task;
import rs.lib.texture.TextureAtlas;
import rs.lib.texture.TextureAtlasLoadTask;

/**
 * Loads the UI texture atlas (assets "ui.json" and "ui.png"). After release() the atlas stays with
 * whoever took it through getAtlas().
 */
public class UiPreloadTask extends Task {
    private TextureAtlasLoadTask myAtlasTask;

    private EventListener onAtlasFinish = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (myAtlasTask.isCancelled()) return;
            if (myAtlasTask.getError() != null) errorFinish(myAtlasTask.getError());
            else done();
        }
    };

    public UiPreloadTask(PixiRenderer renderer) {
        setName("UiPreloadTask");
        myAtlasTask = new TextureAtlasLoadTask(renderer, "ui");
    }

    @Override
    protected void doStart() {
        // The listener is added before start() so that a finish happening during start() is not
        // missed.
        myAtlasTask.onFinishSignal.add(onAtlasFinish);
        myAtlasTask.start();
    }

    @Override
    protected void doCancel() {
        myAtlasTask.cancel();
    }

    public TextureAtlas getAtlas() {
        return myAtlasTask.getAtlas();
    }

    public void release() {
        myAtlasTask.onFinishSignal.remove(onAtlasFinish);
        dispose();
    }
}
