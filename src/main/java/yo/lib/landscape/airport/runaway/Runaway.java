/*
 * A static runway part at distance 250 that owns a PlanesPart, which in turn owns an empty
 * "takeOff" part holding the planes. While attached and playing, PlanesPart counts a wait down on
 * the stage model's ticker. At zero it builds an "Aerobus1" PlanePart inside the takeOff part,
 * starts it, and draws a new wait of 60 to 120 seconds.
 */
package yo.lib.landscape.airport.runaway;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.landscape.parts.StaticObjectPart;

/**
 * The runway, runaway_mc; while playing, a plane takes off every one to two minutes.
 */
public class Runaway extends StaticObjectPart {
    private PlanesPart myPlanesPart = new PlanesPart();

    public Runaway() {
        super("runaway_mc", 250);
        add(myPlanesPart);
    }

    public PlanesPart getPlanesPart() {
        return myPlanesPart;
    }

    public static class PlanesPart extends LandscapePart {
        private LandscapePart myTakeOffPart = new LandscapePart("takeOff");
        private float myWaitMs;

        private EventListener onTick = new EventListener() {
            public void onEvent(Event e) {
                myWaitMs -= stageModel.ticker.lastDeltaMs;
                if (myWaitMs <= 0) debugTakeOff();
            }
        };

        public PlanesPart() {
            add(myTakeOffPart);
        }

        public LandscapePart getTakeOffPart() {
            return myTakeOffPart;
        }

        /**
         * The wait is reset first, so a direct call also postpones the next automatic take-off.
         */
        public void debugTakeOff() {
            myWaitMs = (float) (60000 + Math.random() * 60000);
            PlanePart plane = new PlanePart("Aerobus1");
            myTakeOffPart.add(plane);
            plane.takeOff();
        }

        @Override
        protected void doAttach() {
            // Attaching draws a fresh wait before applying the play state, so the first plane
            // never leaves at once.
            myWaitMs = (float) (60000 + Math.random() * 60000);
            doPlay(isPlay());
        }

        @Override
        protected void doPlay(boolean value) {
            if (value) stageModel.ticker.onTick.add(onTick);
            else stageModel.ticker.onTick.remove(onTick);
        }

        @Override
        protected void doDetach() {
            // Detaching stops the countdown; the remaining wait is replaced on the next attach.
            doPlay(false);
        }
    }
}
