/*
 * Fills a plain text notification: the title is the sky description followed by the location name,
 * the text is the wind, and the small icon is looked up as a drawable by name.
 */
package yo.host.notification;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import rs.lib.RsSystemContext;
import rs.lib.locale.RsLocale;

import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.SkyDescriptionLocale;
import yo.lib.model.weather.model.Weather;

public class NotificationClassicalView extends NotificationView {
    public NotificationClassicalView(NotificationModel model) {
        super(model);
    }

    @Override
    public void compose(NotificationCompat.Builder builder) {
        Context c = RsSystemContext.geti().getContext();
        Location location = myModel.getLocation();
        MomentModel momentModel = myModel.getMomentModel();
        String locationId = location.getLocationId();
        // A null location id shows "?" without touching the location info.
        String title = locationId == null ? "?" : location.getInfo().getName();
        String skyDescriptoin = "";
        String wind = "";
        Weather weather = momentModel.weather;
        // Sky text appears only for weather that is present and not expired; a description "Clear"
        // and name "Oslo" give "Clear. Oslo".
        if (weather.have && !weather.isExpired()) {
            String skyId = weather.sky.description.getValue();
            if (skyId != null) {
                skyDescriptoin = SkyDescriptionLocale.get(skyId) + ".";
            }
        }
        // Without a sky description the title still starts with a space, e.g. " Oslo".
        title = skyDescriptoin + " " + title;


        if (weather.have && !weather.isExpired()) {
            wind = formatWind(weather);
            // formatWind returning null leaves the text empty rather than showing a bare "Wind"
            // label.
            if (wind != null) wind = RsLocale.get("Wind") + " " + wind;
            else wind = "";
        }
        else {
            wind = "";
        }


        builder.setContentTitle(title);
        builder.setContentText(wind);
        String smallIconName = findSmallIconFileName();
        // Resolves the drawable id from its file name in this package's resources.
        int smallIconId = c.getResources().getIdentifier(smallIconName, "drawable", c.getPackageName());
        builder.setSmallIcon(smallIconId);
    }

}
