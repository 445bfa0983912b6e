package yo.lib.stage.landscape;

/**
 * Top of a landscape's part tree; its content container is the landscape's content.
 */
public class LandscapeRootPart extends LandscapePart {
    public LandscapeRootPart(Landscape landscape) {
        setLandscape(landscape);
    }
}
