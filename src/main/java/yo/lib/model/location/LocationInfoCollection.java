/*
 * Keeps one process-wide map from normalized id to LocationInfo. Every access is synchronized, and
 * cloneCollectedIds hands out a copy of the keys, so callers can iterate it while others add
 * entries.
 */
package yo.lib.model.location;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Every known LocationInfo by its normalized id.
 */
public class LocationInfoCollection {
	private static LocationInfoCollection ourInstance = new LocationInfoCollection();
	private HashMap<String, LocationInfo> myMap = new HashMap<String, LocationInfo>();

	public static LocationInfoCollection geti() {
		return ourInstance;
	}

	public synchronized LocationInfo get(String id) {
		// The key is normalized on lookup as on insert, so "123" and "gn:123" find the same entry.
		return myMap.get(LocationUtil.normalizeId(id));
	}

	public synchronized void put(LocationInfo info) {
		// A second info with the same normalized id replaces the first.
		myMap.put(LocationUtil.normalizeId(info.getId()), info);
	}

	public synchronized Set<String> cloneCollectedIds() {
		return new HashSet<String>(myMap.keySet());
	}
}
