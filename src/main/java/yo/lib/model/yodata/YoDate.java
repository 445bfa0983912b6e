/*
 * Holds a single mutable date; Weather leaves it null when the node has no time.
 */
package yo.lib.model.yodata;

import java.util.Date;

public class YoDate {
	public Date value;
}
