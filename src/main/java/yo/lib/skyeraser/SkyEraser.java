/*
 * Launches the editor activity in its open-any mode: a plain Context caller that isn't an Activity
 * gets the new-task flag, while a caller statically typed as Activity binds to the overload that
 * starts it for a REQUEST_CODE_OPEN result.
 */
package yo.lib.skyeraser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import yo.lib.skyeraser.activity.SkyEraserActivity;

public final class SkyEraser {
	public static final int REQUEST_CODE_OPEN = 1;

	private SkyEraser() {
	}

	public static void open(Context context) {
		Intent intent = new Intent(context, SkyEraserActivity.class);
        intent.setAction(SkyEraserActivity.ACTION_OPEN_ANY);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void open(Activity context) {
		Intent intent = new Intent(context, SkyEraserActivity.class);
        intent.setAction(SkyEraserActivity.ACTION_OPEN_ANY);
		context.startActivityForResult(intent, REQUEST_CODE_OPEN);
	}
}
