/*
 * Checks that Signal calls its listeners in the order they were added. Removing listeners while a
 * dispatch is in progress, including the running one and one not yet called, takes effect at once.
 */
package rs.lib.event;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

public class SignalTest {

    @Test
    public void listenersRunInOrderAndMayRemoveDuringDispatch() {
        final Signal s = new Signal();
        final ArrayList<String> log = new ArrayList<String>();
        final EventListener second = new EventListener() {
            @Override
            public void onEvent(Event event) {
                log.add("second");
            }
        };
        EventListener first = new EventListener() {
            @Override
            public void onEvent(Event event) {
                log.add("first " + event.getType());
                s.remove(this);
                s.remove(second);
            }
        };
        s.add(first);
        s.add(second);
        s.dispatch(new Event("x"));
        s.dispatch(new Event("y"));
        // second was still registered when dispatch of "x" began but was removed before its turn,
        // so it never runs. "y" finds no listeners.
        assertEquals("[first x]", log.toString());
    }
}
