/*
 * show() builds and shows an alert on the fragment's activity, so the fragment must be attached.
 * Each button writes its choice to the general options and applies them at once. dispose()
 * dismisses a dialog that is still on screen when its owner goes away.
 */
package yo.host.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import rs.lib.locale.RsLocale;

import yo.app.activity.MobileFragment;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;

/**
 * Asks for a rating: Rate opens the store page, Later offers it again 30 launches on, No thanks
 * never again.
 */
public class FiveStarDialogController {
    private static final int LATER_LAUNCH_COUNT = 30;
    private MobileFragment myFragment;
    private AlertDialog myDialog;

    public FiveStarDialogController(MobileFragment fragment) {
        myFragment = fragment;
    }

    /**
     * isRepeat: asked again after a Later, so No thanks is offered.
     */
    public void show(boolean isRepeat) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myFragment.getActivity())
                .setTitle(RsLocale.get("Rate the app"))
                .setMessage(RsLocale.get("If you enjoy the app, please rate it. Thanks for your support!"))
                .setPositiveButton(RsLocale.get("Rate"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The options are applied before the store page opens, so the choice is
                        // saved even if the app then leaves the foreground.
                        OptionsGeneral.setRateClickedGmt();
                        OptionsGeneral.setRateOfferSeen(true);
                        Options.getWrite().apply();
                        myFragment.openStoreRatePage();
                    }
                })
                .setNeutralButton(RsLocale.get("Later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The offer comes back a fixed number of launches later: at launch 12, the
                        // next offer is stored for launch 42.
                        OptionsGeneral.setNextRateOfferLaunchCount(OptionsGeneral.getLaunchCount() + LATER_LAUNCH_COUNT);
                        Options.getWrite().apply();
                    }
                });
        // Only a repeat offer can be turned down for good; the first time, the user can only rate
        // or postpone.
        if (isRepeat) {
            builder.setNegativeButton(RsLocale.get("No, thanks"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OptionsGeneral.setRateOfferSeen(true);
                    Options.getWrite().apply();
                }
            });
        }
        myDialog = builder.create();
        myDialog.show();
    }

    public void dispose() {
        if (myDialog != null && myDialog.isShowing()) myDialog.dismiss();
        myDialog = null;
    }
}
