/*
 * Opens the sky-eraser screens in one container by replacing its current fragment with a new
 * instance of the requested screen. Most screens get a Bundle carrying two flags, save-on-exit and
 * finish-on-exit. Every public method ends in the five-argument openFragment, which sets the
 * arguments, applies the slide animations, replaces the container's content, optionally records a
 * back-stack entry, and commits. An entry pushed with isFirst is named FIRST_FRAGMENT, and toStart
 * pops back to that named entry.
 */
package yo.lib.skyeraser.ui.helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import yo.lib.R;
import yo.lib.skyeraser.ui.fragment.CropFragment;
import yo.lib.skyeraser.ui.fragment.HorizonLevelFragment;
import yo.lib.skyeraser.ui.fragment.LandscapePropertiesFragment;
import yo.lib.skyeraser.ui.fragment.NewLandscapeConfirmationFragment;
import yo.lib.skyeraser.ui.fragment.SelectActionFragment;
import yo.lib.skyeraser.ui.fragment.SkyEraserFragment;

public class FragmentTransactionHelper {

    /**
     * Back-stack entry name that toStart searches for; only openFragment calls with isFirst true
     * and addToBackStack true give an entry this name.
     */
    private static final String FIRST_FRAGMENT = "first_fragment";
    private static final int CONTAINER_ID = R.id.sky_eraser_fragment_container;

    /**
     * Both keys are always written, so a flag that is off arrives as an explicit false rather than
     * a missing key.
     */
    private static Bundle getArgumentsBundle(boolean saveOnExit, boolean finishOnExit){
        Bundle bundle = new Bundle();
        bundle.putBoolean("arg_save_on_exit", saveOnExit);
        bundle.putBoolean("arg_finish_on_exit", finishOnExit);
        return bundle;
    }

    /**
     * Finish-on-exit is always false in this form.
     */
    private static Bundle getArgumentsBundle(boolean isAutoSaveNeeded) {
        return getArgumentsBundle(isAutoSaveNeeded, false);
    }

    /**
     * The select-action screen never saves on exit and always finishes on exit.
     */
    public static void toSelectActionsFragment(FragmentManager fragmentManager, boolean isFirst, boolean addToBackStack) {
        openFragment(fragmentManager, new SelectActionFragment(), getArgumentsBundle(false, true),
                addToBackStack, isFirst);
    }

    public static void toCropFragment(FragmentManager fragmentManager, boolean isFirst, boolean addToBackStack, boolean saveOnExit) {
        toCropFragment(fragmentManager, isFirst, addToBackStack, saveOnExit, false);
    }

    public static void toCropFragment(FragmentManager fragmentManager, boolean isFirst, boolean addToBackStack, boolean saveOnExit, boolean finishOnExit) {
        openFragment(fragmentManager, new CropFragment(), getArgumentsBundle(saveOnExit, finishOnExit),
                addToBackStack, isFirst);
    }

    /**
     * The horizon screen is always pushed onto the back stack and never marked as the first entry.
     */
    public static void toCutHorizonFragment(FragmentManager fragmentManager, boolean saveOnExit) {
        openFragment(fragmentManager, new HorizonLevelFragment(),
                getArgumentsBundle(saveOnExit), true, false);
    }

    public static void toSkyEraserFragment(FragmentManager fragmentManager, boolean isFirst, boolean addToBackStack) {
        toSkyEraserFragment(fragmentManager, isFirst, addToBackStack, false);
    }

    public static void toSkyEraserFragment(FragmentManager fragmentManager, boolean isFirst, boolean addToBackStack, boolean finishOnExit) {
        openFragment(fragmentManager, new SkyEraserFragment(),
                getArgumentsBundle(false, finishOnExit),
                isFirst,
                addToBackStack);
    }

    /**
     * The properties screen is always pushed onto the back stack and never named as the first
     * entry.
     */
    public static void toPropertiesFragment(FragmentManager fragmentManager, boolean saveOnExit, boolean finishOnExit) {
        openFragment(fragmentManager, new LandscapePropertiesFragment(),
                getArgumentsBundle(saveOnExit, finishOnExit), true, false);
    }

    public static void toPropertiesFragment(FragmentManager fragmentManager, boolean saveOnExit) {
        toPropertiesFragment(fragmentManager, saveOnExit, false);
    }

    /**
     * The fragment gets no arguments, so any it already holds are left as they are.
     */
    private static void openFragment(FragmentManager fragmentManager, Fragment fragment, boolean addToBackStack, boolean isFirst) {
        openFragment(fragmentManager, fragment, null, addToBackStack, isFirst);
    }

    /**
     * A null args leaves the fragment's existing arguments alone. setupAnimation runs before
     * replace because custom animations apply only to operations added after they are set. commit
     * only schedules the transaction, so the new fragment appears on a later pass of the main
     * thread.
     */
    private static void openFragment(FragmentManager fragmentManager, Fragment fragment, Bundle args, boolean addToBackStack, boolean isFirst) {
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        setupAnimation(fragmentTransaction);
        fragmentTransaction.replace(CONTAINER_ID, fragment);
        if (addToBackStack) {
            // A null name gives an unnamed entry, which toStart never stops at.
            fragmentTransaction.addToBackStack(isFirst ? FIRST_FRAGMENT : null);
        }
        fragmentTransaction.commit();
    }

    /**
     * If no entry named FIRST_FRAGMENT is on the stack, the pop does nothing. Like commit, the pop
     * is scheduled rather than run at once.
     */
    public static void toStart(FragmentManager fragmentManager) {
        // Returns to the start of fragment stack, popping that entry too.
        fragmentManager.popBackStack(FIRST_FRAGMENT, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Only enter and exit animations are set: new screens slide in with right_to_left and the
     * replaced one leaves with left_to_right. Pops get no custom animation.
     */
    private static void setupAnimation(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.setCustomAnimations(R.anim.right_to_left, R.anim.left_to_right);
    }

    /**
     * The screen gets no arguments and is never named as the first entry.
     */
    public static void toNewLandscapeConfirmationFragment(FragmentManager fragmentManager, boolean addToBackStack) {
        openFragment(fragmentManager, new NewLandscapeConfirmationFragment(), addToBackStack, false);
    }
}
