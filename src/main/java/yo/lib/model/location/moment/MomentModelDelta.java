/*
 * Change flags that name which parts of the moment model need refreshing when it applies.
 */
package yo.lib.model.location.moment;

public class MomentModelDelta {
	public boolean all;
	public boolean moment;
	public boolean weather;
}
