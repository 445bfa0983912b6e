/*
 * Holds a duplicate-free list of ids in insertion order, plus a default id. Changes are silent
 * until apply dispatches onChange, so a caller can clear, add and then apply once.
 */
package yo.lib.stage.landscape;

import java.util.ArrayList;

import rs.lib.event.Signal;

/**
 * Ordered ids of the landscapes offered to the user; apply() tells listeners of onChange.
 */
public class FavoriteLandscapes {
    public Signal onChange = new Signal();
    private ArrayList<String> myIds = new ArrayList<String>();
    private String myDefaultId;

    public void clear() {
        myIds.clear();
    }

    public void add(String id) {
        // Adding an id a second time keeps its first position.
        if (!myIds.contains(id)) myIds.add(id);
    }

    public void setDefaultId(String id) {
        myDefaultId = id;
    }

    public String getDefaultId() {
        return myDefaultId;
    }

    public ArrayList<String> getIds() {
        return new ArrayList<String>(myIds);
    }

    public void apply() {
        onChange.dispatch(null);
    }
}
