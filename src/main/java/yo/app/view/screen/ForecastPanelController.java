/*
 * Creates the forecast panel on demand and keeps its selected moment and the app model moment in
 * step in both directions. A flag marks copies made from model to view, so the view listener does
 * not write the same moment back. The panel's limited day count follows the license manager, and
 * license changes are applied on the GL thread. dispose removes the listeners only if a view was
 * created.
 */
package yo.app.view.screen;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.time.Moment;

import yo.app.App;
import yo.app.model.AppModel;
import yo.host.Host;
import yo.host.model.LicenseManager;
import yo.lib.ui.forecastPanel.ForecastPanel;

public class ForecastPanelController {
    private ForecastPanel myView;
    private App myApp;

    public ForecastPanelController(App app) {
        myApp = app;
    }

    public void dispose() {
        if (myView != null) {
            Host.geti().getModel().getLicenseManager().onChange.remove(onLicenseChange);
            myApp.getModel().getMomentModel().moment.onChange.remove(onModelMomentChange);
            myView.getMoment().onChange.remove(onViewMomentChange);
            myView.dispose();
            myView = null;
        }
    }

    public ForecastPanel createView() {
        // Example: dpiScale 2 gives a side margin of 80.
        float density = myApp.getView().getStage().getUiManager().dpiScale;

        AppModel model = myApp.getModel();
        model.getMomentModel().moment.onChange.add(onModelMomentChange);
        myView = new ForecastPanel(model.getLocation());
        myView.setAutoSwipeToSelection(true);
        myView.getMoment().onChange.add(onViewMomentChange);
        // The processing flag is still true from its initializer at this point, so if this assign
        // fires the view's onChange, the echo back to the model is skipped; the flag is cleared
        // right after.
        myView.getMoment().assign(model.getMomentModel().moment);

        myView.sideMargin = (int) (40 * density);

        myMomentModelProcessing = false;
        reflectLicense();
        Host.geti().getModel().getLicenseManager().onChange.add(onLicenseChange);

        return myView;
    }

    public ForecastPanel requestView() {
        if (myView == null) {
            myView = createView();
        }
        return myView;
    }

    private void reflectLicense() {
        LicenseManager licenseManager = Host.geti().getModel().getLicenseManager();
        int limitedDayCount;
        // A free license limits the panel to the manager's day count; any other license passes -1.
        if (licenseManager.isFree()) {
            limitedDayCount = licenseManager.getLimitedDaysCount();
        } else {
            limitedDayCount = -1;
        }
        myView.setLimitedDayCount(limitedDayCount);
    }

    private EventListener onLicenseChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // License events can arrive from another thread, so the view update is queued on the
            // GL thread; a missing controller fails loudly rather than dropping the update.
            if (myApp.isDisposing()) return;
            if (myApp.glThreadController == null) {
                throw new RuntimeException("App.glThreadController is null");
            }
            myApp.glThreadController.queueEvent(new Runnable() {
                @Override
                public void run() {
                    reflectLicense();
                }
            });
        }
    };

    /**
     * Model moment listener, copies the model moment to the view.
     */
    private EventListener onModelMomentChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // Raised around the copy so onViewMomentChange ignores the change it causes.
            myMomentModelProcessing = true;
            Moment modelMoment = myApp.getModel().getMomentModel().moment;
            myView.getMoment().assign(modelMoment);
            myMomentModelProcessing = false;
        }
    };

    private EventListener onViewMomentChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            if (myMomentModelProcessing) return; //prevent picking moment duplicate when it is set by the model
            // A moment picked in the panel stops the stage touch controller before being written
            // back to the model.
            myApp.getView().screen.getStageTouchController().stop();
            myApp.getModel().getMomentModel().moment.assign(myView.getMoment());
        }
    };

    public ForecastPanel getView() {
        return myView;
    }

    /**
     * Starts true so the initial assign in createView is not echoed; createView sets it to false
     * afterwards.
     */
    private boolean myMomentModelProcessing = true;

}
