/*
 * Keeps the host's settings as one JSON document on disk and moves them between that document and
 * the live host model. `load` reads the file at `path`, or a test asset when `testAssetsPath` is
 * set, into the stored JSON. It then pushes each section into the model (location infos, unit
 * system, location manager, favorite landscapes, widget infos) and calls `apply`. `doValidate`
 * runs the other way: it rebuilds the sections from the model and hands the JSON to a disk save
 * task. `load`, `save`, `doValidate` and `getWrite` all throw unless called on the main thread,
 * and a single shared instance comes from `getRead`.
 */
package yo.host.model.options;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.json.JsonData;
import rs.lib.json.JsonDiskSaveTask;
import rs.lib.json.JsonUtil;
import rs.lib.unit.UnitManager;
import rs.lib.unit.UnitSystem;
import rs.lib.util.RsUtil;

import yo.host.Host;
import yo.host.model.HostModel;
import yo.lib.landscape.NativeLandscapes;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationUtil;
import yo.lib.stage.landscape.FavoriteLandscapes;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;
import yo.widget.WidgetInfos;

public class Options extends JsonData {
	/**
	 * File the options are loaded from and saved to; must be set before `load`, which throws when
	 * it is null, while `save` only logs and skips.
	 */
	public String path = null;
	/**
	 * When non-null, `load` reads this asset instead of `path`, but `save` still writes to `path`.
	 */
	public String testAssetsPath = null;

	/**
	 * A single location entry that `readLocationInfos` adds to the collection whenever no stored
	 * entry has its id, "gn:2640729".
	 */
	private static final String OXFORD_LOCATION_INFO_NODE_STRING = "        {\n" +
			"            \"landscape\": \"com.yowindow.village\",\n" +
			"\t\t    \"server\": {\n" +
			"                \"id\": \"gn:2640729\",\n" +
			"                \"name\": \"Oxford\",\n" +
			"                \"path\": \"2635167/6269131/2640729\",\n" +
			"                \"latitude\": \"51.75\",\n" +
			"                \"longitude\": \"-1.26\",\n" +
			"                \"e_time_zone\": \"01:00\",\n" +
			"                \"season_map\": \"02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter\",\n" +
			"                \"icao\": \"EGTK\",\n" +
			"                \"e_digest\": \"c2f98733a6e2bbcce98286a1694b0d47_01:00\"\n" +
			"            }\n" +
			"        }\n\t    ]\n    }";

