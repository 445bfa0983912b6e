package yo.lib.model.location.climate;

import java.util.ArrayList;
import java.util.Date;

/**
 * Seasons of a place through the year, read from a location's season_map such as
 * "02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter": each season starts
 * on its MM.DD and lasts until the next one, the last one running over the new year.
 */
public class SeasonMap {
	public static final String SEASON_WINTER = "winter";
	public static final String SEASON_NAKED = "naked";
	public static final String SEASON_SPRING = "spring";
	public static final String SEASON_SUMMER = "summer";
	public static final String SEASON_AUTUMN = "autumn";

	private ArrayList<Integer> myStarts = new ArrayList<Integer>();
	private ArrayList<String> mySeasons = new ArrayList<String>();

	public SeasonMap(String s) {
		if (s == null) return;
		for (String item : s.split("/")) {
			String[] parts = item.trim().split(":");
			String[] monthDay = parts[0].split("\\.");
			myStarts.add(Integer.parseInt(monthDay[0]) * 100 + Integer.parseInt(monthDay[1]));
			mySeasons.add(parts[1]);
		}
	}

	/**
	 * The season on a local date; summer when the map is empty.
	 */
	public String getSeasonId(Date localDate) {
		int n = myStarts.size();
		if (n == 0) return SEASON_SUMMER;
		int day = (localDate.getMonth() + 1) * 100 + localDate.getDate();
		String season = mySeasons.get(n - 1);
		for (int i = 0; i < n; i++) {
			if (day >= myStarts.get(i)) season = mySeasons.get(i);
		}
		return season;
	}
}
