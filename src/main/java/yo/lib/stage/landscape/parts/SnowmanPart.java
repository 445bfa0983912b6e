package yo.lib.stage.landscape.parts;

import yo.lib.stage.landscape.LandscapePart;

/**
 * Winter snowman; DEBUG shows it whatever the season (set by video capture scripts).
 */
public class SnowmanPart extends LandscapePart {
    public static boolean DEBUG = false;
}
