/*
 * Shows a warning dialog when both editions are installed, and only while the show flag kept in
 * OptionsGeneral is still true.
 */
package yo.host.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import rs.lib.locale.RsLocale;

import yo.host.model.options.OptionsGeneral;

public class YoActivityUtil {
    /**
     * Tells that the free edition is installed beside this one, until OK is pressed with
     * "Show again" unchecked.
     */
    public static void openUnlimitedVsFreeConflictAlert(Activity activity) {
        if (!OptionsGeneral.isShowUnlimitedVsFreeAlert()) return;
        final CheckBox checkBox = new CheckBox(activity);
        // Starts checked, so a plain OK keeps the alert coming. Dismissing it with back or an
        // outside touch leaves the flag as it was.
        checkBox.setChecked(true);
        checkBox.setText(RsLocale.get("Show again"));
        new AlertDialog.Builder(activity)
                .setMessage(RsLocale.get("The free edition is installed too. It is not needed any more and can be uninstalled."))
                .setView(checkBox)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the box state as it is: checked keeps the alert, and unchecked
                        // makes later calls stop at the early return.
                        OptionsGeneral.setShowUnlimitedVsFreeAlert(checkBox.isChecked());
                    }
                })
                .show();
    }
}
