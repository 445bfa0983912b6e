/*
 * Callback that Signal and EventDispatcher call with each delivered event.
 */
package rs.lib.event;

public interface EventListener {
    void onEvent(Event event);
}
