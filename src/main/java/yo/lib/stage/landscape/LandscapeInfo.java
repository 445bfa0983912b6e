/*
 * Holds the description of one landscape: its id, type, name, directory, photo and mask paths,
 * horizon level, size, sky range and per-orientation pivot data. The description round-trips
 * through JSON with readJson and writeJson, and the static loaders set the directory from where
 * the file came from. Changes made through readJson and some setters are merged into one pending
 * LandscapeInfoDelta and mark a DeferredAction as invalid. When that action runs validate, one
 * "change" DeltaEvent carrying the merged delta is dispatched on onChange. Other setters, such as
 * those for photo, mask, directory, description, sky flag and orientation data, change fields
 * without recording a delta.
 */
package yo.lib.stage.landscape;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.Range;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Signal;
import rs.lib.json.JsonData;
import rs.lib.json.JsonUtil;
import rs.lib.pixi.Point;
import rs.lib.pixi.Size;
import rs.lib.thread.DeferredAction;
import rs.lib.util.RsUtil;
import rs.lib.util.StringUtil;

public class LandscapeInfo {
	public static final String TYPE_PICTURE = "picture";
	public static final String TYPE_PLUGIN = "plugin";
	public static final String NATIVE_ID_PREFIX = "com.yowindow.";
	public static final String PICTURE_ID_PREFIX = "picture.";
	public static final String ZIP_FILE_EXTENTION = "yla";
	public static final String JSON_FILE_EXTENTION = "ywlj";
	public static final String THUMBNAIL_FILE_SUFFIX = ".thumbnail";
	public static final String PHOTO_FILE_NAME = "photo.jpg";
	public static final String MASK_FILE_NAME = "mask.png";
	
	public static final String KEY_WIDTH = "width";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_UNDISCLOSED_SIZE = "undisclosedSize";
	
	/**
	 * Pending change record. It is null when nothing is pending, created by requestDelta and taken
	 * and cleared by validate.
	 */
	private LandscapeInfoDelta myDelta;
	public Signal onChange = new Signal();
	
	private String myId;
	private String myType;
	private String myName;
	/**
	 * Class to instantiate for this landscape. It is neither read from nor written to JSON.
	 */
	private Class<Landscape> myClass;
	private boolean myWantSky;
	private String myDirUrl;
	/**
	 * Kept apart from myDirUrl and not part of the JSON form; the "url" key stores myDirUrl
	 * instead.
	 */
	private String myUrl;
	private String myPhotoPath;
	private String myMaskPath;
	private Range myPortraitXRange;
	private JsonData myOptions;
	/**
	 * -1 means not set, and writeJson then omits the key.
	 */
	private int myHorizonLevel;
	private int myHudConflictLevel;
	private boolean myIsComplete;

	/**
	 * Display parameters for landscape orientation, not a LandscapeInfo. It is null when the JSON
	 * has no "landscape" object.
	 */
	private OrientationInfo myLandscapeInfo;

	private OrientationInfo myPortraitInfo;

	private String myDescription;

	private boolean myHasSky;

	private String myPhotoSource;

	private DeferredAction myValidateAction;

	public LandscapeInfo () {
		myId = null;
		myType = null;
		myName = null;
		myUrl = null;
		myDirUrl = null;
		myPhotoPath = null;
		myMaskPath = null;
		myHorizonLevel = -1;
		myHudConflictLevel = -1;
		myWidth = -1;
		myHeight = -1;
		myWantSky = true;
		myIsComplete = false;
		myDelta = null;
		myHasSky = true;
		
		myOptions = new JsonData();
		
		// The validate field initializer has already run before this constructor body, so the
		// action receives a non-null Runnable.
		myValidateAction = new DeferredAction(validate, "Landscape.validate()");
	}
	
	private Runnable validate = new Runnable () { public void run () {
		// Locks the outer instance, the same monitor the synchronized setters use. Taking the
		// delta therefore cannot interleave with a setter adding to it, and listeners run while
		// the lock is held.
		synchronized  (LandscapeInfo.this) {
			if (myDelta != null) {
				// The delta is detached before dispatch, so changes made by a listener start a
				// fresh delta instead of being lost in the one being sent.
				LandscapeInfoDelta delta = myDelta;
				myDelta = null;
				DeltaEvent event = new DeltaEvent("change", delta);
				onChange.dispatch(event);
			}
		}
	}};
	/**
	 * Width and height use -1 for unknown. mySkyLevelRange is null when no range was given.
	 */
	private int myHeight;
	private int myWidth;
	private Range mySkyLevelRange;
	
