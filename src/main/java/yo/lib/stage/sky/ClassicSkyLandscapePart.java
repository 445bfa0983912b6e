/*
 * Puts the host's single ClassicSky into this part. Attach adds it under the dob, detach removes
 * it from whatever parent holds it, and layout sizes it to the landscape. The "amelie" special
 * event reports the sky's cloud controller flag.
 */
package yo.lib.stage.sky;

import rs.lib.pixi.DisplayObjectContainer;

import yo.lib.stage.landscape.LandscapePart;

/**
 * Shows the host stage's classic sky behind the land, sized to the landscape.
 */
public class ClassicSkyLandscapePart extends LandscapePart {
    public ClassicSkyLandscapePart(String name, String anchor) {
        super(name, anchor);
    }

    private ClassicSky getSky() {
        return getLandscapeHost().getClassicSky();
    }

    @Override
    protected void doAttach() {
        ((DisplayObjectContainer) getDob()).addChild(getSky());
    }

    @Override
    protected void doDetach() {
        ClassicSky sky = getSky();
        // Removes it from its current parent, which need not be this part's dob.
        if (sky.parent != null) sky.parent.removeChild(sky);
    }

    @Override
    protected void doLayout() {
        getSky().setSize(getLandscape().getWidth(), getLandscape().getHeight());
    }

    @Override
    protected boolean doSpecialEvent(String key) {
        // Any key other than "amelie" gives false, and so does "amelie" while the controller is
        // disabled.
        return "amelie".equals(key) && getSky().cloudsBox.cumulusClouds.getAmelieController().isEnabled();
    }
}
