/*
 * Plays child scripts in order, each as a sub-script of this one: doStart resets the index, next
 * runs the script at it, and each normal child finish advances the index and calls next again
 * until the list runs out and the sequence finishes.
 */
package rs.lib.script;

import java.util.ArrayList;

/**
 * Runs its scripts one after another, then finishes.
 */
public class SequenceScript extends Script {
    private final ArrayList<Script> myScripts = new ArrayList<Script>();
    private int myIndex;

    private Callback onChildFinish = new Callback() {
        @Override
        public void onEvent(Script script) {
            // Ignores child finishes that arrive after this sequence has already stopped.
            if (!myIsRunning) return;
            // A cancelled child cancels the whole sequence instead of moving on to the next
            // script.
            if (script.isCancelled()) {
                cancel();
                return;
            }
            myIndex++;
            next();
        }
    };

    public void add(Script script) {
        myScripts.add(script);
    }

    public int getLength() {
        return myScripts.size();
    }

    @Override
    protected void doStart() {
        myIndex = 0;
        next();
    }

    private void next() {
        if (myIndex >= myScripts.size()) {
            finish();
            return;
        }
        runSubScript(myScripts.get(myIndex), onChildFinish);
    }
}
