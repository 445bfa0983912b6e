package yo.lib.stage.landscape.parts;

import yo.lib.model.location.climate.SeasonMap;

/**
 * Ground reaching from a near to a far distance, coloured as seen through the air at the middle;
 * with snowInWinter it takes the "snow" colours in winter.
 */
public class AirCoveredPart extends StaticObjectPart {
    public boolean snowInWinter;

    public AirCoveredPart(String path, float nearDistance, float farDistance) {
        super(path, (nearDistance + farDistance) / 2);
    }

    @Override
    protected void doUpdate() {
        boolean snow = snowInWinter && SeasonMap.SEASON_WINTER.equals(stageModel.getDay().getSeasonId());
        setDistanceColorTransform(getDob(), myDistance, snow ? "snow" : "ground");
    }
}
