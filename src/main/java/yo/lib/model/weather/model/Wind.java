/*
 * Reads the wind part of a weather node into three numbers: speed, gusts and direction. Instances
 * can also be copied from one another, and the direction carries a flag for variable wind.
 */
package yo.lib.model.weather.model;

import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.lib.model.yodata.YoNumber;

/**
 * Wind speed and gusts in m/s, direction in degrees it blows from, or variable.
 */
public class Wind {
	public static class Direction extends YoNumber {
		public boolean variable;
	}

	public YoNumber speed = new YoNumber();
	public YoNumber gustsSpeed = new YoNumber();
	public Direction direction = new Direction();

	public void reflectJson(JSONObject node) {
		speed.reflectJson(JsonUtil.getJson(node, "speed"));
		gustsSpeed.reflectJson(JsonUtil.getJson(node, "gusts"));
		JSONObject d = JsonUtil.getJson(node, "direction");
		direction.reflectJson(d);
		direction.variable = JsonUtil.getBoolean(d, "variable", false);
	}

	public void assign(Wind w) {
		speed.assign(w.speed);
		gustsSpeed.assign(w.gustsSpeed);
		direction.assign(w.direction);
		// YoNumber.assign copies only value, safeValue and error, so the variable flag has to be
		// copied on its own.
		direction.variable = w.direction.variable;
	}
}
