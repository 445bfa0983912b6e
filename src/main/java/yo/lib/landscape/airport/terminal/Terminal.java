/*
 * Draws the terminal at distance 280. Each update tints the body for that distance. The light clip
 * is shown only in the dark, and only then is it tinted with the "light" variant.
 */
package yo.lib.landscape.airport.terminal;

import rs.lib.pixi.DisplayObject;

import yo.lib.stage.landscape.parts.StaticObjectPart;

/**
 * Terminal building, terminal_mc; its windows, light_mc, are lit in the dark.
 */
public class Terminal extends StaticObjectPart {
    public Terminal() {
        super("terminal_mc", 280);
    }

    @Override
    protected void doUpdate() {
        boolean isNight = stageModel.light.isDarkForHuman();
        setDistanceColorTransform(getContentContainer().getChildByName("body_mc"), myDistance);
        DisplayObject light = getContentContainer().getChildByName("light_mc");
        light.setVisible(isNight);
        if (isNight) setDistanceColorTransform(light, myDistance, "light");
    }
}
