/*
 * Runs while no home location exists. On start it listens to the location manager and queues a
 * GL-thread call that puts the header's location button into its search state. It finishes itself
 * on the first change event after which a home id is present, and doFinish removes the listener.
 */
package yo.app.activity.guide;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.host.Host;
import yo.lib.model.location.LocationManager;

/**
 * First run without a home location: the header's location button is highlighted ("Tap to search
 * for a location") until a home location is set.
 */
public class InitialLocationSearchGuide extends Guide {
    private EventListener onLocationManagerChange = new EventListener() {
        @Override
        public void onEvent(Event e) {
            // The myIsRunning check keeps later change events from finishing the guide a second
            // time.
            if (getLocationManager().getHomeId() != null && myIsRunning) finish();
        }
    };

    public InitialLocationSearchGuide(GuideController host) {
        super(host);
    }

    @Override
    protected void doStart() {
        getLocationManager().onChange.add(onLocationManagerChange);
        getApp().glThreadController.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The queued call can run after the guide is destroyed; in that case it leaves the
                // header untouched.
                if (isDestroyRequested()) return;
                getApp().getView().screen.getHeaderController().getLocationButtonController().enterInitialLocationSearchState();
            }
        });
    }

    @Override
    protected void doFinish() {
        getLocationManager().onChange.remove(onLocationManagerChange);
    }

    private LocationManager getLocationManager() {
        return Host.geti().getModel().getLocationManager();
    }
}
