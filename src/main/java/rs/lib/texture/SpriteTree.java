/*
 * Turns a JSON scene description into a tree of display objects whose textures are rectangles cut
 * from one shared base texture. The constructor indexes the root's direct "ob" children marked
 * "symbol" by name. buildDobForKey, buildTexturesForKey and createTextureForKey look nodes up in
 * that index, while requestRoot builds the whole tree from the root JSON and caches it. buildDob
 * dispatches on "type": "image" gives a Sprite, "movieClip" a MovieClip, and anything else a
 * container whose children are built recursively. Coordinates are stored as strings and parsed to
 * floats. dispose disposes the base texture and drops both the index and the cached root.
 */
package rs.lib.texture;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.D;
import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.DisplayObjectContainer;
import rs.lib.pixi.MovieClip;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.util.RsUtil;

public class SpriteTree {

	private BaseTexture myBaseTexture;
	private JSONObject myJson;
	private DisplayObjectContainer myRoot;
	private boolean myIsDisposed;
	/**
	 * Only direct children of the root's "ob" are indexed, never deeper nodes; a duplicate name
	 * replaces the earlier entry.
	 */
	private HashMap<String, JSONObject> mySymbolNameToNode;
	public float scale = 1f;

	public SpriteTree(BaseTexture baseTexture, JSONObject json) {
		myBaseTexture = baseTexture;
		myJson = json;
		mySymbolNameToNode = new HashMap<String, JSONObject>();

		// An "ob" holding one object and one holding an array are both accepted. A JSONException
		// stops indexing and is only logged, so symbols indexed before it stay in the map.
		if (json.has("ob")) {
			try {
				Object twoAny = json.get("ob");

				if (twoAny instanceof JSONArray) {
					JSONArray ob = (JSONArray) twoAny;
					JSONObject nodeInfo;
					String name;
					int len = ob.length();

					for (int i = 0; i < len; i++) {
						nodeInfo = (JSONObject) ob.get(i);

						if (nodeInfo.has("symbol") && nodeInfo.getBoolean("symbol")) {
							name = nodeInfo.getString("name");
							mySymbolNameToNode.put(name, nodeInfo);
						}
					}
				} else if (twoAny instanceof JSONObject) {
					JSONObject nodeInfo = (JSONObject) twoAny;

					if (nodeInfo.has("symbol") && nodeInfo.getBoolean("symbol")) {
						String name = nodeInfo.getString("name");
						mySymbolNameToNode.put(name, nodeInfo);
					}
				}
			} catch (JSONException e) {
				D.severe(e);
			}

		}
	}

	public void dispose() {
		myIsDisposed = true;
		mySymbolNameToNode.clear();
		mySymbolNameToNode = null;
		myRoot = null;
		myBaseTexture.dispose();
		myBaseTexture = null;
	}

	/**
	 * Any JSONException from a nested node aborts the whole build and reaches the caller, not just
	 * that child.
	 */
	private DisplayObject buildDob(JSONObject node) throws JSONException {
		if (node.has("type")) {
			String type = node.getString("type");
			if ("image".equals(type)) {
				return buildImage(node);
			} else if ("movieClip".equals(type)) {
				return buildMovieClip(node);
			}
		}

		DisplayObjectContainer g = new DisplayObjectContainer();
		g.name = null;
		if (node.has("name"))
			g.name = node.getString("name");

		// Presence of "x" is taken to mean "y" is present too, since getString("y") throws
		// otherwise. Unlike pivot and rotation, x and y are not checked for NaN.
		if (node.has("x")) {
			g.setX(RsUtil.parseFloat(node.getString("x")));
			g.setY(RsUtil.parseFloat(node.getString("y")));
		}
		if (node.has("pivotX")) {
			float pivotX = RsUtil.parseFloat(node.getString("pivotX"));
			if (!Float.isNaN(pivotX))
				g.setPivotX(pivotX);
		}
		if (node.has("pivotY")) {
			float pivotY = RsUtil.parseFloat(node.getString("pivotY"));
			if (!Float.isNaN(pivotY))
				g.setPivotY(pivotY);
		}
		if (node.has("rotation")) {
			float rotation = RsUtil.parseFloat(node.getString("rotation"));
			if (!Float.isNaN(rotation))
				g.setRotation(rotation);
		}

		if (node.has("ob")) {
			Object anyOb = node.get("ob"); // JSONArray | JSONObject

			if (anyOb instanceof JSONObject) {
				DisplayObject dob = buildDob((JSONObject) anyOb);
				if (dob != null)
					g.addChild(dob);
			}

			if (anyOb instanceof JSONArray) {
				JSONArray array = (JSONArray) anyOb;
				JSONObject nodeChild;
				DisplayObject dob;
				int len = array.length();
				for (int i = 0; i < len; i++) {
					nodeChild = (JSONObject) array.get(i);
					// Array children with "symbol" true are skipped and are built only by key. A lone
					// object child is added even when it is a symbol.
					if (!nodeChild.has("symbol") || !nodeChild.getBoolean("symbol")) {
						dob = buildDob(nodeChild);
						if (dob != null)
							g.addChild(dob);
					}
				}
			}
		}

		return g;
	}

