/*
 * Settings screen for the daydream. The activity hosts a preference fragment that loads its layout
 * from XML and sets localized titles. On start, the fragment copies the stored values into the
 * checkboxes and the sound slider. On pause, it writes them back through OptionsDream and commits
 * once. Tapping "set as daydream" ends the activity with result code 6.
 */
package yo.daydream;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import rs.lib.locale.RsLocale;

import yo.app.R;
import yo.host.model.options.Options;
import yo.host.ui.options.SoundPreference;
import yo.host.ui.options.YoPreferenceActivity;
import yo.host.ui.options.YoPreferenceFragment;

public class DreamSettingsActivity extends YoPreferenceActivity {

	public static final String EXTRA_IN_APP = "inApp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Add the fragment only on the first creation, because after recreation the fragment
		// manager restores it and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MyFragment())
					.commit();
		}

		setTitle(RsLocale.get("Daydream"));
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onActivityResult(int code, int result, Intent data) {
	}

	public static class MyFragment extends YoPreferenceFragment {

		private boolean myIsInApp = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.dream_settings);

			// Read from the hosting activity's intent, and false when the extra is absent.
			myIsInApp = getActivity().getIntent().getBooleanExtra(EXTRA_IN_APP, false);

			PreferenceScreen root = (PreferenceScreen) findPreference("root");
			Preference setAsDaydream = findPreference("set_as_daydream");
			setAsDaydream.setTitle(RsLocale.get("Set As Daydream"));

			Preference sound = findPreference("sound");
			// The title is set only when the layout actually contains a "sound" preference.
			if(sound != null) sound.setTitle(RsLocale.get("Sound"));

			Preference fullScreen = findPreference("full_screen");
			fullScreen.setTitle(RsLocale.get("Full Screen"));

			Preference nightMode = findPreference("night_mode");
			nightMode.setTitle(RsLocale.get("Night mode"));
			nightMode.setSummary(RsLocale.get("Very dim display (for dark rooms)"));
		}

		@Override
		public void onCreatePreferences(Bundle bundle, String rootKey) { }

		@Override
		public void onStart() {
			super.onStart();
			// Filling in onStart reloads the widgets from stored options each time the screen
			// becomes visible, pairing with apply in onPause.
			fill();
		}

		@Override
		public void onPause() {
			// Apply runs before super.onPause, so edits are saved whenever the fragment leaves the
			// foreground, including when set_as_daydream finishes the activity.
			apply();
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			PreferenceScreen root = (PreferenceScreen) findPreference("root");
			Preference setAsDaydream = findPreference("set_as_daydream");
			setAsDaydream.setOnPreferenceClickListener(this);
		}

		private void fill() {
			PreferenceScreen root = (PreferenceScreen) findPreference("root");

			SoundPreference soundPreference = (SoundPreference) findPreference("sound");
			// The stored volume is a fraction and the slider works in percent, so 0.35 shows as 35
			// and the int cast truncates any remainder.
			soundPreference.setValue((int) (OptionsDream.getSoundVolume() * 100));

			CheckBoxPreference fullScreen = (CheckBoxPreference) findPreference("full_screen");
			if(fullScreen != null) fullScreen.setChecked(OptionsDream.isFullscreen());

			CheckBoxPreference nightMode = (CheckBoxPreference) findPreference("night_mode");
			if(nightMode != null) nightMode.setChecked(OptionsDream.isNightMode());
		}

		private void apply() {
			CheckBoxPreference fullScreen = (CheckBoxPreference) findPreference("full_screen");
			if(fullScreen != null) OptionsDream.setFullscreen(fullScreen.isChecked());

			CheckBoxPreference nightMode = (CheckBoxPreference) findPreference("night_mode");
			if(nightMode != null) OptionsDream.setNightMode(nightMode.isChecked());

			SoundPreference soundPreference = (SoundPreference)findPreference("sound");
			// This is the reverse of fill, using float division: 35 becomes 0.35f.
			OptionsDream.setSoundVolume(soundPreference.getValue() / 100f);
			soundPreference.clean();

			// The setters above only invalidate the write options, so this single call commits all
			// three changes together.
			Options.getWrite().apply();
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			if("set_as_daydream".equalsIgnoreCase(preference.getKey())) {
				// The activity that started this screen receives 6 as the result code.
				getActivity().setResult(6);
				getActivity().finish();
			}
			// Returning true marks every click as handled, not only set_as_daydream.
			return true;
		}
	}
}