	/**
	 * Default location list, used only when the stored JSON has no "locations/location" array;
	 * every entry is flagged "demo".
	 */
	private static final String DEFAULT_LOCATION_INFOS_NODE_STRING = "{\n" +
			"\t\t\"location\" :[\n" +
			"\t\t{\n" +
			"         \"landscape\": \"com.yowindow.town\",\n" +
			"\t\t  \"demo\": \"true\",\n" +
			"         \"server\": {\n" +
			"             \"id\": \"gn:3067696\",\n" +
			"             \"name\": \"Prague\",\n" +
			"             \"path\": \"3077311/3067695/3067696\",\n" +
			"             \"latitude\": \"50.09\",\n" +
			"             \"longitude\": \"14.42\",\n" +
			"             \"e_time_zone\": \"2:00\",\n" +
			"             \"season_map\": \"02.15:naked/03.15:spring/06.01:summer/10.01:autumn/11.01:naked/11.28:winter\",\n" +
			"             \"icao_id\": \"LKKB\",\n" +
			"             \"e_digest\": \"83f6a0282de2f43a30f4ee021e6f99ba_2:00\"\n" +
			"            }\n" +
			"        },\n" +
			"        {\n" +
			"           \"landscape\": \"com.yowindow.airport\",\n" +
			"\t\t    \"demo\": \"true\",\n" +
			"\t\t    \"server\": {\n" +
			"                \"id\": \"gn:5128581\",\n" +
			"                \"name\": \"New York City\",\n" +
			"                \"path\": \"6252001/5128638/5128581\",\n" +
			"                \"latitude\": \"40.71\",\n" +
			"                \"longitude\": \"-74.01\",\n" +
			"                \"e_time_zone\": \"-5:00\",\n" +
			"                \"season_map\": \"02.25:naked/04.02:spring/05.02:summer/10.17:autumn/11.22:naked/12.17:winter\",\n" +
			"                \"icao\": \"KNYC\",\n" +
			"                \"e_digest\": \"e9d8000d36815add5791c344fb185d57_-5:00\"\n" +
			"            }\n" +
			"        },\n" +
			"         {\n" +
			"             \"landscape\": \"com.yowindow.valley\",\n" +
			"\t\t      \"demo\": \"true\",\n" +
			"             \"server\": {\n" +
			"                 \"id\": \"gn:2775220\",\n" +
			"                 \"name\": \"Innsbruck\",\n" +
			"                 \"path\": \"2782113/2763586/2775220\",\n" +
			"                 \"latitude\": \"47.26\",\n" +
			"                 \"longitude\": \"11.39\",\n" +
			"                 \"e_time_zone\": \"2:00\",\n" +
			"                 \"season_map\": \"03.01:naked/03.21:spring/06.21:summer/09.23:autumn/12.01:naked/12.22:winter\",\n" +
			"                 \"icao_id\": \"LOWI\",\n" +
			"                 \"e_digest\": \"6c404058d1c87b2fcb325bec9fc4251a_2:00\",\n" +
			"                 \"currentProviderId\": \"metar\",\n" +
			"                 \"forecastProviderId\": \"yrno\"\n" +
			"             }\n" +
			"         },\n" +
			"\n" +
			"\n" +
			"        {\n" +
			"            \"landscape\": \"com.yowindow.oriental\",\n" +
			"\t\t     \"demo\": \"true\",\n" +
			"\t\t    \"server\": {\n" +
			"                \"id\": \"gn:1850147\",\n" +
			"                \"name\": \"Tokyo\",\n" +
			"                \"path\": \"1861060/1850144/1850147\",\n" +
			"                \"latitude\": \"35.61\",\n" +
			"                \"longitude\": \"139.58\",\n" +
			"                \"e_time_zone\": \"9:00\",\n" +
			"                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n" +
			"                \"icao\": \"RJTT\",\n" +
			"                \"e_digest\": \"676089cc3f26ba1f7b105a10c12e4ad2_9:00\"\n" +
			"            }\n" +
			"        },\n" +
			"        {\n" +
			"            \"landscape\": \"com.yowindow.seaside\",\n" +
			"\t\t     \"demo\": \"true\",\n" +
			"\t\t    \"server\": {\n" +
			"                \"id\": \"gn:5368361\",\n" +
			"                \"name\": \"Los Angeles\",\n" +
			"                \"path\": \"6252001/5332921/5368361\",\n" +
			"                \"latitude\": \"34.05\",\n" +
			"                \"longitude\": \"-118.24\",\n" +
			"                \"e_time_zone\": \"-8:00\",\n" +
			"                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n" +
			"                \"icao\": \"KCQT\",\n" +
			"                \"e_digest\": \"b1daac9c30d379a57eb0ef40a30aac65_-8:00\"\n" +
			"            }\n" +
			"        },\n" +
			"        {\n" +
			"            \"landscape\": \"com.yowindow.sky\",\n" +
			"\t\t     \"demo\": \"true\",\n" +
			"\t\t    \"server\": {\n" +
			"                \"id\": \"gn:2643743\",\n" +
			"                \"name\": \"London\",\n" +
			"                \"path\": \"2635167/6269131/2643743\",\n" +
			"                \"latitude\": \"51.51\",\n" +
			"                \"longitude\": \"-0.13\",\n" +
			"                \"e_time_zone\": \"0:00\",\n" +
			"                \"season_map\": \"01.01:winter/03.01:naked/03.20:spring/06.21:summer/09.23:autumn/11.15:naked\",\n" +
			"                \"icao\": \"EGWU\",\n" +
			"                \"e_digest\": \"6d5c97e2dbc14ce8d2ded40d15f923c3_0:00\"\n" +
			"            }\n" +
			"       }\n" +
			"\t    ]\n" +
			"       }";

