package yo.host.ui.options;

import android.os.Bundle;
import android.view.MenuItem;

import yo.app.R;
import yo.host.ui.YoAppCompatActivity;

/**
 * Base of the preference screens: the preference theme whatever the manifest gives, and Up in the
 * action bar going back.
 */
public class YoPreferenceActivity extends YoAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.YoPreferenceTheme);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateUpOrBack(this, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
