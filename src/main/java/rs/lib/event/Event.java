/*
 * Base event: a type string used for routing, and a target that EventDispatcher sets to itself on
 * delivery.
 */
package rs.lib.event;

public class Event {
    private String myType;
    private Object myTarget;

    public Event(String type) {
        myType = type;
    }

    public String getType() {
        return myType;
    }

    public Object getTarget() {
        return myTarget;
    }

    public void setTarget(Object target) {
        myTarget = target;
    }
}
