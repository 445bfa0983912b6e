/*
 * Provides an OpenGL ES 2.0 view whose renderer draws continuously and whose surface-created event
 * is re-exposed as the public isSurfaceCreated flag and onSurfaceCreated signal, so callers can
 * wait for the GL surface. The thread controller built on this view is shared with the renderer,
 * and dispose releases both.
 */
package yo.lib.skyeraser;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.widget.TextView;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.pixi.PixiRenderer;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.thread.GLSurfaceViewThreadController;

public class AppGLSurfaceView extends GLSurfaceView {
    private EventListener onSurfaceCreatedHandler = new EventListener() {

        @Override
        public void onEvent(Event event) {
            // Set before dispatching, so listeners of the signal already read true.
            isSurfaceCreated = true;
            onSurfaceCreated.dispatch(new Event("created"));
        }
    };

    public PixiRenderer renderer;
    private boolean myIsPause = false;
    public Signal onSurfaceCreated = new Signal();
    public boolean isSurfaceCreated = false;
    private AbstractGLThreadController myThreadController = new GLSurfaceViewThreadController(this);

    public AppGLSurfaceView(Context context, TextView profilerOutput) {
        super(context);
        // Must run before setRenderer, because GLSurfaceView fixes the client version once a
        // renderer is set.
        setEGLContextClientVersion(2);

        renderer = new PixiRenderer(myThreadController);
        renderer.onSurfaceCreated.add(onSurfaceCreatedHandler);
        setRenderer(renderer);

        // render the view continuously
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onPause() {
        myIsPause = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        if (myIsPause) {
            myIsPause = false;
        }

        super.onResume();
    }

    public void dispose() {
        myThreadController.dispose();
        renderer.dispose();
    }
}