	private Sprite buildImage(JSONObject node) throws JSONException {
		if (node == null) {
			D.severe("SpriteTree.buildImage(), node missing");
			return null;
		}

		if (!node.has("region")) {
			D.severe("SpriteTreeLoadTask.buildImage(), \"region\" node missing, skipped");
			return null;
		}

		JSONObject regionNode = node.getJSONObject("region");
		Texture texture = createTextureFromRegionNode(regionNode);

		Sprite image = new Sprite(texture);
		image.name = null;
		if (node.has("name"))
			image.name = node.getString("name");
		// Unlike containers, an image requires "x" and "y"; a missing one throws and aborts the
		// build.
		image.setX(RsUtil.parseFloat(node.getString("x")));
		image.setY(RsUtil.parseFloat(node.getString("y")));
		if (node.has("pivotX")) {
			float pivotX = RsUtil.parseFloat(node.getString("pivotX"));
			if (!Float.isNaN(pivotX))
				image.setPivotX(pivotX);
		}
		if (node.has("pivotY")) {
			float pivotY = RsUtil.parseFloat(node.getString("pivotY"));
			if (!Float.isNaN(pivotY))
				image.setPivotY(pivotY);
		}
		return image;
	}

	/**
	 * Each of x, y, width and height must be present in the region object. For example, x "0", y
	 * "32", width "16" and height "16" yield a texture over Rectangle(0, 32, 16, 16) of the shared
	 * base texture.
	 */
	private Texture createTextureFromRegionNode(JSONObject regionNode) throws JSONException {
		float x = RsUtil.parseFloat(regionNode.getString("x"));
		float y = RsUtil.parseFloat(regionNode.getString("y"));
		float w = RsUtil.parseFloat(regionNode.getString("width"));
		float h = RsUtil.parseFloat(regionNode.getString("height"));
		return new Texture(myBaseTexture, new Rectangle(x, y, w, h));
	}

	/**
	 * A movie clip's "region" is an array with one texture per entry, and its pivot comes from the
	 * first entry only. For example, three regions give a clip of three textures pivoted by region
	 * 0. "name", "x" and "y" are required here.
	 */
	private MovieClip buildMovieClip(JSONObject node) throws JSONException {
		if (node == null) {
			D.severe("SpriteTree.buildMovieClip(), node missing");
			return null;
		}

		ArrayList<Texture> textures = buildTexturesForNode(node);
		MovieClip movieClip = new MovieClip(textures.toArray(new Texture[textures.size()]));

		movieClip.name = node.getString("name");
		movieClip.setX(RsUtil.parseFloat(node.getString("x")));
		movieClip.setY(RsUtil.parseFloat(node.getString("y")));

		JSONArray regionArray = node.getJSONArray("region");
		JSONObject regionNode = null;

		// An empty region array gives a clip with no textures and no pivot set.
		if (regionArray.length() != 0)
			regionNode = (JSONObject) regionArray.get(0);

		if (regionNode != null && regionNode.has("pivotX")) {
			float pivotX = RsUtil.parseFloat(regionNode.getString("pivotX"));
			if (!Float.isNaN(pivotX))
				movieClip.setPivotX(pivotX);
		}
		if (regionNode != null && regionNode.has("pivotY")) {
			float pivotY = RsUtil.parseFloat(regionNode.getString("pivotY"));
			if (!Float.isNaN(pivotY))
				movieClip.setPivotY(pivotY);
		}

		return movieClip;
	}

