/*
 * Shows the landscape edit actions as a preference list. The outer fragment inflates a container
 * and, on first creation only, places a nested ActionsFragment in it. The nested fragment loads
 * its preferences from XML and maps a clicked preference's key to a FragmentTransactionHelper
 * navigation on the activity's fragment manager. A back press reports finish with the
 * SELECT_ACTION_FRAGMENT code.
 */
package yo.lib.skyeraser.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rs.lib.locale.RsLocale;

import yo.lib.R;
import yo.lib.skyeraser.ui.helper.FragmentTransactionHelper;

public class SelectActionFragment extends SkyEraserBaseFragment {
    private View myPreferenceContainer;

    @Override
    public boolean handleBackPressed() {
        getOnActionListener().onFinish(OnAcceptListener.SELECT_ACTION_FRAGMENT);
        // Returning true marks the back press as handled, so the default back navigation does not
        // also run.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params from a container are applied to the root
        // view.
        View view = inflater.inflate(R.layout.select_landscape_actions_fragment, null, false);
        myPreferenceContainer = view.findViewById(R.id.preference_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child fragment manager restores the existing ActionsFragment, so it is
        // not replaced with a fresh one.
        if (savedInstanceState == null) {
            ActionsFragment preference = new ActionsFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.preference_container, preference).commit();

        }
    }

    @Override
    protected String getTitle() {
        return RsLocale.get("Select action");
    }

    public static class ActionsFragment extends PreferenceFragmentCompat {
        /**
         * Compared with the clicked preference's getKey(); a key matching none of these four
         * triggers no navigation.
         */
        public static final String KEY_HORIZON = "key_horizon";
        public static final String KEY_CROP = "key_crop";
        public static final String KEY_ERASE = "key_erase";
        public static final String KEY_PROPS = "key_props";

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences are loaded here because onCreatePreferences is left empty.
            addPreferencesFromResource(R.xml.landscape_actions);

        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // The activity's manager is used rather than the child manager, so the next step
            // replaces screens at activity level.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            switch (preference.getKey()) {
                case KEY_HORIZON: {
                    FragmentTransactionHelper.toCutHorizonFragment(fm, true);
                    break;
                }
                case KEY_CROP: {
                    FragmentTransactionHelper.toCropFragment(fm, false, true, true);
                    break;
                }
                case KEY_ERASE: {
                    FragmentTransactionHelper.toSkyEraserFragment(fm, true, false, false);
                    break;
                }
                case KEY_PROPS: {
                    FragmentTransactionHelper.toPropertiesFragment(fm, true, false);
                    break;
                }
            }
            // The navigation has already been started before the base result is returned.
            return super.onPreferenceTreeClick(preference);
        }
    }


}
