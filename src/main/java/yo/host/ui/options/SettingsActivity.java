/*
 * Hosts a preference fragment that mirrors the stored options. fill copies the options into the
 * controls each time the fragment starts, and apply copies the controls back and commits them each
 * time it pauses. The action entries do no work themselves: each maps to a result code and
 * finishes the activity, and the pause that follows still saves the controls. The About entry
 * opens AboutActivity instead, and the debug group is kept only when D.debug is set.
 */
package yo.host.ui.options;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;

import rs.lib.D;
import rs.lib.locale.RsLocale;
import rs.lib.unit.UnitManager;
import rs.lib.util.RsUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsDebug;
import yo.host.model.options.OptionsGeneral;
import yo.host.model.options.OptionsInspector;
import yo.host.model.options.OptionsNotification;
import yo.host.model.options.OptionsSound;
import yo.host.model.options.OptionsWeather;

/**
 * The app's settings. An action ends the screen with the result code that its caller acts on:
 * 1 open the unlimited store page, 3 redeem a code, 4 restore privileges, 5 send a report,
 * 6 open the daydream settings.
 */
public class SettingsActivity extends YoPreferenceActivity {
    public static final int RESULT_UNLIMITED = 1;
    public static final int RESULT_REDEEM = 3;
    public static final int RESULT_RESTORE = 4;
    public static final int RESULT_REPORT = 5;
    public static final int RESULT_DAYDREAM = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commit();
        }
        setTitle(RsLocale.get("Settings"));
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Fills the controls from the options in onStart and writes them back in onPause.
     */
    public static class MyFragment extends YoPreferenceFragment {
        /**
         * Parallel to CODES: the key at index i ends the screen with CODES[i], so "restore" gives
         * RESULT_RESTORE (4).
         */
        private static final String[] ACTIONS = {"unlimited", "redeem", "restore", "report", "daydream"};
        private static final int[] CODES = {RESULT_UNLIMITED, RESULT_REDEEM, RESULT_RESTORE, RESULT_REPORT, RESULT_DAYDREAM};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
            // Kept so the debug group can be removed from the top level.
            PreferenceScreen root = (PreferenceScreen) findPreference("root");
            for (String key : ACTIONS) {
                // The fragment is the click listener for each action key and for about;
                // onPreferenceClick tells them apart by key.
                findPreference(key).setOnPreferenceClickListener(this);
            }
            findPreference("about").setOnPreferenceClickListener(this);
            // The full version is offered only to the free edition.
            if (!Host.geti().getModel().getLicenseManager().isFree()) {
                ((PreferenceCategory) findPreference("actions")).removePreference(findPreference("unlimited"));
            }
            // Without D.debug the debug group is removed, and fill and apply skip its keys under
            // the same test.
            if (!D.debug) {
                root.removePreference(findPreference("debug"));
            }
        }

        private boolean isChecked(String key) {
            return ((CheckBoxPreference) findPreference(key)).isChecked();
        }

        private void setChecked(String key, boolean value) {
            CheckBoxPreference p = (CheckBoxPreference) findPreference(key);
            // Keys absent from the screen are skipped.
            if (p != null) p.setChecked(value);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Runs on each start, so returning from About shows the current values again.
            fill();
        }

        @Override
        public void onPause() {
            // Saves before the superclass pauses, including just after an action has called
            // finish.
            apply();
            super.onPause();
        }

        private void fill() {
            setChecked("notification", OptionsNotification.isNotificationsEnabled());
            setChecked("notification_temperature", OptionsNotification.isTemperatureEnabled());
            setChecked("notification_lock_screen", OptionsNotification.showOnLockScreen());
            ((ListPreference) findPreference("units")).setValue(UnitManager.geti().getUnitSystem().getId());
            ((SoundPreference) findPreference("sound")).setValue((int) (OptionsSound.getVolume() * 100));
            setChecked("inspector", OptionsInspector.isVisible());
            setChecked("parallax", OptionsGeneral.isParallaxEnabled());
            setChecked("immersive", OptionsGeneral.isImmersiveModeEnabled());
            setChecked("status_bar", OptionsGeneral.isStatusBarVisible());
            setChecked("fun", OptionsGeneral.isFunEnabled());
            ((EditTextPreference) findPreference("server_url")).setText(OptionsDebug.getServerUrl());
            findPreference("server_url").setSummary(OptionsDebug.getServerUrl());
            if (D.debug) {
                setChecked("debug_mode", OptionsDebug.isDebugMode());
                setChecked("debug_panel", OptionsDebug.isPanelVisible());
                setChecked("fps_counter", OptionsDebug.isFpsCounterVisible());
                ((ListPreference) findPreference("usa_forecast_provider")).setValue(OptionsWeather.getUsaForecastProviderId());
            }
        }

        private void apply() {
            OptionsNotification.setNotificationsEnabled(isChecked("notification"));
            OptionsNotification.setTemperatureEnabled(isChecked("notification_temperature"));
            OptionsNotification.setShowOnLockScreen(isChecked("notification_lock_screen"));
            String units = ((ListPreference) findPreference("units")).getValue();
            // A null value or an unchanged system does nothing. Otherwise the new system is
            // selected and the options are invalidated.
            if (units != null && !units.equals(UnitManager.geti().getUnitSystem().getId())) {
                UnitManager.geti().selectUnitSystem(units);
                Options.getWrite().invalidate();
            }
            SoundPreference sound = (SoundPreference) findPreference("sound");
            // The control holds a percent: 75 is stored as volume 0.75, and fill turns 0.75 back
            // into 75.
            OptionsSound.setVolume(sound.getValue() / 100f);
            sound.clean();
            OptionsInspector.setVisible(isChecked("inspector"));
            OptionsGeneral.setParallaxEnabled(isChecked("parallax"));
            OptionsGeneral.setImmersiveModeEnabled(isChecked("immersive"));
            OptionsGeneral.setStatusBarVisible(isChecked("status_bar"));
            OptionsGeneral.setFunEnabled(isChecked("fun"));
            String url = ((EditTextPreference) findPreference("server_url")).getText();
            // Blank or whitespace-only text becomes null, and other text is trimmed, so " x " is
            // stored as "x".
            url = url == null || url.trim().isEmpty() ? null : url.trim();
            // Written only when RsUtil.equal reports a change from the stored URL, with null as
            // one of the values compared.
            if (!RsUtil.equal(url, OptionsDebug.getServerUrl())) OptionsDebug.setServerUrl(url);
            if (D.debug) {
                OptionsDebug.setDebugMode(isChecked("debug_mode"));
                OptionsDebug.setPanelVisible(isChecked("debug_panel"));
                OptionsDebug.setFpsCounterVisible(isChecked("fps_counter"));
                OptionsWeather.setUsaForecastProviderId(((ListPreference) findPreference("usa_forecast_provider")).getValue());
            }
            // Called once, after every setter above has run.
            Options.getWrite().apply();
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if ("about".equals(key)) {
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                // CLEAR_TOP reuses an About screen already in the task instead of stacking another
                // one. Settings stay open.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
            for (int i = 0; i < ACTIONS.length; i++) {
                if (ACTIONS[i].equals(key)) {
                    // The result code alone tells the caller which action was picked; no data is
                    // attached.
                    getActivity().setResult(CODES[i]);
                    getActivity().finish();
                    return true;
                }
            }
            // Any other key falls through to the default handling.
            return false;
        }
    }
}