	public void saveJson (File file) throws IOException {
		JSONObject json = new JSONObject();
		writeJson(json);
		JsonUtil.save(file, json);
	}

	public void saveJson (OutputStream stream) {
		JSONObject json = new JSONObject();
		writeJson(json);
		JsonUtil.save(stream, json);
	}
	
	/**
	 * dirUrl is assigned after readJson, so it overrides any "url" value found in the stream.
	 */
	public static LandscapeInfo loadJson(String dirUrl, InputStream stream) throws IOException, JSONException {
		JSONObject json = JsonUtil.load(stream);
		LandscapeInfo info = new LandscapeInfo();
		info.readJson(json);
		info.myDirUrl = dirUrl;
		return info;
	}
	
	public static LandscapeInfo loadJson (File file) throws IOException, JSONException {
		
		JSONObject json = JsonUtil.load(file);
		LandscapeInfo info = new LandscapeInfo();
		info.readJson(json);
		// The directory comes from the file's parent path, which File.getParent gives as null for
		// a name with no parent.
		info.myDirUrl = file.getParent();
		return info;
	}

	public String serializeToString() {
		JSONObject json = new JSONObject();
		writeJson(json);
		return JsonUtil.format(json);
	}
	
	/**
	 * Malformed text is logged and ignored, leaving every field unchanged. Unlike the loaders, the
	 * directory here comes only from the "url" key.
	 */
	public void deserialize (String s) {
		JSONObject json = null;
		try {
			json = new JSONObject(s);
		} catch (JSONException e) {
			D.severe(e);
			return;
		}
		readJson(json);
	}

	public String getDescription() {
		return myDescription;
	}

	public String getPhotoSource() {
		return myPhotoSource;
	}
	
	/**
	 * Writes the serializable fields under fixed keys. Sentinel -1 ints and null ranges are
	 * skipped, and ranges become nested {min,max} objects.
	 */
	public synchronized void writeJson (JSONObject json) {
		JsonUtil.setAttribute(json, "id", myId);
		JsonUtil.setAttribute(json, "type", myType);
		JsonUtil.setAttribute(json, "name", myName);
		JsonUtil.setAttribute(json, "url", myDirUrl);
		JsonUtil.setAttribute(json, "photo", myPhotoPath);
		JsonUtil.setAttribute(json, "mask", myMaskPath);
		JsonUtil.setAttribute(json, "photoSource", myPhotoSource);
		JsonUtil.setAttribute(json, "description", myDescription);
		JsonUtil.setAttribute(json, "hasSky", myHasSky);

		// For example, Range(0.2, 0.8) is written as "portraitXRange": {"min": 0.2, "max": 0.8}.
		if (myPortraitXRange != null) {
			JSONObject j = JsonUtil.requestEmptyNode(json, "portraitXRange");
			JsonUtil.setAttribute(j, "min", myPortraitXRange.getStart());
			JsonUtil.setAttribute(j, "max", myPortraitXRange.getEnd());
		}
		
		if (myHorizonLevel != -1) {
			JsonUtil.setAttribute(json, "horizonLevel", myHorizonLevel);
		}
		if (myHudConflictLevel != -1) JsonUtil.setAttribute(json, "hudConflictLevel", myHudConflictLevel);
		if (myWidth != -1) JsonUtil.setAttribute(json, KEY_WIDTH, myWidth);
		if (myHeight != -1) JsonUtil.setAttribute(json, KEY_HEIGHT, myHeight);
		if (mySkyLevelRange != null) {
			JSONObject j = JsonUtil.requestEmptyNode(json, "skyLevelRange");
			JsonUtil.setAttribute(j, "min", mySkyLevelRange.getStart());
			JsonUtil.setAttribute(j, "max", mySkyLevelRange.getEnd());
		}
		
		writePortraitAndLandscapeJson(json);
	}

