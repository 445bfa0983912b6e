/*
 * Flags of a manager change; Location reacts to all and home.
 */
package yo.lib.model.location;

public class LocationManagerDelta {
	public boolean all;
	public boolean home;
	public boolean selection;
}
