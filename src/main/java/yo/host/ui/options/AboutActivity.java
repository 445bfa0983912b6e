/*
 * Shows the app name with its version name and code in a padded text view.
 */
package yo.host.ui.options;

import android.os.Bundle;
import android.widget.TextView;

import rs.lib.locale.RsLocale;

import yo.app.BuildConfig;
import yo.app.R;

/**
 * The app's name and version.
 */
public class AboutActivity extends YoPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(RsLocale.get("About"));
        TextView text = new TextView(this);
        // Converts 16 dp to pixels: at density 2.0 the padding is 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(getString(R.string.app_name) + "\n" + RsLocale.get("Version") + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
        setContentView(text);
    }
}
