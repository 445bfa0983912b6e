package yo.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;

import rs.lib.locale.RsLocale;

import yo.host.Host;

/**
 * Asks for a promo code. Codes are granted by the unlock SDK when it finds one in a link
 * (MobileFragment's listener); a code typed here is not one it grants, so the answer is a refusal.
 */
public class RedeemController {
    private MobileFragment myFragment;

    public RedeemController(MobileFragment fragment) {
        myFragment = fragment;
    }

    public void start() {
        final EditText input = new EditText(myFragment.getActivity());
        new AlertDialog.Builder(myFragment.getActivity()).setTitle(RsLocale.get("Redeem code")).setView(input)
                .setNegativeButton(RsLocale.get("Cancel"), null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Host.geti().getTracker().send(new HitBuilders.EventBuilder().setCategory("redeem").setAction("code").build());
                        new AlertDialog.Builder(myFragment.getActivity()).setTitle(yo.app.R.string.app_name)
                                .setMessage(RsLocale.get("Unexpected code")).create().show();
                    }
                }).create().show();
    }
}
