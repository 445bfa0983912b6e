package yo.lib.model.location.weather;

import java.util.Date;

/**
 * The lowest and highest temperature of a day, with their local times.
 */
public class TemperaturePointRange {
	public static class TemperaturePoint {
		public Date time;
		public float number;

		public TemperaturePoint(Date time, float number) {
			this.time = time;
			this.number = number;
		}
	}

	public TemperaturePoint min;
	public TemperaturePoint max;
}
