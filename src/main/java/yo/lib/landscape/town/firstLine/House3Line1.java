package yo.lib.landscape.town.firstLine;

import yo.lib.stage.landscape.parts.StaticObjectPart;
import yo.lib.stage.model.YoStageModelDelta;
import yo.lib.town.house.Room;

/**
 * Third house of the first street line, "house3"; its ground floor is the cafe room, lit in the
 * dark while the cafe is open.
 */
public class House3Line1 extends StaticObjectPart {
    private Room myCafeRoom = new Room();

    public House3Line1() {
        super("house3", 225);
    }

    public Room getCafeRoom() {
        return myCafeRoom;
    }

    @Override
    protected void doUpdate() {
        super.doUpdate();
        myCafeRoom.update(stageModel.moment.getLocalRealHour(), stageModel.light.isDarkForHuman());
    }

    @Override
    protected void doStageModelChange(YoStageModelDelta delta) {
        super.doStageModelChange(delta);
        myCafeRoom.update(stageModel.moment.getLocalRealHour(), stageModel.light.isDarkForHuman());
    }
}
