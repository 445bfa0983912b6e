/*
 * Flags the parts of a landscape info that changed; only the horizon level can be marked.
 */
package yo.lib.stage.landscape;

public class LandscapeInfoDelta {
    public boolean horizonLevel;
}
