/*
 * Turns horizontal drags on a view into an hour of day in [0, 24) and passes each new value to
 * Observers as a Float. myHourInterval is pixels per hour and must be set to a nonzero value
 * before scrolling.
 */
package yo.lib.skyeraser.controller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Observable;

public class ChangeTimeController extends Observable implements View.OnTouchListener {

	private float myCurrentHour = 0.0f;
	private float myHourInterval;

	private GestureDetector myGestureDetector;

	public ChangeTimeController (Context context) {
		super();
		ScrollGestureListener gestureListener = new ScrollGestureListener();
		myGestureDetector = new GestureDetector(context, gestureListener);
	}

	public void setHourInterval (float hourInterval) {
		myHourInterval = hourInterval;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return myGestureDetector.onTouchEvent(event);
	}

	private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true keeps the detector tracking the gesture, so later scrolls are
			// reported.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the previous x minus the current x; negating it makes a rightward drag
			// advance the hour. For example, with interval 100 and hour 1, a 150 px leftward drag
			// gives -1.5, and (-0.5 % 24 + 24) % 24 = 23.5.
			float hoursFraction = - distanceX / myHourInterval;
			myCurrentHour = ((hoursFraction + myCurrentHour) % 24 + 24) % 24;

			setChanged();
			notifyObservers(myCurrentHour);

			return true;
		}
	}
}
