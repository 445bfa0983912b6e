/*
 * Static helpers over org.json. getChild resolves slash-separated paths such as "a/b/c", and
 * getArray, getJson, getValues, requestEmptyNode and deleteNode build on it. The typed getters
 * fall back to a default or NaN instead of throwing, and the setters do nothing for a null node.
 * load and save cover files, streams and the platform asset manager. Most JSON errors are logged
 * through D, printed, or swallowed, and come back as null or a default.
 */
package rs.lib.json;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.RsSystemContext;
import rs.lib.util.PathUtil;
import rs.lib.util.RsUtil;

public class JsonUtil {

	public static JSONArray getArray(JSONObject parent, String path) {
		return getArray(parent, path, false);
	}
	
	/**
	 * Returns null when the path is missing. With createNode, a missing leaf is created as an
	 * empty JSONObject, and that object is then wrapped, so "x" on {} ends as {"x":[{}]}.
	 */
	public static JSONArray getArray(JSONObject parent, String path, boolean createNode) {
		Object node = getChild(parent, path, createNode);
		JSONArray array = null;
		if (node == null) 
			array = null;
		else if (node instanceof JSONArray) {
			array = (JSONArray) node;
		}
		else {	// requested property is an element and not an array.
			// create array and add property to it.
			array =  new JSONArray();
			// Wraps a lone value into a one-element array and writes it back in its place, so
			// {"x":5} becomes {"x":[5]} (and for "a/x", under a).
			array.put(node);
			// Looks the parent up again without creating anything; it exists, because the child
			// was just found under it.
			try {
				((JSONObject) getChild(parent, PathUtil.getParentPath(path))).put(PathUtil.getLastSegment(path), array);
			} catch (JSONException e) {
				D.severe(e);
			}
		}
		return array;
	}
	

	public static JSONObject getJson(JSONObject parent, String path) {
		return getJson(parent, path, false);
	}
	
	/**
	 * A value that is not an object is logged and gives null, not a ClassCastException.
	 */
	public static JSONObject getJson(JSONObject parent, String path, boolean createNode) {
		Object node = getChild(parent, path, createNode);
		JSONObject child = null;
		if (node == null)
			child = null;
		else if (!(node instanceof JSONObject)) {
			D.severe("child is not a JSONObject, path=" + path + ", parent...\n" + JsonUtil.format(parent));
			child = null;
		}
		else {
			child = (JSONObject) node;
		}
		return child;
	}

	
	
	public static Object getChild(JSONObject element, String path) {
		return getChild(element, path, false);
	}
	
	/**
	 * Trace: "a/b" on {"a":{"b":1}} splits into a and b. Step a steps into {"b":1}, and step b
	 * returns 1 because it is the last step. With createNode, each missing step becomes a new
	 * JSONObject, so "a/b" on {} leaves {"a":{"b":{}}} and returns the inner object.
	 */
	public static Object getChild(JSONObject element, String path, boolean createNode) {
		Object child = element;
		
		if (element == null)
			return null;
		
		if (path == null)
			return element;
		
		try {
			if (path.indexOf("/") != -1) {
				// split drops trailing empty strings, so "a/b/" resolves like "a/b".
				String[] parts = path.split("/");
				JSONObject node = element;
				child = null;
				for (int i = 0; i < parts.length; i++) {
					String partName = parts[i];
					if (node.has(partName))
						child = node.get(partName);
					else
						child = null;
					
					if ((child == null) && createNode) {	// if node is missing then create one as JSONObject. 
						child = new JSONObject();
						node.put(partName, child);
					}
					
					if (child == null)
						return null;

					boolean lastIteration = (i == (parts.length - 1));
					if (!lastIteration) {
						// A middle step that exists but is not an object stops the lookup with
						// null, even with createNode. Existing values are never overwritten.
						if (!(child instanceof JSONObject)) {
							D.severe("node is not JSONObject, path=" + partName);
							return null;
						}
						node = (JSONObject) child;
					}
				}
			}
			else {
				if (element.has(path))
					child = element.get(path);
				else
					child = null;
				
				if ((child == null) && createNode) {	// if node is missing then create one as JSONObject. 
					child = new JSONObject();
					element.put(path, child);
				}
			}
		} catch (JSONException e) {
			D.severe(RsUtil.formatStackTrace(e));
			return null;
		}
		return child;
	}
	
	/**
	 * Returns the first entry whose attribute equals attributeValue. A JSONException ends the
	 * whole scan, so later entries are not checked.
	 */
	public static JSONObject getObjectWithAttributeValue(JSONArray list, String attributeName, String attributeValue) {
		if (list == null)
			return null;
		if (attributeValue == null)
			return null;
		
		int count = list.length();
		for (int i = 0;  i < count;  i++) {
			try {
				JSONObject entry = (JSONObject) list.get(i);
				if (entry.has(attributeName)) {
					if (attributeValue.equals(entry.getString(attributeName)))
						return entry;
				}
			} catch (JSONException e) {
				D.severe(e);
				break;
			}
		}
		return null;
	}

