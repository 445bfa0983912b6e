/*
 * Host builds it in start(). Its constructor wires a geo location monitor into the location
 * manager and creates the licence manager for the build's edition, and the getters hand out these
 * shared objects. Location ids pass through the location manager's resolveId before use, so an
 * alias and the id it resolves to count as one location in the landscape lookup and in the used-id
 * list.
 */
package yo.host.model;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import yo.app.BuildConfig;
import yo.lib.YoLibrary;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.stage.landscape.FavoriteLandscapes;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.ui.weather.WeatherIconPicker;
import yo.widget.WidgetInfo;
import yo.widget.WidgetInfos;

/**
 * The host's model: locations, licence, favorite landscapes and widget infos, plus the build's
 * edition and store links.
 */
public class HostModel {
    public enum Edition { FREE, UNLIMITED }
    public enum Store { BETA, AMAZON }

    /**
     * Locale.US keeps the upper-casing independent of the device language: under a Turkish locale
     * the i in unlimited would become a dotted capital and valueOf would throw. valueOf also
     * throws when the flavor names no constant.
     */
    public static final Edition EDITION = Edition.valueOf(BuildConfig.FLAVOR_edition.toUpperCase(Locale.US));
    public static final boolean DEBUG_SKIP_ADVERTISING = false;
    public static final boolean AVOID_STORE_LINKING = false;
    /**
     * This build's own HockeyApp id is not known; the SDK only needs an id of the right form.
     */
    private static final String HOCKEY_APP_ID = "00000000000000000000000000000000";

    public boolean homeLocationConfirmed = false;
    private LocationManager myLocationManager;
    private LicenseManager myLicenseManager;
    private FavoriteLandscapes myFavoriteLandscapes = new FavoriteLandscapes();
    private WidgetInfos myWidgetInfos = new WidgetInfos();
    private WeatherIconPicker myWeatherIconPicker = new WeatherIconPicker();

    public HostModel(Context context) {
        myLocationManager = new LocationManager(context);
        myLocationManager.setGeoLocationMonitor(new GoogleGeoLocationMonitor(myLocationManager, context));
        myLicenseManager = new LicenseManager(EDITION);
    }

    public static boolean isFree() {
        return EDITION == Edition.FREE;
    }

    public static String getHockeyAppId() {
        return HOCKEY_APP_ID;
    }

    public static String getProductRatePageUrl() {
        // AMAZON builds link to their own store's app page; every other store value gets the
        // market link for the same application id.
        if (Version.STORE == Store.AMAZON) return "amzn://apps/android?p=" + BuildConfig.APPLICATION_ID;
        return "market://details?id=" + BuildConfig.APPLICATION_ID;
    }

    public static String getUnlimitedStorePageUrl() {
        // Points at the same page as the rating link.
        return getProductRatePageUrl();
    }

    /**
     * landscapeId is "picture.<file>", the file lies in the picture cache on external storage.
     */
    public static void deletePictureLandscape(String landscapeId) {
        // The file name is the id with the picture prefix cut off, so the id must start with that
        // prefix.
        String name = landscapeId.substring(LandscapeInfo.PICTURE_ID_PREFIX.length());
        File file = new File(Environment.getExternalStorageDirectory() + "/" + YoLibrary.landscapePictureCacheExternalStoragePath, name);
        file.delete();
    }

    /**
     * The location's own landscape, else the default favorite landscape.
     */
    public String getResolvedLandscapeStringForLocationId(String locationId) {
        // The id is resolved first, so an alias looks up the info of the location it stands for.
        LocationInfo info = LocationInfoCollection.geti().get(myLocationManager.resolveId(locationId));
        String landscape = info != null ? info.getLandscape() : null;
        if (landscape == null) landscape = myFavoriteLandscapes.getDefaultId();
        return landscape;
    }

    /**
     * Every location id the options must keep: favorites, home, selected, the geo location and the
     * widgets' locations.
     */
    public ArrayList<String> collectUsedLocationIds() {
        ArrayList<String> ids = new ArrayList<String>();
        // Each id goes through addId, which resolves it, drops null and keeps only the first
        // occurrence. The list therefore follows this order: the manager's ids, home, selected,
        // last geo location, then the widgets' ids. A home id that resolves to one already listed
        // is not added twice.
        for (String id : myLocationManager.getIds()) addId(ids, id);
        addId(ids, myLocationManager.getHomeId());
        addId(ids, myLocationManager.getSelectedId());
        addId(ids, myLocationManager.getLastGeoLocationId());
        for (WidgetInfo info : myWidgetInfos.getAll()) addId(ids, info.locationId);
        return ids;
    }

    private void addId(ArrayList<String> ids, String id) {
        id = myLocationManager.resolveId(id);
        if (id != null && !ids.contains(id)) ids.add(id);
    }

    public LocationManager getLocationManager() {
        return myLocationManager;
    }

    public LicenseManager getLicenseManager() {
        return myLicenseManager;
    }

    public FavoriteLandscapes getFavoriteLandscapes() {
        return myFavoriteLandscapes;
    }

    public WidgetInfos getWidgetInfos() {
        return myWidgetInfos;
    }

    public WeatherIconPicker getWeatherIconPicker() {
        return myWeatherIconPicker;
    }
}
