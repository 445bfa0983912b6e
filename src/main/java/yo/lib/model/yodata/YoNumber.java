package yo.lib.model.yodata;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

/**
 * A weather number read from a node {"value": "12.5"}; error is set (and value is NaN) when the
 * node is missing, holds no number or carries its own "error".
 */
public class YoNumber {
	public float value = Float.NaN;
	/** the value, or the fallback the owner gives when the value is missing */
	public float safeValue = Float.NaN;
	public String error = "missing";

	public float getValue() {
		return value;
	}

	public void setValue(float v) {
		value = v;
		safeValue = v;
		error = Float.isNaN(v) ? "missing" : null;
	}

	/**
	 * Moves the value the given fraction of the way to the other's value.
	 */
	public void interpolate(YoNumber other, float fraction) {
		setValue(value + (other.value - value) * fraction);
	}

	public void reflectJson(JSONObject node) {
		setValue(JsonUtil.getFloat(node, "value"));
		String e = JsonUtil.getAttribute(node, "error");
		if (e != null) error = e;
	}

	public void assign(YoNumber other) {
		value = other.value;
		safeValue = other.safeValue;
		error = other.error;
	}
}
