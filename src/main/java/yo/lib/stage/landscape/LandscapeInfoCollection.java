/*
 * A lazily created single instance mapping ids to infos. Every access is synchronized, so it can
 * be used from several threads.
 */
package yo.lib.stage.landscape;

import java.util.HashMap;

/**
 * Process-wide registry of landscape infos by id.
 */
public class LandscapeInfoCollection {
    private static LandscapeInfoCollection ourInstance;
    private final HashMap<String, LandscapeInfo> myMap = new HashMap<String, LandscapeInfo>();

    public static synchronized LandscapeInfoCollection geti() {
        if (ourInstance == null) ourInstance = new LandscapeInfoCollection();
        return ourInstance;
    }

    public synchronized LandscapeInfo get(String id) {
        return myMap.get(id);
    }

    public synchronized void put(LandscapeInfo info) {
        // An info with an id already present replaces the earlier one.
        myMap.put(info.getId(), info);
    }
}
