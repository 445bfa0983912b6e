/*
 * Builds a MomentModel over a location seeded with a Tokyo info, a debug metar report and a debug
 * forecast. It then moves the moment to check which source supplies the temperature, the season
 * and day-or-night state, and what limiting the forecast days does.
 */
package yo.lib.model.location.moment;

import static org.junit.Assert.*;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.lib.RsTestUtil;
import rs.lib.time.TimeUtil;

import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

@RunWith(RobolectricTestRunner.class)
public class MomentModelTest {
	/**
	 * Produces the JSON of a three-hour forecast interval starting at the given GMT milliseconds,
	 * with temperature t.
	 */
	private static String interval(long start, float t) {
		return "{start: '" + TimeUtil.formatIsoDateAndTime(new Date(start)) + "', end: '" + TimeUtil.formatIsoDateAndTime(new Date(start + 3 * 3600000L))
			+ "', temperature: {value: '" + t + "'}}";
	}

	@Test
	public void weatherOfTheMomentAndItsDay() throws Exception {
		RsTestUtil.initContext();
		LocationInfo info = new LocationInfo(null);
		info.readJson(new JSONObject("{server: {id: 'gn:1850147', name: 'Tokyo', latitude: '35.61', longitude: '139.58', e_time_zone: '+9:00',"
			+ " season_map: '01.01:winter/07.01:summer'}}"));
		LocationInfoCollection.geti().put(info);
		Location location = new Location(new LocationManager(RuntimeEnvironment.getApplication()), "test");
		location.setLocationId("1850147");
		MomentModel model = new MomentModel(location, "test");
		assertEquals(9f, model.moment.getTimeZone(), 0);

		// Truncates the current GMT time to the whole hour, so that 10:37 becomes 10:00 and
		// interval edges fall on hours.
		long now = TimeUtil.createGmt().getTime() / 3600000 * 3600000;
		location.weather.current.metar.setDebugJson(new JSONObject("{temperature: {value: '20'}}"));
		// The intervals cover now minus 1 hour to now plus 2 hours at 19, now plus 2 to plus 5
		// hours at 25, and a lone block three days ahead at 5.
		location.weather.forecast.setDebugJson(new JSONObject("{intervals: {interval: [" + interval(now - 3600000, 19) + ", "
			+ interval(now + 2 * 3600000, 25) + ", " + interval(now + 3 * 86400000L, 5) + "]}}"));
		model.invalidateAll();
		model.apply();
		// At the present moment the metar reading of 20 wins over the forecast's 19.
		assertEquals(20, model.weather.temperature.getValue(), 0);

		model.moment.setGmt(new Date(now + 3 * 3600000));
		model.moment.apply();
		// Three hours ahead lies inside the second interval, so the forecast's 25 is used.
		assertEquals(25, model.weather.temperature.getValue(), 0);

		Date summer = new Date(120, 7, 1, 3, 0);
		// 03:00 GMT is midday at +9:00, and the moment falls after the map's 07.01 summer
		// boundary, so the day is summer and not night.
		model.moment.setGmt(summer);
		model.moment.apply();
		assertEquals("summer", model.day.getSeasonId());
		assertFalse(model.isNight());

		model.moment.setGmt(new Date(now + 3 * 86400000L + 3600000));
		model.moment.apply();
		// One hour into the block three days ahead gives 5. A limit of 2 days then puts that
		// moment out of range, so the weather is no longer present.
		assertEquals(5, model.weather.temperature.getValue(), 0);
		model.weatherController.setLimitedDaysCount(2);
		assertFalse(model.weather.have);
	}
}
