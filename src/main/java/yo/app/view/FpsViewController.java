/*
 * Counts the frames drawn and shows the count once a second. myCounter sits on the renderer's
 * afterDrawCalls and adds itself back each time it runs, so it counts every draw. The one-second
 * timer writes the count into a TextView and resets it. start does nothing unless the FPS option
 * is on, and dispose then has nothing to undo.
 */
package yo.app.view;

import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.pixi.PixiRenderer;
import rs.lib.util.Timer;

import yo.app.R;
import yo.app.activity.MobileFragment;
import yo.host.model.options.OptionsDebug;

/**
 * The FPS counter (debug option): the frames drawn per second in a corner of the main screen.
 */
public class FpsViewController {
    private MobileFragment myFragment;
    private TextView myView;
    private Timer myTimer;
    /**
     * The count is written from the renderer's after-draw callback and read from the timer
     * callback, so it is volatile.
     */
    private volatile int myFrameCount;

    private Runnable myCounter = new Runnable() {
        @Override
        public void run() {
            myFrameCount++;
            PixiRenderer renderer = myFragment.getApp().getView() == null ? null : myFragment.getApp().getView().getRenderer();
            // The chain ends once dispose clears myTimer, or once the view or renderer is gone.
            if (myTimer != null && renderer != null) renderer.afterDrawCalls.add(this);
        }
    };

    private EventListener onTick = new EventListener() {
        @Override
        public void onEvent(Event e) {
            myView.setText(myFrameCount + " fps");
            // The count is reset each second, so 58 draws in the last second show as "58 fps".
            myFrameCount = 0;
        }
    };

    public FpsViewController(MobileFragment fragment) {
        myFragment = fragment;
    }

    public void start() {
        if (!OptionsDebug.isFpsCounterVisible()) return;
        myView = new TextView(myFragment.getActivity());
        myView.setTextColor(Color.YELLOW);
        ((RelativeLayout) myFragment.getView().findViewById(R.id.main_content)).addView(myView);
        myTimer = new Timer(1000);
        myTimer.onTick.add(onTick);
        myTimer.start();
        myFragment.getApp().getView().getRenderer().afterDrawCalls.add(myCounter);
    }

    public void dispose() {
        // A null timer means start returned early because the option was off.
        if (myTimer == null) return;
        myTimer.stop();
        myTimer.onTick.remove(onTick);
        myTimer = null;
        ((RelativeLayout) myFragment.getView().findViewById(R.id.main_content)).removeView(myView);
    }
}
