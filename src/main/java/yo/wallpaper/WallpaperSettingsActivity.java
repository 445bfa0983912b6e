/*
 * Settings screen for the live wallpaper. The activity hosts a preference fragment that gives each
 * item localized text, copies stored wallpaper options into the widgets in onStart, and writes
 * them back in onPause. Tapping the landscape item starts the landscape organizer from the
 * activity for a result; onActivityResult passes the chosen id to onSelectLandscape, which stores
 * and saves it. Vote opens the rate page and About opens the about screen. Both are removed when
 * the "inApp" extra is true, and the full screen item is removed when the launch bar detector
 * reports a portrait height of -1.
 */
package yo.wallpaper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import rs.lib.D;
import rs.lib.android.LaunchBarSizeDetector;
import rs.lib.locale.RsLocale;
import rs.lib.util.RsUtil;

import yo.app.R;
import yo.host.Host;
import yo.host.model.HostModel;
import yo.host.model.options.Options;
import yo.host.ui.LandscapeOrganizerActivity;
import yo.host.ui.options.AboutActivity;
import yo.host.ui.options.SoundPreference;
import yo.host.ui.options.YoPreferenceActivity;
import yo.host.ui.options.YoPreferenceFragment;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;
import yo.wallpaper.model.options.OptionsWallpaper;
import yo.wallpaper.model.options.OptionsWallpaperInspector;

