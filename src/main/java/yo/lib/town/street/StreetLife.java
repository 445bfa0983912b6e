/*
 * Runs the street's cafe and its car. Start builds the cafe with two tables and four free chairs
 * and gives it the house's cafe room; attach and detach pass on to the cafe. Each stage model
 * change calls update, which checks the day's notable date 4. When that holds and no car exists,
 * update creates, places and adds a FordBunny and starts its ticks if playing; otherwise it
 * removes the car. Each frame then drives the car right, wrapping it back off the left edge.
 * Headlights follow isDarkForHuman.
 */
package yo.lib.town.street;

import java.util.ArrayList;

import rs.lib.event.Event;
import rs.lib.event.EventListener;

import yo.lib.landscape.town.firstLine.House3Line1;
import yo.lib.stage.landscape.LandscapePart;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.town.cafe.Cafe;
import yo.lib.town.cafe.CafeChairLocation;
import yo.lib.town.cafe.CafeTable;
import yo.lib.town.car.Car;
import yo.lib.town.car.FordBunny;

/**
 * Life of the street ("street" clip): the cafe terrace (tables "table1", "table2" with their
 * chairs, its room in the house) and, on Easter, the bunny car driving along while playing.
 */
public class StreetLife extends LandscapePart {
    private static final float CAR_SPEED = 0.08f;
    private House3Line1 myHouse;
    private Cafe myCafe;
    private ArrayList<CafeChairLocation> myLocations = new ArrayList<CafeChairLocation>();
    private Car myCar;

    private EventListener onTick = new EventListener() {
        public void onEvent(Event e) {
            // Example: 0.08 over a 16 ms frame at vector scale 1 moves the car 1.28 px.
            myCar.move(CAR_SPEED * stageModel.ticker.lastDeltaMs * getVectorScale());
            // Restarts 200 vector units left of the land's edge, so the car drives back into view.
            if (myCar.getX() > getLandscape().getLand().getWidth()) myCar.setX(-200 * getVectorScale());
        }
    };

    public StreetLife(House3Line1 house) {
        super("street");
        myHouse = house;
    }

    public void addLocation(CafeChairLocation location) {
        myLocations.add(location);
    }

    @Override
    protected void doStart() {
        myCafe = new Cafe(this);
        myCafe.addTable(new CafeTable("table1"));
        myCafe.addTable(new CafeTable("table2"));
        for (int i = 0; i < 4; i++) {
            myCafe.addChair(new CafeChairLocation());
        }
        myCafe.setRoom(myHouse.getCafeRoom());
    }

    @Override
    protected void doAttach() {
        myCafe.attach();
        update();
    }

    @Override
    protected void doDetach() {
        myCafe.detach();
        // Also stops the tick listener and disposes the car.
        removeCar();
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        // Runs on every change, whatever the delta flags say.
        update();
    }

    private void update() {
        boolean easter = stageModel.getDay().isNotableDate(4);
        if (easter && myCar == null) {
            myCar = new FordBunny(this);
            myCar.randomise();
            myCar.setY(-20 * getVectorScale());
            getContentContainer().addChild(myCar);
            // A car created while playing starts moving at once.
            doPlay(isPlay());
        } else if (!easter) {
            removeCar();
        }
        if (myCar != null) myCar.updateLight(stageModel.light.isDarkForHuman());
    }

    private void removeCar() {
        if (myCar == null) return;
        // The listener goes first, so no tick reaches the car after it is set to null.
        stageModel.ticker.onTick.remove(onTick);
        myCar.parent.removeChild(myCar);
        myCar.dispose();
        myCar = null;
    }

    @Override
    protected void doPlay(boolean value) {
        // With no car the listener is removed instead of added.
        if (value && myCar != null) stageModel.ticker.onTick.add(onTick);
        else stageModel.ticker.onTick.remove(onTick);
    }

    @Override
    protected void doDispose() {
        // myCafe is null when doStart never ran.
        if (myCafe != null) myCafe.dispose();
    }
}
