package yo.wallpaper.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import yo.app.R;

/**
 * Opened from the wallpaper's widgets offer: tells how to put the app's widgets on the home screen.
 */
public class WidgetsOfferActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgets_offer);
		findViewById(R.id.widgets_offer_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