	/**
	 * A null object changes nothing. A missing id or type throws LandscapeFormatException before
	 * any field but myIsComplete is assigned. Missing description and photoSource become "",
	 * missing ints become -1, and missing ranges become null. The method ends with requestDelta,
	 * so listeners hear of the reload once the deferred action runs.
	 */
	public synchronized void readJson (JSONObject json) {
		if (json == null) return;
		myIsComplete = true;
		String id = JsonUtil.getAttribute(json, "id");
		if (id == null) throw new LandscapeFormatException("no_id");
		
		String type = JsonUtil.getAttribute(json, "type");
		if (type == null) throw new LandscapeFormatException("no_type");
		
		String name = JsonUtil.getAttribute(json, "name");
		
		String description = JsonUtil.getAttribute(json, "description");
		myDescription = description == null ? "" : description;
		
		String photoSource = JsonUtil.getAttribute(json, "photoSource");
		myPhotoSource = photoSource == null ? "" : photoSource;
		
		myName = name;
		myId = id;
		myType = type;
		// hasSky defaults to true when the key is absent.
		myHasSky = JsonUtil.getBoolean(json, "hasSky", true);
		
		myDirUrl = JsonUtil.getAttribute(json, "url");
		myPhotoPath = JsonUtil.getAttribute(json, "photo");
		myMaskPath = JsonUtil.getAttribute(json, "mask");
		
		myHorizonLevel = JsonUtil.getInt(json, "horizonLevel", -1);
		myHudConflictLevel = JsonUtil.getInt(json, "hudConflictLevel", -1);
		
		myWidth = JsonUtil.getInt(json, KEY_WIDTH, -1);
		myHeight = JsonUtil.getInt(json, KEY_HEIGHT, -1);
				
		mySkyLevelRange = parseRange(JsonUtil.getJson(json, "skyLevelRange"));
		myPortraitXRange = parseRange(JsonUtil.getJson(json, "portraitXRange"));
		myIsComplete = true;
		
		// Both orientation infos are replaced, so a key absent from the JSON clears the earlier
		// value to null.
		parseLandscapeAndPortrait(json);
		
		requestDelta();

	}
	
	public synchronized String getId () {
		return myId;
	}
	
	public synchronized void setId (String id) {
		// A delta is requested only when the value differs by RsUtil.equal, so setting the same id
		// again raises no change. setType and setName follow the same rule.
		if (!RsUtil.equal(myId, id)) {
			myId = id;
			requestDelta();
		}
	}
	
	public synchronized String getType () {
		return myType;
	}
	
	public synchronized void setType (String type) {
		if (!RsUtil.equal(myType, type)) {
			myType = type;
			requestDelta();
		}
	}
	
	public synchronized String getName () {
		return myName;
	}
	
	public synchronized void setName (String name) {
		if (!RsUtil.equal(myName, name)) {
			myName = name;
			requestDelta();
		}
	}

	public synchronized Class<Landscape> getLandscapeClass () {
		return myClass;
	}
	
	/**
	 * Unlike the other setters, this one requests a delta even when the class is unchanged.
	 */
	public synchronized void setLandscapeClass (Class<Landscape> c) {
		myClass = c;
		requestDelta();
	}
	
	/**
	 * The wish for a sky is separate from myHasSky. It records no delta and is not serialized.
	 */
	public synchronized void setWantSky (boolean want) {
		myWantSky = want;
	}
	
	public synchronized boolean wantSky () {
		return myWantSky;
	}

	public synchronized int getWidth () {
		return myWidth;
	}
	
	public synchronized void setWidth (int width) {
		if (myWidth != width) {
			myWidth = width;
			requestDelta();
		}
	}
	
	public synchronized int getHeight () {
		return myHeight;
	}
	
	public synchronized void setHeight (int height) {
		if (myHeight != height) {
			myHeight = height;
			requestDelta();
		}
	}	
	
	public synchronized Range getSkyLevelRange () {
		return mySkyLevelRange;
	}
	
	/**
	 * Records no delta, so listeners are not told of a new portrait range.
	 */
	public synchronized void setPortraitXRange (Range range) {
		myPortraitXRange = range;
	}
	
	public synchronized Range getPortraitXRange () {
		return myPortraitXRange;
	}
	
	/**
	 * Returns the held object itself. Changes to it go straight into this info and are not part of
	 * its JSON form.
	 */
	public synchronized JsonData getOptions () {
		return myOptions;
	}
	
