package yo.lib.model.yodata;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * A weather text value read from a node {"value": "fair"}; null when missing.
 */
public class YoString {
	public String value;

	public String getValue() {
		return value;
	}

	public boolean have() {
		return value != null;
	}

	public void reflectJson(JSONObject node) {
		value = JsonUtil.getAttribute(node, "value");
	}
}