	/**
	 * True when the object has at least one key; element must not be null.
	 */
	public static Boolean haveContent(JSONObject element) {
		return element.keys().hasNext() ? Boolean.valueOf(true) : Boolean.valueOf(false);
	}
	
	
	
	public static String getAttribute(JSONObject node, String name) {
		return getAttribute(node, name, null);
	}
	
	/**
	 * A missing key, or a getString failure, gives nullValue.
	 */
	public static String getAttribute(JSONObject node, String name, String nullValue) {
		String value = nullValue;
		try {
			if (node != null)
				value = node.getString(name);
		} catch (JSONException e) {
			value = nullValue;
		}
		return value;
	}
	
	public static float getFloat(JSONObject node, String name) {
		return getFloat(node, name, Float.NaN);
	}
	
	/**
	 * The parameter doubles as the result. A present value is read as a string and parsed by
	 * RsUtil.parseFloat. A JSONException gives NaN, not the caller's default.
	 */
	public static float getFloat(JSONObject node, String name, float nullValue) {
		try {
			if (node != null)
				if (node.has(name))
					nullValue = RsUtil.parseFloat(node.getString(name));
		} catch (JSONException e) {
			nullValue = Float.NaN;
		}
		return nullValue;
	}

	/**
	 * There is no default parameter: a null node, a missing key or unparsable text all give NaN.
	 */
	public static double getDouble(JSONObject node, String name) {
		double value = Double.NaN;
		try {
			if (node != null)
				value = Double.parseDouble(node.getString(name));
		} catch (JSONException | NumberFormatException e) {
			value = Double.NaN;
		}
		return value;
	}
	
	public final static int getInt(JSONObject node, String name) {
		return getInt(node, name, -1);
	}
	
	/**
	 * Reads through getAttribute, so a missing key keeps nullValue. Unparsable text is logged and
	 * also keeps it, so "abc" with the default -1 returns -1.
	 */
	public final static int getInt(JSONObject node, String name, int nullValue) {
		int result = nullValue;
		String value = getAttribute(node, name);
		if (value != null) {
			try {
				result = Integer.parseInt(value);
			}
			catch (NumberFormatException nfe) {
				D.severeStackTrace("JsonUtil.getInt(), error parsing integer: " + nfe.getMessage() + ", attribute=" + name + ", value=" + value);
			}
		}
		return result;
	}

	/**
	 * Same flow as getInt, with Long.parseLong.
	 */
	public static long getLong(JSONObject node, String name, long nullValue) {
		long result = nullValue;
		String value = getAttribute(node, name);
		if (value != null) {
			try {
				result = Long.parseLong(value);
			}
			catch (NumberFormatException nfe) {
				D.severeStackTrace("JsonUtil.getInt(), error parsing integer: " + nfe.getMessage() + ", attribute=" + name + ", value=" + value);
			}
		}
		return result;
	}

	public static boolean getBoolean(JSONObject node, String name) {
		return getBoolean(node, name, false);
	}

	public static boolean getBoolean(JSONObject node, String name, boolean nullValue) {
		boolean value = nullValue;
		try {
			if (node != null)
				value = node.getBoolean(name);
		} catch (JSONException e) {
			value = nullValue;
		}
		return value;
	}

	public static void setAttribute(JSONObject node, String name, String value) {
		try {
			if (node != null)
				node.put(name, value);
		} catch (JSONException e) {
		}
	}

	public static void setAttribute(JSONObject node, String name, int value) {
		try {
			if (node != null)
				node.put(name, value);
		} catch (JSONException e) {
		}
	}

	public static void setAttribute(JSONObject node, String name, long value) {
		try {
			if (node != null)
				node.put(name, value);
		} catch (JSONException e) {
		}
	}

	/**
	 * For NaN the key is removed first. put then rejects the non-finite number with a
	 * JSONException that is swallowed, so the key stays absent.
	 */
	public static void setAttribute(JSONObject node, String name, double value) {
		if (node != null) {
			if (Double.isNaN(value))
				node.remove(name);
			try {
				node.put(name, value);
			} catch (JSONException e) {
			}
		}
	}

	public static void setAttribute(JSONObject node, String name, boolean value) {
		try {
			if (node != null)
				node.put(name, value);
		} catch (JSONException e) {
		}
	}

	public static void setAttribute(JSONObject node, String name, JSONObject value) {
		try {
			if (node != null)
				node.put(name, value);
		} catch (JSONException e) {
		}
	}

	/**
	 * The stream is closed in finally, even when writing fails.
	 */
	public static void save(File file, JSONObject json) throws IOException {
		FileOutputStream outputStream = new FileOutputStream(file);
		try {
			save(outputStream, json);
		}
		finally {
			outputStream.close();
		}
	}
	
	/**
	 * Writes the compact form and flushes, but leaves outputStream open for the caller. The
	 * PrintWriter uses the platform default charset.
	 */
	public static void save(OutputStream outputStream, JSONObject json) {
		if (json != null) {
			PrintWriter pw = new PrintWriter(outputStream);
			pw.write(json.toString());
			pw.flush();
		}
	}
	