	public synchronized void setPhotoPath (String path) {
		myPhotoPath = path;
	}
	
	public synchronized void setMaskPath (String path) {
		myMaskPath = path;
	}
	
	public void setUrl (String url) {
		myUrl = url;
	}
	
	public String getUrl () {
		return myUrl;
	}
	
	public synchronized void setDirUrl (String dirUrl) {
		myDirUrl = dirUrl;
	}
	
	public synchronized String getDirUrl () {
		return myDirUrl;
	}
	
	public synchronized String getPhotoUrl () {
		// Joins directory and relative path with "/". For example, "/data/land" and "photo.jpg"
		// give "/data/land/photo.jpg".
		return myPhotoPath == null ? null : myDirUrl + "/" + myPhotoPath;
	}
	
	public synchronized String getMaskUrl () {
		return myMaskPath == null ? null : myDirUrl + "/" + myMaskPath;
	}
	
	public synchronized void setHorizonLevel (int level) {
		myHorizonLevel = level;
		// Always records a change and marks the horizonLevel flag on the delta, even when the
		// level is unchanged.
		requestDelta().horizonLevel = true;
	}
	
	public synchronized int getHorizonLevel () {
		return myHorizonLevel;
	}
	
	public synchronized int getHudConflictLevel () {
		return myHudConflictLevel;
	}
	
	/**
	 * A range is built only when both bounds read as numbers. For example, {"min": 0.1, "max":
	 * 0.9} gives Range(0.1, 0.9), while a NaN in either bound gives null.
	 */
	private synchronized Range parseRange (JSONObject json) {
		if (json != null) {
			float min = JsonUtil.getFloat(json, "min");
			float max = JsonUtil.getFloat(json, "max");
			if (!Float.isNaN(min) && !Float.isNaN(max)) {
				return new Range(min, max);
			}
		}
		return null;
	}
	
	/**
	 * Delegates to the deferred action that wraps validate, which sends any pending change.
	 */
	public synchronized void apply () {
		myValidateAction.apply();
	}

	public boolean isHorizonLevelSet () {
		return myHorizonLevel != -1;
	}

	/**
	 * Drops both orientation infos without recording a delta.
	 */
	public void resetDisplayModeParams() {
		myLandscapeInfo = null;
		myPortraitInfo = null;
	}

	public void setDescription(String s) {
		myDescription = s;
	}

	public void setPhotoSource(String s) {
		myPhotoSource = s;
	}

	public void setHasSky(boolean b) {
		myHasSky = b;
	}
	
	public boolean hasSky () {
		return myHasSky;
	}
	
	/**
	 * Reuses the pending delta when there is one, so several changes before validate runs are
	 * merged into one event. Each call invalidates the action again. Callers may set flags on the
	 * returned delta.
	 */
	public synchronized LandscapeInfoDelta requestDelta () {
		if (myDelta == null) {
			myDelta = new LandscapeInfoDelta();
		}
		myValidateAction.invalidate();
		return myDelta;
	}
	
	/**
	 * Produces key: {"pivot": {"x", "y"}, "undisclosedSize": {"width", "height"}}. The pivot and
	 * size of params must both be non-null.
	 */
	private void writeDisplayModeParamsJson (OrientationInfo params, JSONObject json, String key) {
		JSONObject j = JsonUtil.requestEmptyNode(json, key);

		JSONObject j2 = JsonUtil.requestEmptyNode(j, "pivot");
		JsonUtil.setAttribute(j2, "x", params.getPivot().x);
		JsonUtil.setAttribute(j2, "y", params.getPivot().y);

		j2 = JsonUtil.requestEmptyNode(j, KEY_UNDISCLOSED_SIZE);
		JsonUtil.setAttribute(j2, KEY_WIDTH, params.getUndisclosedSize().width);
		JsonUtil.setAttribute(j2, KEY_HEIGHT, params.getUndisclosedSize().height);
	}

	/**
	 * An orientation whose info is null is left out of the JSON.
	 */
	private void writePortraitAndLandscapeJson(JSONObject json) {
		OrientationInfo xp;

		xp = getLandscapeInfo();
		if (xp != null) {
			writeDisplayModeParamsJson(xp, json, "landscape");
		}
		
		xp = getPortraitInfo();
		if (xp != null) {
			writeDisplayModeParamsJson(xp, json, "portrait");
		}
	}

