package yo.lib.stage.landscape;

import yo.lib.stage.YoStage;
import yo.lib.stage.sky.ClassicSkyLandscapePart;

/**
 * Sky without land: the stage shows it while no landscape is selected or a landscape fails.
 */
public class SkyLandscape extends Landscape {
    public SkyLandscape(YoStage stage) {
        info = new LandscapeInfo();
        info.setId("sky");
        info.setType(LandscapeInfo.TYPE_PLUGIN);
    }

    @Override
    protected void doInit() {
        getRootPart().add(new ClassicSkyLandscapePart("sky", "land"));
    }
}
