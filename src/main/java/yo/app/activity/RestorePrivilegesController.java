package yo.app.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;

import rs.lib.locale.RsLocale;

import yo.host.Host;
import yo.host.model.LicenseManager;

/**
 * Restores the Full Version for the device's accounts: a purchase the licence manager knows is
 * kept, otherwise the user is told that nothing was found.
 */
public class RestorePrivilegesController {
    private MobileFragment myFragment;

    public RestorePrivilegesController(MobileFragment fragment) {
        myFragment = fragment;
    }

    public void start() {
        LicenseManager licenseManager = Host.geti().getModel().getLicenseManager();
        Account[] accounts = AccountManager.get(myFragment.getActivity()).getAccounts();
        String message;
        if (licenseManager.isUnlimitedPurchased()) {
            message = RsLocale.get("Full Version privilege granted.");
        } else {
            message = RsLocale.get("No purchases found") + (accounts.length == 0 ? "" : ", " + accounts[0].name);
        }
        new AlertDialog.Builder(myFragment.getActivity()).setTitle(yo.app.R.string.app_name).setMessage(message).create().show();
    }
}