	/**
	 * Reads up to file.length() chars in one read. Empty text gives null. Any failure, checked
	 * ones included, is rethrown unchecked through sneakyThrow.
	 */
	public static JSONObject load(File file) {
		try
		{
			FileReader fi = new FileReader(file);
			char[] fileData = new char[(int) file.length()];
			try {
				fi.read(fileData);
			}
			finally {
				fi.close();
			}
			String datastring = new String(fileData);
			
			return "".equals(datastring) ? null : new JSONObject(datastring);
		}
		catch (Throwable e)
		{
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Reads to end of stream in 8096-char chunks. The caller owns the stream and must close it.
	 * Empty input gives null.
	 */
	public static JSONObject load(InputStream inputStream) throws IOException, JSONException {
		InputStreamReader fi = new InputStreamReader(inputStream);
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[8096];
		while (true) {
			int bytesRead = fi.read(buffer);
			if (bytesRead == -1)
				break;
			builder.append(buffer, 0, bytesRead);
		}
		String datastring = builder.toString();
		
		return "".equals(datastring) ? null : new JSONObject(datastring);
	}
	
	/**
	 * Sizes the buffer from available() and decodes it as UTF-8. The stream is closed in finally;
	 * a failure to close is printed, not thrown.
	 */
	public static JSONObject loadFromAssets(String filename) throws IOException, JSONException {
		InputStream inputstream = RsSystemContext.geti().getAssetManager().open(filename);
		JSONObject result;
		try {
			int size = inputstream.available();
			byte[] buffer = new byte[size];
			inputstream.read(buffer);
			String json = new String(buffer, "UTF-8");
			result = new JSONObject(json);
		}
		finally {
			if (inputstream != null) {
				try	{
					inputstream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public static String format(JSONObject json) {
		return json == null ? null : json.toString(); 
	}
	
	/**
	 * Indents by 4 spaces. Gives null for null input or when formatting fails.
	 */
	public static String formatForHuman(JSONObject json) {
		String result = null;
		if (json != null)
			try {
				result = json.toString(4);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return result;
	}
	

	/**
	 * Passes an array through unchanged; any other value becomes a one-element array.
	 */
	public static JSONArray toArray(Object attrValue) {
		JSONArray array = null;
		if (attrValue instanceof JSONArray)
			array = (JSONArray) attrValue;
		else {
			array = new JSONArray();
			array.put(attrValue);
		}
		return array;
	}


	/**
	 * Deletes any node already at path, then creates a fresh empty JSONObject there, along with
	 * any missing parents. So old contents never survive.
	 */
	public static JSONObject requestEmptyNode(JSONObject parent, String path) {
		Object child = getChild(parent, path, false);
		if (child != null)
			deleteNode(parent, path);
		return (JSONObject) getChild(parent, path, true);
	}
	
	/**
	 * The parent path must resolve to an existing JSONObject before the last segment is removed
	 * from it.
	 */
	public static void deleteNode(JSONObject parent, String path) {
		parent = (JSONObject) getChild(parent, PathUtil.getParentPath(path));
		parent.remove(PathUtil.getLastSegment(path));
	}

	/**
	 * Copies by serializing and parsing again. An empty object skips that round trip.
	 */
	public static JSONObject deepClone(JSONObject json) throws JSONException {
		return json == null ? null : json.length() == 0 ? new JSONObject() : new JSONObject(json.toString());
	}
	
	/**
	 * Gives null for a null or empty object; otherwise gives the keys in the order jo.keys()
	 * returns them.
	 */
	private static String[] getNames(JSONObject jo) {
		String[] result = null;
		if (jo != null) {
			int size = jo.length();
			if (size != 0) {
				Iterator<String> keys = jo.keys();
			    result = new String[size];
			    int nextIndex = 0;
			    while (keys.hasNext()) {
			    	String key = keys.next();
			    	result[nextIndex] = key;
			    	nextIndex++;
			    }
			}
		}
		return result;
		}

	/**
	 * A bad index is printed and gives null.
	 */
	public static Object get(JSONArray array, int i) {
		Object result = null;
		try {
			result = array.get(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the property values of the object at path, in names() order, so {"a":1,"b":2} gives
	 * [1,2]. A missing node, or one that is not an object, gives null. An empty object has null
	 * names(), so it gives an empty array.
	 */
	public static JSONArray getValues(JSONObject assets, String path, boolean toCreateNode) {
		JSONObject node = getJson(assets, path, toCreateNode);
		if (node == null)
			return null;
		else {
			JSONArray names = node.names();
			if (names == null)
				return new JSONArray();
			else
				try {
					return node.toJSONArray(names);
				} catch (JSONException e) {
					e.printStackTrace();
					return new JSONArray();
				}
		}
	}

	/**
	 * Malformed text, like null input, gives null without logging.
	 */
	public static JSONObject parse(String value) {
		JSONObject result = null;
		if (value != null)
			try {
				result = new JSONObject(value);
			} catch (JSONException e) {
			}
		return result;
	}

	// Rethrows any throwable, checked ones included, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
