/*
 * Checks that the edition conflict alert can be turned off for good. The first call shows a dialog
 * whose view is a checkbox; unchecking it and pressing the positive button must clear the option,
 * and a second call must then show no new dialog.
 */
package yo.host.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import yo.host.Host;
import yo.host.model.options.OptionsGeneral;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class YoActivityUtilTest {
    @Test
    public void theEditionConflictAlertStopsWhenNotToBeShownAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YoActivityUtil.openUnlimitedVsFreeConflictAlert(activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) shadowOf(dialog).getView()).setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the option is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(OptionsGeneral.isShowUnlimitedVsFreeAlert());

        YoActivityUtil.openUnlimitedVsFreeConflictAlert(activity);
        // The latest dialog is still the first one, so the second call did not open another.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
