/*
 * Flags of what a Location change touched; all means everything.
 */
package yo.lib.model.location;

public class LocationDelta {
	public boolean all;
	public boolean home;
	public boolean info;
}
