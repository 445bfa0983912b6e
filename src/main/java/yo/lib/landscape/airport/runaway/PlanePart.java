package yo.lib.landscape.airport.runaway;

import rs.lib.actor.Actor2d;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.DisplayObject;

import yo.lib.stage.landscape.LandscapePart;

/**
 * One plane, an actor built from a symbol of the shared aircraft sprite tree ("Aerobus1"...).
 * takeOff() rolls it to the right, lifts it off and drops it once it has left the land.
 */
public class PlanePart extends LandscapePart {
    private static final float ACCELERATION = 0.00005f;
    private static final float LIFT_OFF_X = 400;
    private String mySymbol;
    private Actor2d myActor;
    private float mySpeed;

    private EventListener onTick = new EventListener() {
        public void onEvent(Event e) {
            float dt = stageModel.ticker.lastDeltaMs;
            float vs = getVectorScale();
            mySpeed += ACCELERATION * dt;
            myActor.setX(myActor.getX() + mySpeed * dt * vs);
            if (myActor.getX() > LIFT_OFF_X * vs) myActor.setY(myActor.getY() - 0.3f * mySpeed * dt * vs);
            if (myActor.getX() > getLandscape().getLand().getWidth() + 200 * vs) dispose();
        }
    };

    public PlanePart(String symbol) {
        super("plane");
        mySymbol = symbol;
    }

    public Actor2d getActor() {
        if (myActor == null) {
            myActor = new Actor2d(getLandscape().getYoStage().getTextures().aircraftsTask.getSpriteTree().buildDobForKey(mySymbol));
        }
        return myActor;
    }

    @Override
    protected DisplayObject doCreateDob() {
        return getActor();
    }

    public void takeOff() {
        stageModel.ticker.onTick.add(onTick);
    }

    @Override
    protected void doDetach() {
        stageModel.ticker.onTick.remove(onTick);
    }
}