	/**
	 * Textures keep the array order, and an empty array gives an empty list.
	 */
	private ArrayList<Texture> buildTexturesForNode(JSONObject node) throws JSONException {
		if (node == null) {
			D.severe("SpriteTree.buildTexturesForNode(), node missing");
			return null;
		}

		ArrayList<Texture> textures = new ArrayList<Texture>();

		JSONArray regionArray = node.getJSONArray("region");
		float x, y, w, h;

		JSONObject regionNode;
		for (int i = 0, len = regionArray.length(); i < len; i++) {
			regionNode = (JSONObject) regionArray.get(i);

			x = RsUtil.parseFloat(regionNode.getString("x"));
			y = RsUtil.parseFloat(regionNode.getString("y"));
			w = RsUtil.parseFloat(regionNode.getString("width"));
			h = RsUtil.parseFloat(regionNode.getString("height"));

			textures.add(new Texture(myBaseTexture, new Rectangle(x, y, w, h)));
		}

		return textures;
	}

	/**
	 * Expects the symbol's "region" to be a single object, as for images. A movie clip symbol,
	 * whose "region" is an array, makes getJSONObject throw to the caller.
	 */
	public Texture createTextureForKey(String key) throws JSONException {
		JSONObject node = mySymbolNameToNode.get(key);
		if (node == null) {
			D.severe("SpriteTree.createTextureForKey(), node not found, key=" + key);
			return null;
		}
		if (!node.has("region")) {
			D.severe("SpriteTreeLoadTask.buildImage(), \"region\" node missing, skipped");
			return null;
		}

		JSONObject regionNode = node.getJSONObject("region");
		return createTextureFromRegionNode(regionNode);
	}

	/**
	 * Builds a fresh display object on every call, so repeated calls for one key give separate
	 * instances that share the base texture.
	 */
	public DisplayObject buildDobForKey(String key) {
		if (mySymbolNameToNode == null)
			D.severe("mySymbolNameToNode is null");
		JSONObject node = mySymbolNameToNode.get(key);
		if (node == null) {
			D.severe("SpriteTree.buildDobForKey(), node not found, key=" + key);
			return null;
		} else {
			try {
				return buildDob(node);
			} catch (JSONException e) {
				D.severe(e);
				return null;
			}
		}
	}

	/**
	 * Returns one texture per region entry of the symbol, as buildMovieClip does; JSON errors are
	 * logged and give null.
	 */
	public Texture[] buildTexturesForKey(String key) {
		if (mySymbolNameToNode == null) {
			D.severe("buildTexturesForKey(), mySymbolNameToNode is null");
		}
		JSONObject node = mySymbolNameToNode.get(key);
		if (node == null) {
			D.severe("SpriteTree.buildTexturesForKey(), node not found, key=" + key);
			return null;
		}

		ArrayList<Texture> list;
		try {
			list = buildTexturesForNode(node);
		} catch (JSONException e) {
			D.severe(e);
			return null;
		}
		return list.toArray(new Texture[list.size()]);
	}

	/**
	 * The root is built once, until releaseRoot(). A failed build returns null and is retried on
	 * the next call. The root node must not be an image or movie clip type, or the cast fails.
	 */
	public DisplayObjectContainer requestRoot() {
		if (myRoot == null) {
			try {
				myRoot = (DisplayObjectContainer) buildDob(myJson);
			} catch (JSONException e) {
				D.severe(e);
			}
		}
		return myRoot;
	}

	/**
	 * Forgets the root, so the next requestRoot() builds it anew from the JSON.
	 */
	public void releaseRoot() {
		myRoot = null;
	}

	/**
	 * Null after dispose.
	 */
	public BaseTexture getBaseTexture() {
		return myBaseTexture;
	}
}
