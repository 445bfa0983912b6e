/*
 * Flags of what changed in a LocationInfo, handed out by apply().
 */
package yo.lib.model.location;

public class LocationInfoDelta {
	public boolean all;
	public boolean server;
}
