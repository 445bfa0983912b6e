package yo.host.controller;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.task.Task;
import rs.lib.task.TaskEvent;
import rs.lib.util.RsUtil;

import yo.host.Host;
import yo.host.model.HostModel;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.ServerLocationInfoLoadTask;
import yo.lib.model.location.ServerLocationInfoRequest;
import yo.lib.stage.YoStage;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapeLoadTask;

/**
 * Switches the stage to another location: loads the location's info when it is not known yet and
 * the location's landscape when the stage shows another one, then points the stage's location at
 * the id (the abstract id, maybe the home alias) and shows the landscape. Runs on the stage's
 * thread.
 */
public class SelectLocationTask extends Task {
    private YoStage myYoStage;
    private String myAbstractId;
    private Task myPendingTask;

    private EventListener onStepFinish = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Task task = ((TaskEvent) event).getTask();
            task.onFinishSignal.remove(this);
            myPendingTask = null;
            if (task.isCancelled() || isFinished()) return;
            if (task.getError() != null) {
                errorFinish(task.getError());
                return;
            }
            if (task instanceof LandscapeLoadTask) select(((LandscapeLoadTask) task).landscape);
            else loadLandscape();
        }
    };

    public SelectLocationTask(YoStage stage, String id) {
        myYoStage = stage;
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
        Landscape current = myYoStage.getLandscape();
        if (current != null && current.info != null && RsUtil.equal(current.info.getId(), landscapeString)) {
            select(current);
            return;
        }
        run(Host.geti().createLandscapeLoadTask(myYoStage, landscapeString));
    }

    private void run(Task task) {
        myPendingTask = task;
        task.onFinishSignal.add(onStepFinish);
        task.start();
    }

    private void select(Landscape landscape) {
        myYoStage.getModel().getLocation().setLocationId(myAbstractId);
        myYoStage.selectLandscape(landscape);
        done();
    }

    @Override
    protected void doCancel() {
        if (myPendingTask != null) myPendingTask.cancel();
    }
}
