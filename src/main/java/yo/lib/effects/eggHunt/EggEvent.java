/*
 * Event of type "egg" naming the egg just found.
 */
package yo.lib.effects.eggHunt;

import rs.lib.event.Event;

public class EggEvent extends Event {
	public EggEvent(Egg egg) {
		super("egg");
		this.egg = egg;
	}
	public Egg egg;
}
