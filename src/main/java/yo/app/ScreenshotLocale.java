/*
 * Maps a locale id to the fixed set of place names used in store pictures. Callers look up an Info
 * by id, switch the app language with selectLocale, and then read the names by position.
 */
package yo.app;

import rs.lib.locale.RsLocale;

/**
 * Locales of the store screenshots and videos, each with the location names shown in them.
 */
public class ScreenshotLocale {
    private static final Info[] INFOS = {
            new Info("en_us", "New York", "London", "Paris", "Tokyo", "Sydney", "Berlin", "Rome", "Springfield"),
            new Info("de", "Berlin", "München", "Hamburg", "Wien", "Zürich", "Köln", "Bremen", "Dresden"),
            new Info("ru", "Москва", "Санкт-Петербург", "Казань", "Сочи", "Омск", "Томск", "Самара", "Тула")
    };

    /**
     * null when the locale has none.
     */
    public static Info findInfoForLocale(String localeId) {
        for (Info info : INFOS) {
            // The match ignores case, so "EN_US" finds the first entry. A null id matches nothing,
            // because equalsIgnoreCase returns false for null.
            if (info.localeId.equalsIgnoreCase(localeId)) return info;
        }
        return null;
    }

    public static void selectLocale(Info info) {
        RsLocale.setLocale(info.localeId);
    }

    public static class Info {
        public final String localeId;
        private final String[] myLocationNames;

        Info(String localeId, String... locationNames) {
            this.localeId = localeId;
            myLocationNames = locationNames;
        }

        public String getLocationName(int index) {
            // The index must be below the number of names given, which is eight for each entry
            // here; otherwise the array access throws.
            return myLocationNames[index];
        }
    }
}