public class WallpaperSettingsActivity extends YoPreferenceActivity {
	/**
	 * Request code passed to startActivityForResult in openLandscapeOrganizer and matched again in
	 * onActivityResult.
	 */
	private static final int ACTIVITY_REQUEST_LANDSCAPE_ORGANIZER = 1;
	private static final int ACTIVITY_REQUEST_GALLERY_LANDSCAPE_SELECTED = 2;
	/**
	 * Boolean intent extra; when true the fragment removes the vote and about items.
	 */
	public static final String EXTRA_IN_APP = "inApp";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Display the fragment as the main content.
		if (bundle == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyFragment()).commit();
		}

		setTitle(RsLocale.get("Wallpaper"));
		
		// Hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the organizer request is handled; results for any other request code are ignored.
		switch (requestCode) {
			case ACTIVITY_REQUEST_LANDSCAPE_ORGANIZER:
				onLandscapeOrganizerFinish(resultCode, data);
				break;
			default:
				break;
		}
	}

	/**
	 * The choice is taken only from data, and resultCode is not checked. A null Intent is logged
	 * and leaves the selection unchanged.
	 */
	public void onLandscapeOrganizerFinish(int resultCode, Intent data) {
		if (data == null) {
			D.severe("onLandscapeOrganizerFinish(), intent is null, skipped");
			return;
		}

		// A missing extra gives null, which is stored as the selection, and fill then shows the
		// home location's own landscape marked as default.
		String landscapeId = data.getStringExtra("selectedId");
		onSelectLandscape(landscapeId);
	}

	private void onSelectLandscape(String landscapeId) {
		String currentLandscapeId = OptionsWallpaper.getSelectedLandscape();
		// Re-selecting the current landscape returns early, so its picture is not deleted.
		if (RsUtil.equal(currentLandscapeId, landscapeId)) return;
		// A custom "picture." landscape is deleted once something else replaces it.
		if (currentLandscapeId != null && currentLandscapeId.startsWith("picture.")) {
			HostModel.deletePictureLandscape(currentLandscapeId);
		}
		OptionsWallpaper.setSelectedLandscape(landscapeId);
		// Saves the options now instead of waiting for the fragment's next onPause.
		Options.getWrite().invalidate();
		Options.getWrite().apply();
	}

	/**
	 * Preference fragment that builds the item list from XML, relabels the items and syncs them
	 * with the stored options.
	 */
	public static class MyFragment extends YoPreferenceFragment {
		/**
		 * Read once in onCreate from the host activity's intent.
		 */
		private boolean myIsInApp = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Load the preferences from an XML resource
			addPreferencesFromResource(R.xml.wallpaper_settings);
			myIsInApp = getActivity().getIntent().getBooleanExtra(WallpaperSettingsActivity.EXTRA_IN_APP, false);
			// Optional items are removed from this root screen.
			PreferenceScreen root = (PreferenceScreen)findPreference("root");
			Preference vote = findPreference("vote");
			vote.setTitle(RsLocale.get("Vote!"));
			vote.setSummary(RsLocale.get("Vote for YoWindow, thank you") + " :)");
			// Clicks go to onPreferenceClick, which dispatches on the item key.
			vote.setOnPreferenceClickListener(this);
			if (myIsInApp) {
				root.removePreference(vote);
			}
			Preference aboutPreference = findPreference("about");
			aboutPreference.setTitle(RsLocale.get("About"));
			aboutPreference.setOnPreferenceClickListener(this);
			if (myIsInApp) {
				root.removePreference(aboutPreference);
			}
			Preference landscapePreference = findPreference("landscape");
			landscapePreference.setTitle(RsLocale.get("Landscape"));
			landscapePreference.setOnPreferenceClickListener(this);

			Preference enableAnimationsPreference = findPreference("enable_animations");
			enableAnimationsPreference.setTitle(RsLocale.get("Enable animations"));
			enableAnimationsPreference.setSummary(RsLocale.get("No animation - almost no battery power consumed."));
			// onPreferenceClick returns false for this key, so the checkbox keeps its default
			// toggle behaviour and no extra action runs.
			enableAnimationsPreference.setOnPreferenceClickListener(this);

			Preference parallaxPreference = findPreference("parallax_effect");
			parallaxPreference.setTitle(RsLocale.get("Parallax effect"));
			parallaxPreference.setSummary(RsLocale.get("An illusion of 3D space when you tilt the device"));

			Preference darkGlassPreference = findPreference("darkGlass");
			darkGlassPreference.setTitle(RsLocale.get("Dark glass"));
			darkGlassPreference.setSummary(RsLocale.get("App icons are easy to see"));


			findPreference("centered").setTitle(RsLocale.get("Centered"));

			Preference fullScreen = findPreference("full_screen");
			fullScreen.setTitle(RsLocale.get("Full Screen"));
			// When this item is removed, the null checks in fill and apply skip the shift option.
			if (LaunchBarSizeDetector.geti().getPortraitHeight() == -1) {
				root.removePreference(fullScreen);
			}

			Preference sound = findPreference("sound");
			// The sound item is null-guarded here before it is labelled.
			if (sound != null) {
				sound.setTitle(RsLocale.get("Sound"));
			}

			findPreference("show_weather").setTitle(RsLocale.get("Show weather"));
		}

		@Override
		public void onStart() {
			D.p("WallpaperSettingsActivity.onStart()");
			super.onStart();
			fill();
		}

		@Override
		public void onPause() {
			// Saves before calling super, so the options are stored whenever the screen leaves the
			// foreground.
			apply();
			super.onPause();
		}

		/**
		 * Copies stored options into the widgets. When the home location info cannot be found,
		 * only the animations checkbox is set.
		 */
		private void fill() {
			PreferenceScreen root = (PreferenceScreen)findPreference("root");

			CheckBoxPreference animationsCheckbox = (CheckBoxPreference)findPreference("enable_animations");
			animationsCheckbox.setChecked(OptionsWallpaper.isDynamicMode());

			Preference landscape = findPreference("landscape");
			// The home location is resolved so its default landscape can be used when no landscape
			// is selected.
			String resolvedId = Host.geti().getModel().getLocationManager().resolveId(Location.ID_HOME);
			LocationInfo info = LocationInfoCollection.geti().get(resolvedId);
			if (info != null) {
				String summary;
				String currentLandscapeId = OptionsWallpaper.getSelectedLandscape();
				boolean isDefault = false;
				// A null selection means the location's own landscape is used. For example, a
				// location landscape named "Meadow" gives the summary "Meadow (Default)".
				if (currentLandscapeId == null) {
					currentLandscapeId = info.getLandscape();
					isDefault = true;
				}
				LandscapeInfo linfo = LandscapeInfoCollection.geti().get(currentLandscapeId);

				if (linfo != null) {
					summary = RsLocale.get(linfo.getName());
					if (isDefault) {
						summary += " (" + RsLocale.get("Default") + ")";
					}
				}
				else {
					// When the id matches no known landscape, the summary is the unlocalized
					// "Default" for the default case and empty otherwise.
					summary = isDefault ? "Default" : "";
				}

				landscape.setSummary(summary);

				CheckBoxPreference parallax = (CheckBoxPreference)findPreference("parallax_effect");
				parallax.setChecked(OptionsWallpaper.isParallaxEnabled());

				CheckBoxPreference darkGlass = (CheckBoxPreference)findPreference("darkGlass");
				darkGlass.setChecked(OptionsWallpaper.isDarkGlass());

				CheckBoxPreference centered = (CheckBoxPreference)findPreference("centered");
				centered.setChecked(OptionsWallpaper.isCentered());

				CheckBoxPreference fullScreen = (CheckBoxPreference)findPreference("full_screen");
				if (fullScreen != null) {
					// The checkbox is inverted: "Full Screen" checked means shifting is disabled.
					fullScreen.setChecked(!OptionsWallpaper.isShiftEnabled());
				}

				SoundPreference sound = (SoundPreference)findPreference("sound");
				float soundVolume = OptionsWallpaper.getSoundVolume();
				// Volume is stored as a fraction and shown as an integer percent. For example, 0.1
				// becomes 10, and the cast truncates any remainder.
				sound.setValue((int) (soundVolume * 100));

				CheckBoxPreference showWeather = (CheckBoxPreference)findPreference("show_weather");
				showWeather.setChecked(OptionsWallpaperInspector.isVisible());
			}
		}

		/**
		 * Reverse of fill. Each setter only invalidates the options, and the single apply at the
		 * end saves them once.
		 */
		private void apply() {
			CheckBoxPreference enableAnimations = (CheckBoxPreference)findPreference("enable_animations");
			OptionsWallpaper.setDynamicMode(enableAnimations.isChecked());

			CheckBoxPreference parallax = (CheckBoxPreference)findPreference("parallax_effect");
			OptionsWallpaper.setParallaxEnabled(parallax.isChecked());

			CheckBoxPreference darkGlass = (CheckBoxPreference)findPreference("darkGlass");
			OptionsWallpaper.setDarkGlass(darkGlass.isChecked());

			CheckBoxPreference centered = (CheckBoxPreference)findPreference("centered");
			OptionsWallpaper.setCentered(centered.isChecked());

			CheckBoxPreference fullScreen = (CheckBoxPreference)findPreference("full_screen");
			if (fullScreen != null) {
				// Same inversion as in fill: unchecked full screen stores shift enabled.
				OptionsWallpaper.setShiftEnabled(!fullScreen.isChecked());
			}

			CheckBoxPreference showWeather = (CheckBoxPreference)findPreference("show_weather");
			OptionsWallpaperInspector.setVisible(showWeather.isChecked());

			SoundPreference sound = (SoundPreference)findPreference("sound");
			// Percent back to a fraction, for example 10 becomes 0.1f.
			OptionsWallpaper.setSoundVolume(sound.getValue() / 100f);
			sound.clean();

			Options.getWrite().apply();
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			String key = preference.getKey();
			// Keys are matched without regard to case. Keys other than the three below return
			// false, so default handling goes on.
			if ("vote".equalsIgnoreCase(key)) {
				String url = HostModel.getProductRatePageUrl();

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				// If no app handles the product rate URL, the Play Store web page is tried
				// instead. A second failure is only logged.
				try {
					startActivity(i);
				}
				catch (ActivityNotFoundException e) {
					i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://play.google.com/store/apps/details?id=yo.app"));
					try {
						startActivity(i);
					}
					catch (ActivityNotFoundException e2) {
						D.severe(e2);
					}


				}
			}
			else if ("about".equalsIgnoreCase(key)) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an AboutActivity already in the task and clears
				// the activities above it, instead of stacking a new one.
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if ("landscape".equalsIgnoreCase(key)) {

				openLandscapeOrganizer();

			}
			else {
				return false;
			}

			return true;
		}

		/**
		 * Sends the favorite landscape ids and the resolved home location id, with opening
		 * disabled. It is started through the activity so the result reaches
		 * WallpaperSettingsActivity.onActivityResult rather than this fragment.
		 */
		private void openLandscapeOrganizer() {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("ids", Host.geti().getModel().getFavoriteLandscapes().getIds());
			intent.putExtra("resolvedLocationId", Host.geti().getModel().getLocationManager().resolveId(Location.ID_HOME));
			intent.putExtra("openEnabled", false);
			intent.setClass(getActivity(), LandscapeOrganizerActivity.class);
			getActivity().startActivityForResult(intent, ACTIVITY_REQUEST_LANDSCAPE_ORGANIZER);
		}
	}
}