	/**
	 * Default "favoriteLocations" node for the location manager, listing the same ids as the
	 * default location infos; org.json accepts its unquoted keys.
	 */
	private static final String DEFAULT_FAVORITE_LOCATIONS_NODE_STRING = "\t\t    {\t\t      location: [ \t\t\t\t{id:\"gn:3067696\"},\n" +
			"\t\t\t\t{id:\"gn:5128581\"},\n" +
			"\t\t\t\t{id:\"gn:2775220\"},\n" +
			"\t\t\t  \t{ id:\"gn:1850147\"},\n" +
			"\t\t\t  \t{ id:\"gn:5368361\"},\n" +
			"\t\t      \t{ id:\"gn:2643743\"}\n" +
			"\t\t\t\t]\n" +
			"\t\t    }";


	/**
	 * A second instance is only logged, not refused; callers are expected to go through `getRead`
	 * or `getWrite`.
	 */
	public Options() {
		if (ourInstance != null) {
			D.severe("Options already created");
		}
	}

	/**
	 * Copies the current model into the JSON before saving, so the disk snapshot reflects the
	 * model rather than whatever was last loaded.
	 */
	@Override protected void doValidate () {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}

		writeModelParts();
		save();
	}

	/**
	 * Starts a `JsonDiskSaveTask` on the current JSON and returns without waiting for any result
	 * from it.
	 */
	private void save () {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}

		if (path == null) {
			D.severe("Options.save(), path missing, skipped");
		}
		else {
			JsonDiskSaveTask task = new JsonDiskSaveTask(path, myJson);
			task.start();
		}
	}

	/**
	 * Returns null on every path shown. Read and parse failures are logged, or rethrown as
	 * `RuntimeException` when `D.beta` is set. On failure the previous JSON is kept and the model
	 * is still read, so missing sections fall back to defaults.
	 */
	public Error load () {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}

		if (path == null) {
			throw new RuntimeException("Options.load(), path missing, skipped");
		}

		JSONObject json = null;
		// The asset branch logs I/O errors through `D.severe` and a parse error through
		// `printStackTrace`, leaving `json` null in both cases.
		if (testAssetsPath != null) {
			InputStream is = null;
			try {
				is = RsSystemContext.geti().getAssetManager().open(testAssetsPath);
				// Sizes the buffer from `available()` and reads it in one call.
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				String s = new String(buffer, "UTF-8");
				try {
					json = new JSONObject(s);
				} catch (JSONException e) {
					e.printStackTrace();
					json = null;
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				D.severe(e);
			}
		}
		else {
			// A missing file is not an error: `json` stays null and every section falls back to
			// its built-in defaults.
			File file = new File(path);
			if (file.exists()) {
				String text = null;
				FileReader reader = null;
				try {
					reader = new FileReader(file);
					// The buffer length is the file length in bytes, used as a char count for the
					// reader.
					char[] buffer = new char[(int)file.length()];
					try {
						reader.read(buffer);
					} finally {
						reader.close();
					}
					text = new String(buffer);
				} catch (FileNotFoundException e) {
					// Outside beta a read failure leaves `text` null, which skips the parse below.
					if (D.beta)
						throw new RuntimeException(e);
					D.severe(e);
				} catch (IOException e) {
					if (D.beta)
						throw new RuntimeException(e);
					D.severe(e);
				}

				// An empty file is reported as an error; a null `text` means the read failed and
				// is skipped silently here.
				if ("".equals(text)) {
					if (D.beta) {
						throw new RuntimeException("Options, text...\n" + text);
					}
					D.severeStackTrace("Options, text...\n" + text);
				}
				else if (text != null) {
					try {
						json = new JSONObject(text);
					} catch (JSONException e) {
						if (D.beta) {
							throw new RuntimeException(e + ", text...\n" + text);
						}
						D.severe(e);
						json = null;
					}
				}
			}
		}

		// The stored JSON is replaced only when parsing succeeded.
		if (json != null)
			setJson(json);

		// Model parts are read before `apply`.
		readModelParts();
		apply();
		return null;
	}

	/**
	 * All steps share one try block, so a `JSONException` in any step skips every later step and
	 * is only logged. Location infos are read before the location manager, which reads the
	 * favorite location ids.
	 */
	private void readModelParts () {
		try {
			readLocationInfos();
			readUnitSystem();
			readLocationManager();
			readFavoriteLandscapes();
			readWidgetInfos();
		} catch (JSONException e) {
			D.severe(RsUtil.formatStackTrace(e));
		}
	}

	/**
	 * Favorite landscapes have no write step, so their JSON is not rewritten here.
	 */
	private void writeModelParts () {
		try {
			writeLocationInfos();
			writeLocationManager();
			writeUnitSystem();
			writeWidgetInfos();
		} catch (JSONException e) {
			D.severe(RsUtil.formatStackTrace(e));
		}
	}

	/**
	 * Merges stored location entries into the shared `LocationInfoCollection` and then makes sure
	 * the Oxford entry is present.
	 */
	private void readLocationInfos() throws JSONException {
		JSONArray array = JsonUtil.getArray(myJson, "locations/location");
		JSONObject json;
		if (array == null) {
			json = new JSONObject(DEFAULT_LOCATION_INFOS_NODE_STRING);
			array = json.getJSONArray("location");
		}

		boolean foundOxford = false;
		for(int i = 0; i < array.length(); i++) {
			JSONObject childJson = array.getJSONObject(i);
			JSONObject serverJson = JsonUtil.getJson(childJson, "server", false);
			// Ids are normalized before lookup and before the Oxford comparison.
			String id = LocationUtil.normalizeId(JsonUtil.getAttribute(serverJson, "id"));
			if (RsUtil.equal(id, "gn:2640729"))
				foundOxford = true;

			// An existing info is updated in place; a new one is added only when its `readJson`
			// returns true.
			LocationInfo info = LocationInfoCollection.geti().get(id);
			boolean isNew = false;
			if (info == null) {
				info = new LocationInfo(null);
				isNew = true;
			}
			if (info.readJson(childJson)) {
				if (isNew)
					LocationInfoCollection.geti().put(info);
			}
		}

		// Failing to read the built-in Oxford node is treated as fatal and throws.
		if (!foundOxford) {
			JSONObject oxfordJson = new JSONObject(OXFORD_LOCATION_INFO_NODE_STRING);
			LocationInfo oxfordInfo = new LocationInfo(null);
			if (!oxfordInfo.readJson(oxfordJson))
				throw new RuntimeException("oxford data are broken");

			LocationInfoCollection.geti().put(oxfordInfo);
		}
	}

	/**
	 * Rebuilds the "locations" node from scratch so it holds only the ids the model still uses.
	 */
	private void writeLocationInfos() throws JSONException {
		HostModel model = Host.geti().getModel();
		JsonUtil.deleteNode(myJson, "locations");
		JSONObject favoritesNode = new JSONObject();
		myJson.put("locations", favoritesNode);

		JSONArray array = new JSONArray();
		favoritesNode.put("location", array);

		// Ids collected but no longer used get their picture landscapes removed. For example,
		// collected {A, B, C} and used [A, C] leaves {B}.
		ArrayList<String> favoriteIds = model.collectUsedLocationIds();
		Set<String> savedIds = LocationInfoCollection.geti().cloneCollectedIds();
		savedIds.removeAll(favoriteIds);
		for (String savedId : savedIds) {
			deletePictureLandscapeIfHave(savedId);
		}

        // The home id must appear among the used ids and have an info, otherwise this method
        // throws.
        String currentId = model.getLocationManager().getHomeId();
		boolean homeIdIsInFavorites = false;
		for (String favoriteId : favoriteIds) {
			LocationInfo info = LocationInfoCollection.geti().get(favoriteId);
			if (RsUtil.equal(currentId, favoriteId)) {
				homeIdIsInFavorites = true;
				if (info == null) {
                    throw new RuntimeException("no info for home id=" + currentId);
				}
			}

			// A used id without an info is logged and left out of the written array.
			if (info == null) {
				D.severe("writeLocationInfos(), LocationInfo missing, id=" + favoriteId);
				continue;
			}

			JSONObject objectJson = new JSONObject();
			info.writeJson(objectJson);
			array.put(objectJson);
		}

        // A home id that is non-null but absent from the used ids throws after the loop.
        if (currentId != null && !homeIdIsInFavorites) {
            throw new RuntimeException("home id was not collected");
        }
	}

	/**
	 * Only landscape ids starting with "picture." are deleted, and the info's landscape is then
	 * cleared. The id comes from the collection's own id set, so a lookup hit is expected.
	 */
	private void deletePictureLandscapeIfHave(String savedId) {
		LocationInfo savedInfo = LocationInfoCollection.geti().get(savedId);
		String landscapeId = savedInfo.getLandscape();
		if (landscapeId != null) {
			if (landscapeId.startsWith("picture.")) {
				HostModel.deletePictureLandscape(landscapeId);
				savedInfo.setLandscape(null);
			}
		}
	}

	/**
	 * Falls back to the default favorites node when none is stored. `homeLocationConfirmed`
	 * becomes true exactly when the manager has a home id after reading.
	 */
	private void readLocationManager() throws JSONException {
		HostModel model = Host.geti().getModel();
		LocationManager locationManager = model.getLocationManager();

		JSONObject parent = (JSONObject)JsonUtil.getChild(myJson, "favoriteLocations");
		JSONObject json;
		if (parent == null) {
			json = new JSONObject(DEFAULT_FAVORITE_LOCATIONS_NODE_STRING);
		}
		else {
			json = parent;
		}

		locationManager.readJson(json);

		String homeId = locationManager.getHomeId();
		model.homeLocationConfirmed = homeId != null;
	}

	/**
	 * Replaces the "favoriteLocations" node with a fresh object filled by the location manager.
	 */
	private void writeLocationManager() throws JSONException {
		LocationManager locationManager = Host.geti().getModel().getLocationManager();
		JsonUtil.deleteNode(myJson, "favoriteLocations");
		JSONObject locationManagerJson = new JSONObject();
		myJson.put("favoriteLocations", locationManagerJson);
		locationManager.writeJson(locationManagerJson);
	}

	/**
	 * Clears the favorites and re-adds every native landscape on each load. Only the "primary"
	 * attribute is read from the "landscapes" node, with a built-in default id when it is missing.
	 */
	private void readFavoriteLandscapes() {
		FavoriteLandscapes fl = Host.geti().getModel().getFavoriteLandscapes();
		fl.clear();
		addNativeLandscapes();

		JSONObject jL = (JSONObject)JsonUtil.getChild(getRead().getJson(), "landscapes");
		String selectedId = JsonUtil.getAttribute(jL, "primary", "com.yowindow.village");
		fl.setDefaultId(selectedId);

		fl.apply();
	}

	private void addNativeLandscapes() {
		FavoriteLandscapes fl = Host.geti().getModel().getFavoriteLandscapes();

		NativeLandscapes.Item[] items = NativeLandscapes.ALL;
		for (int i = 0; i < items.length; i++) {
			// Items whose `createInfo` returns null are skipped; the others are registered in
			// `LandscapeInfoCollection` and added to the favorites.
			LandscapeInfo info = NativeLandscapes.createInfo("landscape", items[i]);
			if (info == null)
				continue;

			LandscapeInfoCollection.geti().put(info);

			fl.add(info.getId());
		}
	}

	/**
	 * With no "widgets" node the widget infos are left as they are.
	 */
	private void readWidgetInfos() throws JSONException {
		WidgetInfos widgetInfos = Host.geti().getModel().getWidgetInfos();
		JSONObject parent = (JSONObject)JsonUtil.getChild(myJson, "widgets");
		if (parent != null)
			widgetInfos.readJson(parent);
	}

	/**
	 * Replaces the "widgets" node with a fresh object written by the widget infos.
	 */
	private void writeWidgetInfos() throws JSONException {
		WidgetInfos widgetInfos = Host.geti().getModel().getWidgetInfos();

		JsonUtil.deleteNode(myJson, "widgets");
		JSONObject json = new JSONObject();
		myJson.put("widgets", json);
		widgetInfos.writeJson(json);
	}

	/**
	 * Picks the unit system in this order: the stored "selected" id, then the id detected from the
	 * system locale, then "us" when the id is unknown.
	 */
	private void readUnitSystem() throws JSONException {
		String selected = null;

		JSONObject parent = JsonUtil.getJson(myJson, "unitSystem");
		if (parent != null) {
			selected = JsonUtil.getAttribute(parent, "selected");
		}

		if (selected == null) {
			selected = UnitManager.geti().detectUnitSystemIdForSystemLocale();
		}

		UnitSystem us = UnitManager.geti().getUnitSystem(selected);
		if (us == null) {
			D.severe("Unexpected unit system, id=" + selected);
			selected = "us";
			us = UnitManager.geti().getUnitSystem(selected);
		}

		// A "custom" selection also loads its values from the "customUnitSystem" child; if that
		// child is missing, the custom system keeps its current values.
		if (RsUtil.equal(selected, "custom")) {
			JSONObject customUs = JsonUtil.getJson(parent, "customUnitSystem");
			if (customUs == null) {
				D.severe("customUnitSystem node missing");
			}
			else {
				us.read(customUs);
				us.apply();
			}
		}

		UnitManager.geti().selectUnitSystem(selected);
	}

	/**
	 * Stores the active unit system's id under "unitSystem", plus its values for the custom
	 * system.
	 */
	private void writeUnitSystem() throws JSONException {
		JSONObject parent = JsonUtil.requestEmptyNode(myJson, "unitSystem");

		UnitSystem us = UnitManager.geti().getUnitSystem();
		String selected = us.getId();

		JsonUtil.setAttribute(parent, "selected", selected);

		if (selected == "custom") {
			JSONObject customUs = JsonUtil.getJson(parent, "customUnitSystem", true);
			us.write(customUs);
		}
	}

	//#region singleton pattern
	private static Options ourInstance = null;

	/**
	 * Adds the main-thread check and otherwise returns the same instance as `getRead`.
	 */
	public static Options getWrite() {
		if (Thread.currentThread() != RsSystemContext.geti().mainThreadController.getThread()) {
			throw new RuntimeException("Not main thread");
		}

		return getRead();
	}

	/**
	 * Creates the shared instance lazily on first call; unlike `getWrite` there is no thread check
	 * here.
	 */
	public static Options getRead() {
		if (ourInstance == null) {
			ourInstance = new Options();
		}

		return ourInstance;
	}

	/**
	 * True selects `getWrite`, with its thread check; false selects `getRead`.
	 */
	public static Options geti(boolean selected_x) {
		return selected_x ? getWrite() : getRead();
	}
	//#endregion

	@Override
	public String toString () {
		// Formatted text of the current JSON, which may differ from the file until the model parts
		// are written.
		return JsonUtil.format(myJson);
	}
}
