/*
 * Keeps an in-memory map from tutorial name to status, reached through the singleton that geti
 * creates on first use. startTutorial marks a name RUNNING and setTutorialFinished marks it
 * FINISHED; a name not in the map counts as neither. Nothing is saved, so statuses last only while
 * the process is alive.
 */
package yo.lib.skyeraser.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as a singleton to track whether or not the tutorial has been finished
 */
public class SkyEraserTutorialManager {

    private static SkyEraserTutorialManager ourInstance;
    public boolean DEBUG = false;

    private HashMap<String, TutorialStatus> myStatus;

    private SkyEraserTutorialManager() {
        myStatus = new HashMap<>();
    }

    /**
     * Synchronized so that two first callers cannot create two separate instances.
     */
    public synchronized static SkyEraserTutorialManager geti() {
        if (ourInstance == null) {
            ourInstance = new SkyEraserTutorialManager();
        }
        return ourInstance;
    }

    public boolean isTutorialRunning(String name) {
        if (myStatus.containsKey(name)) {
            TutorialStatus tutorialStatus = myStatus.get(name);
            return tutorialStatus == TutorialStatus.RUNNING;
        }
        return false;
    }

    public void setTutorialFinished(String name) {
        myStatus.put(name, TutorialStatus.FINISHED);
    }

    public boolean isTutorialFinished(String name) {
        // When DEBUG is true this returns false for every name, whatever the map holds.
        if (!DEBUG) {
            if (myStatus.containsKey(name)) {
                TutorialStatus tutorialStatus = myStatus.get(name);
                return tutorialStatus == TutorialStatus.FINISHED;
            }
            return false;
        }
        return false;
    }

    public void startTutorial(String name) {
        myStatus.put(name, TutorialStatus.RUNNING);
    }

    /**
     * The keys come out in HashMap order, so the order of the list is unspecified, and entries in
     * any state other than FINISHED are skipped.
     */
    public List<String> getFinishedTutorials() {
        List<String> ret = new ArrayList<>();
        for (String name : myStatus.keySet()) {
            if (myStatus.containsKey(name)) {
                TutorialStatus status = myStatus.get(name);
                if (status == TutorialStatus.FINISHED) {
                    ret.add(name);
                }
            }
        }
        return ret;
    }

    public static enum TutorialStatus {
        DEFAULT, RUNNING, FINISHED
    }

}
