/*
 * Event that carries a change value of any type along with its type.
 */
package rs.lib.event;

public class DeltaEvent extends Event {
    public Object delta;

    public DeltaEvent(String type, Object delta) {
        super(type);
        this.delta = delta;
    }
}
