package yo.host.view;

import rs.lib.pixi.PixiRenderer;
import rs.lib.task.CompositeTask;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;

import yo.lib.ui.screen.wait.WaitScreen;

/**
 * Runs tasks (a location or landscape switch) under the wait screen: unless instant, the screen
 * shows until every task added meanwhile has finished, then fades out. A task starts on the
 * renderer's thread after addTask returns, so its caller can still set its finish callback.
 */
public class WaitScreenController {
    public String name;
    private PixiRenderer myRenderer;
    private WaitScreen myView = new WaitScreen();
    private CompositeTask myTask;

    private Task.OnFinishListener onTaskFinish = new Task.OnFinishListener() {
        @Override
        public void onFinish(TaskEvent event) {
            myTask = null;
            if (myView != null && myView.isVisible()) myView.fadeOut(null);
        }
    };

    public WaitScreenController(PixiRenderer renderer) {
        myRenderer = renderer;
    }

    public WaitScreen getView() {
        return myView;
    }

    /**
     * The screen shows from the launch on (the app fades it out itself), so there is nothing to
     * start here.
     */
    public void start() {
    }

    public void dispose() {
        if (myTask != null) {
            myTask.onFinishCallback = null;
            myTask.cancel();
            myTask = null;
        }
        myView = null;
        myRenderer = null;
    }

    public void addTask(final Task task, boolean isInstant) {
        if (!isInstant) myView.setVisible(true);
        myRenderer.getThreadController().queueEvent(new Runnable() {
            @Override
            public void run() {
                if (myView == null) return;
                if (myTask != null) {
                    myTask.add(task);
                    return;
                }
                myTask = new CompositeTask();
                myTask.setName(name);
                myTask.onFinishCallback = onTaskFinish;
                myTask.add(task);
                myTask.start();
            }
        });
    }
}
