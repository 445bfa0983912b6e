/*
 * Queues work onto a GLSurfaceView's render thread; once dispose clears the view, queued runnables
 * are dropped.
 */
package rs.lib.thread;

import android.opengl.GLSurfaceView;

public class GLSurfaceViewThreadController extends AbstractGLThreadController {
    private GLSurfaceView myView;

    public GLSurfaceViewThreadController(GLSurfaceView view) {
        myView = view;
    }

    @Override
    public void queueEvent(Runnable r) {
        // Read once into a local so a dispose between the check and the call cannot null it.
        GLSurfaceView view = myView;
        if (view != null) view.queueEvent(r);
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        myView = null;
    }
}
