/*
 * Robolectric shadow that runs a GLSurfaceView's renderer on its own daemon thread, so rendering
 * code can run in host tests. setRenderer registers the shadow and starts the thread. queueEvent,
 * onPause/onResume and the surface callbacks only change state that the loop reads on each pass.
 * reset, which Robolectric runs between tests, stops every thread still registered.
 */
package rs.lib;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the GL device (Robolectric makes no GL surface): the renderer runs on a plain
 * thread, onSurfaceCreated and onSurfaceChanged with the view's size once it is laid out, then
 * onDrawFrame every FRAME_MS while resumed; queued work runs on that thread first. The thread ends
 * when the view leaves its window.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    /**
     * Sleep between passes of the loop, in milliseconds.
     */
    public static final long FRAME_MS = 16;
    /**
     * Every shadow whose thread was started, so reset can stop them all; guarded by its own lock.
     */
    private static final ArrayList<ShadowGLSurfaceView> ourLive = new ArrayList<ShadowGLSurfaceView>();

    @RealObject
    private GLSurfaceView myView;
    private GLSurfaceView.Renderer myRenderer;
    private final ArrayList<Runnable> myQueue = new ArrayList<Runnable>();
    /**
     * The paused and exit flags and the surface sizes are written on the calling thread and read
     * by the GL thread, hence volatile.
     */
    private volatile boolean myIsPaused;
    private volatile boolean myIsExit;
    private volatile int mySurfaceWidth;
    private volatile int mySurfaceHeight;
    private Thread myThread;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        myRenderer = renderer;
        // The loop is wrapped so a renderer exception is printed and ends that thread instead of
        // escaping.
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loop();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, "GLThread");
        // Daemon, so a thread that was never stopped does not keep the test JVM alive.
        myThread.setDaemon(true);
        synchronized (ourLive) {
            ourLive.add(this);
        }
        myThread.start();
    }

    /**
     * Render mode is ignored: the loop draws every pass while it can.
     */
    @Implementation
    protected void setRenderMode(int mode) {
    }

    @Implementation
    protected void requestRender() {
    }

    /**
     * Queued work runs in order on the GL thread at the start of the next pass, before that pass's
     * frame.
     */
    @Implementation
    protected void queueEvent(Runnable r) {
        synchronized (myQueue) {
            myQueue.add(r);
        }
    }

    /** A surface handed on by its holder (a wallpaper engine's): drawn at its size, attached or not. */
    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // A nonzero surface size takes precedence over the view's own size in the loop.
        mySurfaceWidth = w;
        mySurfaceHeight = h;
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        // Zero sizes make the loop fall back to the view's size, and only while the view is
        // attached.
        mySurfaceWidth = 0;
        mySurfaceHeight = 0;
    }

    /**
     * As the real view, ends its thread (after the frame in progress) when it leaves its window.
     */
    @Implementation
    protected void onDetachedFromWindow() {
        // The thread is stopped first, so no frame runs while the real view handles its detach.
        stop();
        reflector(GLSurfaceViewReflector.class, myView).onDetachedFromWindow();
    }

    private void stop() {
        myIsExit = true;
        // Joining its own thread would wait out the full timeout, so a stop called from the GL
        // thread, for example from queued work, only sets the flag.
        if (myThread != null && myThread != Thread.currentThread()) {
            try {
                myThread.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt status instead of swallowing it.
                Thread.currentThread().interrupt();
            }
        }
    }

    @ForType(GLSurfaceView.class)
    interface GLSurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();
    }

    @Implementation
    protected void onPause() {
        myIsPaused = true;
    }

    @Implementation
    protected void onResume() {
        myIsPaused = false;
    }

    private void loop() {
        boolean created = false;
        boolean attached = false;
        int width = 0;
        int height = 0;
        while (!myIsExit) {
            // The loop may start before the view is attached. Only a detach after it was attached
            // ends the loop.
            if (myView.isAttachedToWindow()) attached = true;
            else if (attached) break;
            while (true) {
                Runnable r;
                // Each runnable runs outside the lock, so it can queue more work, which is drained
                // in the same pass.
                synchronized (myQueue) {
                    if (myQueue.isEmpty()) break;
                    r = myQueue.remove(0);
                }
                r.run();
            }
            boolean surface = mySurfaceWidth > 0 && mySurfaceHeight > 0;
            // Example: no surface, view attached at 480 x 800 and not paused gives a frame at 480
            // x 800. An attached view of size 0 x 0 with no surface skips the frame.
            if ((surface || attached) && !myIsPaused && (surface || myView.getWidth() > 0 && myView.getHeight() > 0)) {
                if (!created) {
                    created = true;
                    // Called once per thread, on the first pass that can draw.
                    myRenderer.onSurfaceCreated(null, null);
                }
                // width and height start at 0, so the first drawable pass always calls
                // onSurfaceChanged; later passes call it only when the size changes.
                if (width != (surface ? mySurfaceWidth : myView.getWidth()) || height != (surface ? mySurfaceHeight : myView.getHeight())) {
                    width = surface ? mySurfaceWidth : myView.getWidth();
                    height = surface ? mySurfaceHeight : myView.getHeight();
                    myRenderer.onSurfaceChanged(null, width, height);
                }
                myRenderer.onDrawFrame(null);
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                // An interrupt ends the loop.
                break;
            }
        }
    }

    @Resetter
    public static void reset() {
        synchronized (ourLive) {
            for (ShadowGLSurfaceView s : ourLive) {
                // Each stop waits up to 2 seconds for its thread.
                s.stop();
            }
            ourLive.clear();
        }
    }
}
