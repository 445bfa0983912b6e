/*
 * Shows a dialog with a text field for a promo code. On OK it records an analytics event and
 * passes the typed text, together with a callback, to b_2.a_2.a. On the callback's failure report
 * it logs the code and reason and shows an error alert. Cancel only closes the dialog.
 */
package yo.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.b.a.b_2;
import com.b.a.c;
import com.b.a.j;
import com.google.android.gms.analytics.HitBuilders;

import rs.lib.D;
import rs.lib.locale.RsLocale;

import yo.host.Host;

/**
 * Asks for a promo code, hands it to the unlock SDK and shows its answer.
 */
public class RedeemController {
    private MobileFragment myFragment;

    public RedeemController(MobileFragment fragment) {
        myFragment = fragment;
    }

    public void start() {
        // The field is final so that the OK listener can read its text when tapped.
        final EditText input = new EditText(myFragment.getActivity());
        new AlertDialog.Builder(myFragment.getActivity()).setTitle(RsLocale.get("Redeem code")).setView(input)
                .setNegativeButton(RsLocale.get("Cancel"), null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is sent before the code is passed on, so it counts every OK
                        // tap, including empty or failing codes.
                        Host.geti().getTracker().send(new HitBuilders.EventBuilder().setCategory("redeem").setAction("code").build());
                        b_2.a_2.a(input.getText().toString(), new c() {
                            @Override
                            public void onRedeemCodeFailed(String code, j reason) {
                                // Only the failure case is handled here; its alert is built on the
                                // fragment's activity at the time of the callback.
                                D.p("onRedeemCodeFailed(), code=" + code + ", reason=" + reason);
                                new AlertDialog.Builder(myFragment.getActivity()).setTitle(yo.app.R.string.app_name)
                                        .setMessage(RsLocale.get("Unexpected code")).create().show();
                            }
                        });
                    }
                }).create().show();
    }
}
