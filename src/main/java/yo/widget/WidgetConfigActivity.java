/*
 * Builds one radio button per location, with home first and the other locations after it, checks
 * home, and sets the opacity bar to 40. OK passes the widget id, the tagged location id and the
 * opacity fraction to the widget host, under the provider id of the widget's provider class, then
 * returns them as the result.
 */
package yo.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.util.ArrayList;

import yo.app.R;
import yo.host.Host;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

/**
 * Set up of a new widget: its location (home or one of the user's locations) and background opacity.
 * The result (selectedId, backgroundAlpha) goes to WidgetHost.onWidgetConfigFinish.
 */
public class WidgetConfigActivity extends Activity {
    private int myWidgetId;
    private RadioGroup myLocationGroup;
    private SeekBar myOpacity;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.widget_config_layout);
        myWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The cancelled result is set first, so leaving the screen by any other way than OK
        // reports the widget as not configured.
        setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, myWidgetId));

        LocationManager manager = Host.geti().getModel().getLocationManager();
        ArrayList<String> ids = new ArrayList<String>();
        ids.add(Location.ID_HOME);
        for (String id : manager.getIds()) {
            // The manager's home id is skipped, because home is already listed first as
            // Location.ID_HOME.
            if (!id.equals(manager.getHomeId())) ids.add(id);
        }
        myLocationGroup = (RadioGroup) findViewById(R.id.location_group);
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            // resolveId maps ids such as the home id to a real location before the lookup. Without
            // info, the raw id is shown.
            LocationInfo info = LocationInfoCollection.geti().get(manager.resolveId(id));
            RadioButton button = new RadioButton(this);
            // Button ids start at 1, so check(1) selects the home button.
            button.setId(i + 1);
            button.setTag(id);
            String name = info == null ? id : info.getName();
            // Only the first button, home, gets the home label before its name.
            button.setText(i == 0 ? getString(R.string.widget_home) + ": " + name : name);
            myLocationGroup.addView(button);
        }
        myLocationGroup.check(1);
        myOpacity = (SeekBar) findViewById(R.id.opacity);
        // 40 on the bar means 0.4 opacity, the same default as WidgetInfo.
        myOpacity.setProgress(40);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishConfig();
            }
        });
    }

    private void finishConfig() {
        Intent data = new Intent();
        data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, myWidgetId);
        // The chosen location is read from the checked button's tag, not from its text.
        data.putExtra("selectedId", (String) findViewById(myLocationGroup.getCheckedRadioButtonId()).getTag());
        // For example, progress 40 gives an alpha of 0.4.
        data.putExtra("backgroundAlpha", myOpacity.getProgress() / 100f);
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(myWidgetId);
        try {
            // The provider class named in the widget's info is created, only to ask for its
            // provider id.
            WidgetProvider provider = (WidgetProvider) Class.forName(info.provider.getClassName()).newInstance();
            Host.geti().getWidgetHost().onWidgetConfigFinish(this, provider.getProviderId(), myWidgetId, data);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so no result is set.
            throw new RuntimeException(e);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
