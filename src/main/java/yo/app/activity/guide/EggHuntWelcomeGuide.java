/*
 * Shows a one-time egg hunt welcome dialog once IdleGuide's idle delay has passed, and saves the
 * seen flag before the dialog appears.
 */
package yo.app.activity.guide;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import rs.lib.locale.RsLocale;

import yo.host.model.options.OptionsEggHunt;
import yo.lib.effects.eggHunt.EggHuntModel;

public class EggHuntWelcomeGuide extends IdleGuide {
	public EggHuntWelcomeGuide(GuideController c) {
		super(c);
	}

	@Override
	protected void launch() {
		EggHuntModel model = getApp().getView().screen.yostage.getModel().eggHuntModel;
		// The flag is set and written before the dialog is built, so GuideController.afterAppStart
		// stops choosing this guide on later starts even if the app closes while the dialog is
		// still open.
		model.welcomeSeen = true;
		OptionsEggHunt.writeModel(model);
		String title = RsLocale.get("Easter egg hunt");
		String message = RsLocale.format("Try to find {0} eggs we have hidden in YoWindow", "10");
		AlertDialog.Builder builder = new AlertDialog.Builder(getApp().getContext());
		builder.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// finish() unregisters the guide's listeners and dispatches onFinsih to
						// the controller.
						dialog.dismiss();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		// OK and back both call finish(); this dialog cannot be closed by touching outside it.
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}

}
