package yo.host.controller;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.util.RsUtil;

import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.view.YoStageController;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;

/**
 * Switches the stage to another location: loads the location's info when it is not known yet and
 * the location's landscape when the stage shows another one, then points the stage's location at
 * the id (the abstract id, maybe the home alias) and shows the landscape, or the stage's stand-in
 * and the error when it fails to load. Runs on the stage's thread.
 */
public class SelectLocationTask extends Task {
    private YoStageController myController;
    private String myAbstractId;
    private Task myPendingTask;

    private EventListener onStepFinish = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Task task = ((TaskEvent) event).getTask();
            task.onFinishSignal.remove(this);
            myPendingTask = null;
            if (task.isCancelled() || isFinished()) return;
            if (task instanceof LandscapeLoadTask) select(((LandscapeLoadTask) task).landscape, task.getError());
            else if (task.getError() != null) errorFinish(task.getError());
            else loadLandscape();
        }
    };

    public SelectLocationTask(YoStageController controller, String id) {
        myController = controller;
        myAbstractId = id;
        setName("SelectLocationTask, id=" + id);
    }

    public String getAbstractId() {
        return myAbstractId;
    }

    @Override
    protected void doStart() {
        String id = Host.geti().getModel().getLocationManager().resolveId(myAbstractId);
        if (LocationInfoCollection.geti().get(id) != null) {
            loadLandscape();
            return;
        }
        run(new ServerLocationInfoLoadTask(new ServerLocationInfoRequest(id)));
    }

    private void loadLandscape() {
        HostModel model = Host.geti().getModel();
        String landscapeString = model.getResolvedLandscapeStringForLocationId(myAbstractId);
        Landscape current = myController.getYoStage().getLandscape();
        if (current != null && current.info != null && RsUtil.equal(current.info.getId(), landscapeString)) {
            select(current, null);
            return;
        }
        run(Host.geti().createLandscapeLoadTask(myController.getYoStage(), landscapeString));
    }

    private void run(Task task) {
        myPendingTask = task;
        task.onFinishSignal.add(onStepFinish);
        task.start();
    }

    private void select(Landscape landscape, Exception error) {
        myController.getYoStage().getModel().getLocation().setLocationId(myAbstractId);
        myController.selectLandscape(landscape, error);
        done();
    }

    @Override
    protected void doCancel() {
        if (myPendingTask != null) myPendingTask.cancel();
    }
}
