package yo.host.ui.options;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Base of the preference fragments: subclasses add their preferences in onCreate and handle the
 * clicks of the preferences they register.
 */
public class YoPreferenceFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;
    }
}
