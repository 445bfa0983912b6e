package yo.lib.model.location;

public final class LocationUtil {
	/**
	 * A plain number is a geonames id and gets the "gn:" prefix; other ids stay, null stays null.
	 */
	public static String normalizeId(String id) {
		if (id == null) return null;
		id = id.trim();
		if (id.length() != 0 && id.matches("\\d+")) return "gn:" + id;
		return id;
	}
}
