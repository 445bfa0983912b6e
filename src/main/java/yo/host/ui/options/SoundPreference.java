package yo.host.ui.options;

import android.content.Context;
import android.support.v7.preference.SeekBarPreference;
import android.util.AttributeSet;

/**
 * A 0..100 volume. The screens keep the value in the options, so clean() drops the copy that the
 * preference stores in the shared preferences.
 */
public class SoundPreference extends SeekBarPreference {
    public SoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void clean() {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().remove(getKey()).apply();
        }
    }
}
