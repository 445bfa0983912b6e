package yo.app.view;

import android.view.MotionEvent;

import rs.lib.event.Signal;
import rs.lib.thread.AbstractGLThreadController;

import yo.app.App;

/**
 * The GL view of the main screen: the editor's GL view, plus its touches handed to the stage on
 * the GL thread and told on the main thread through onTouch.
 */
public class AppGLSurfaceView extends yo.lib.skyeraser.AppGLSurfaceView {
    public Signal onTouch = new Signal();

    public AppGLSurfaceView(App app) {
        super(app.getContext(), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final MotionEvent e = MotionEvent.obtain(event);
        final long timestamp = System.currentTimeMillis();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (renderer.getThreadController() != null) renderer.stage.getInteractionManager().onTouchEvent(e, timestamp);
                e.recycle();
            }
        });
        onTouch.dispatch(null);
        return true;
    }

    public AbstractGLThreadController getThreadController() {
        return renderer.getThreadController();
    }
}
