package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.model.yodata.YoNumber;

/**
 * Sea level pressure in hPa, with its trend in hPa per 3 hours (NaN when unknown).
 */
public class Pressure extends YoNumber {
	public float trend = Float.NaN;

	@Override
	public void reflectJson(JSONObject node) {
		super.reflectJson(node);
		trend = JsonUtil.getFloat(node, "trend");
	}

	public void assign(Pressure p) {
		super.assign(p);
		trend = p.trend;
	}
}