	/**
	 * Returns null when parentKey is absent. Otherwise pivot and undisclosedSize are read as
	 * floats.
	 */
	private OrientationInfo parseOrientationInfo (JSONObject json, String parentKey) {
		OrientationInfo res = null;
		JSONObject j = JsonUtil.getJson(json, parentKey);
		
		if (j != null) {
			JSONObject pivotJson = JsonUtil.getJson(j, "pivot");
	
			res = new OrientationInfo();
			// The nested class's private field is set directly. Both sub-objects are read whenever
			// the parent key exists.
			res.myPivot = new Point(
					JsonUtil.getFloat(pivotJson, "x"),
					JsonUtil.getFloat(pivotJson, "y"));
	
			JSONObject j2 = JsonUtil.getJson(j, KEY_UNDISCLOSED_SIZE);
	
			{
				Size size = new Size();
				size.width = JsonUtil.getFloat(j2, KEY_WIDTH);
				size.height = JsonUtil.getFloat(j2, KEY_HEIGHT);
				res.setUndisclosedSize(size);
			}
	
		}
		
		return res;
	}
	
	private void parseLandscapeAndPortrait(JSONObject json) {
		myPortraitInfo = parseOrientationInfo(json, "portrait");
		myLandscapeInfo = parseOrientationInfo(json, "landscape");
	}

	public OrientationInfo getPortraitInfo() {
		return myPortraitInfo;
	}
	
	public OrientationInfo getLandscapeInfo() {
		return myLandscapeInfo;
	}

	public void setPortraitInfo(OrientationInfo info) {
		myPortraitInfo = info;
	}

	public void setLandscapeInfo(OrientationInfo info) {
		myLandscapeInfo = info;
	}
	
	/**
	 * Thrown by readJson with the message "no_id" or "no_type" when a required key is missing.
	 */
	public static class LandscapeFormatException extends RuntimeException {
		public LandscapeFormatException (String message) {
			super(message);
		}
	}
	
	/**
	 * Pivot point and undisclosed size used for one display orientation.
	 */
	public static class OrientationInfo implements Cloneable {
		private Point myPivot;
		private Size myUndisclosedSize;
		
		@Override
		protected Object clone () throws CloneNotSupportedException {
			
			return super.clone();
		}
		
		/**
		 * The copy is shallow: Object.clone copies the field references, so the copy shares the
		 * same Point and Size objects. Because the class implements Cloneable, the catch branch
		 * does not run and the result is non-null.
		 */
		public OrientationInfo copy () {
			OrientationInfo res = null;
			try {
				res = (OrientationInfo)clone();
			} catch (CloneNotSupportedException e) {
			}
			return res;
		}

		public Point getPivot () {
			return myPivot;
		}
		
		public void setPivot (Point pivot) {
			myPivot = pivot;
		}
		
		@Override
		public String toString () {
			// Locale.US keeps the decimal separator a period whatever the default locale is.
			return String.format(Locale.US, 
					"pivotX=%f, pivotY=%f", myPivot.x, myPivot.y
			);
		}

		public Size getUndisclosedSize() {
			return myUndisclosedSize;
		}
		
		public void setUndisclosedSize(Size size) {
			myUndisclosedSize = size;
		}
		
		/**
		 * Compares the pivot coordinates and size components by value. Both objects must have a
		 * non-null pivot and size.
		 */
		@Override
		public boolean equals(Object o) {
			if(o instanceof OrientationInfo) {
				OrientationInfo oi = (OrientationInfo)o;
				if(this == o)
					return true;
				return 
						myPivot.x == oi.myPivot.x && 
						myPivot.y == oi.myPivot.y &&
						myUndisclosedSize.height == oi.myUndisclosedSize.height &&
						myUndisclosedSize.width == oi.myUndisclosedSize.width;	
			}
			else
				return false;
		}

		
	}
	
	/**
	 * The id is the current time in milliseconds, written by StringUtil.hex.
	 */
	public static String generateUid() {
		return StringUtil.hex(new Date().getTime());
	}

	@Override
	public synchronized String toString() {
		// Shows only id, name and type, one per line.
		return "id: " + myId + "\nname: " + myName + "\ntype: " + myType;
	}
}
