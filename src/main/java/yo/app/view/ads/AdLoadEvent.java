/*
 * An event named "AdLoadEvent" that carries a network error code.
 */
package yo.app.view.ads;

import rs.lib.event.Event;

public class AdLoadEvent extends Event {
    /**
     * -1 means that no code has been assigned.
     */
    public int errorCode = -1;

    public AdLoadEvent() {
        super("AdLoadEvent");
    }
}
