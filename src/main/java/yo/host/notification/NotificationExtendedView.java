/*
 * Builds the collapsed custom notification layout: weather icon, title with sky description and
 * location name, wind text and temperature, over a background tinted with the sky color. Some
 * devices, picked by manufacturer and model, get an extended look with large icons, a full tinted
 * background and translucent text; the others get small icons on a tinted circle and default text
 * colors.
 */
package yo.host.notification;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import rs.lib.DeviceProfile;
import rs.lib.RsSystemContext;
import rs.lib.locale.RsLocale;
import rs.lib.util.StringUtil;

import yo.app.R;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.SkyDescriptionLocale;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.Weather;
import yo.lib.ui.weather.WeatherIcon;

public class NotificationExtendedView extends NotificationView {
	public NotificationExtendedView(NotificationModel model) {
		super(model);
	}

	public RemoteViews getRemoteViews () {
		Context c = RsSystemContext.geti().getContext();
			// Matches a manufacturer containing "huawei" in any case, then drops models whose name
			// contains "Nexus" or "Y".
			boolean isHutchinson = Build.MANUFACTURER.toLowerCase().indexOf("Huawei".toLowerCase()) != -1;
		isHutchinson = isHutchinson && Build.MODEL.indexOf("Nexus") == -1 && Build.MODEL.indexOf("Y") == -1;
		// Extended when DeviceProfile.deviceXiaomi is set, the check above passes, or the
		// manufacturer contains "letv", "coolpad" or "asus" in any case.
		boolean isExtended = DeviceProfile.deviceXiaomi || isHutchinson;
		if (!isExtended) {
			isExtended = Build.MANUFACTURER.toLowerCase().indexOf("Letv".toLowerCase()) != -1;
		}
		if (!isExtended) {
			isExtended = Build.MANUFACTURER.toLowerCase().indexOf("Coolpad".toLowerCase()) != -1;
		}
		if (!isExtended) {
			isExtended = Build.MANUFACTURER.toLowerCase().indexOf("asus".toLowerCase()) != -1;
		}

	        // 0xffffffff is -1 as an int, so non-extended devices skip setTextColor below and keep
	        // the layout's colors.
	        int textColorTop = 0xffffffff;
	        int textColorBottom = 0xffffffff;
	        if (isExtended) {
			NotificationModel model = myModel;
			MomentModel momentModel = model.getMomentModel();
			textColorTop = 0xdeffffff;
			// Alpha 0xde (222 of 255, about 87%) for the title; the bottom texts use the same
			// alpha only for overcast daytime sky and 0xc0 (about 75%) otherwise.
			textColorBottom = momentModel.weather.sky.isOvercast() && !momentModel.isNight() ? 0xdeffffff : 0xc0ffffff;
		}
		RemoteViews top = new RemoteViews(c.getPackageName(), R.layout.notification_layout);
		MomentModel momentModel = myModel.getMomentModel();
		Weather weather = momentModel.weather;
		String iconPrefix = isExtended ? "weather_icons_large_" : "weather_icons_";
		String iconFileName = "ic_yowindow";
		int iconId;

		iconId = Host.geti().getModel().getWeatherIconPicker().pickForDayTime(weather, momentModel.isNight());
		// A picker result of -1 keeps the app icon "ic_yowindow"; any other id becomes the prefix
		// plus the zero-padded id.
		if (iconId != -1) iconFileName = iconPrefix + StringUtil.zeroPad(iconId);
		boolean isIconVisible = iconId != WeatherIcon.UNSUPPORTED;
		int iconResId = c.getResources().getIdentifier(iconFileName, "drawable", c.getPackageName());
		top.setImageViewResource(R.id.weather_icon, iconResId);
		top.setViewVisibility(R.id.weather_icon, isIconVisible ? View.VISIBLE : View.INVISIBLE);
		// The circle behind the icon shows only on non-extended devices and only when the icon
		// itself is visible.
		top.setViewVisibility(R.id.weather_icon_background, isIconVisible && !isExtended ? View.VISIBLE : View.INVISIBLE);

		Location location = myModel.getLocation();
		String locationId = location.getLocationId();
		String title = locationId == null ? "?" : location.getInfo().getName();
		String skyDescriptoin = "";
		String wind = "";
		if (weather.have && !weather.isExpired()) {
			String skyId = weather.sky.description.getValue();
			// Unlike the classic view, an empty id also gets no description, and the ". "
			// separator leaves no leading space when the sky text is absent.
			if (skyId != null && !"".equals(skyId)) {
				skyDescriptoin = SkyDescriptionLocale.get(skyId) + ". ";
			}
		}
		title = skyDescriptoin + title;

		if (weather.have && !weather.isExpired()) {
			wind = formatWind(weather);
			if (wind != null) wind = RsLocale.get("Wind") + " " + wind;
			else wind = "";
		}
		else {
			wind = "";
		}

		top.setTextViewText(R.id.top, title);
		// Only non-extended devices have -1 here, so only they keep the layout's own colors.
		if (textColorTop != -1) {
			top.setTextColor(R.id.top, textColorTop);
		}
		top.setTextViewText(R.id.bottom, wind);
		if (textColorBottom != -1) {
			top.setTextColor(R.id.bottom, textColorBottom);
		}
		String temp = WeatherUtil.formatTemperature(weather, false, true);
		top.setTextViewText(R.id.temperature, temp);
		if (textColorBottom != -1) {
			top.setTextColor(R.id.temperature, textColorBottom);
		}

        int color = findSkyBackground(momentModel);
         boolean isLargeIcon = isExtended;
         top.setViewVisibility(R.id.background, isLargeIcon ? View.VISIBLE : View.INVISIBLE);

        if (isLargeIcon) {
            top.setImageViewResource(R.id.background, R.drawable.notification_background);
            // OR with 0xff000000 forces full alpha on the sky color, so the tint is never
            // see-through.
            top.setInt(R.id.background, "setColorFilter", color | 0xff000000);
        }
        else {
            top.setImageViewResource(R.id.weather_icon_background, R.drawable.notification_circle_background);
            top.setInt(R.id.weather_icon_background, "setColorFilter", color | 0xff000000);
        }

        return top;
	}


	@Override
	public void compose(NotificationCompat.Builder builder) {
		Context c = RsSystemContext.geti().getContext();
		RemoteViews v = getRemoteViews();
		builder.setContent(v);
		// The small icon comes from getSmallImageId here, not from a drawable name as in the
		// classic view.
		int smallIconId = getSmallImageId();
		builder.setSmallIcon(smallIconId);
	}

}
