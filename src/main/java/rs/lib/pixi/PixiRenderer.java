package rs.lib.pixi;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rs.lib.RsSystemContext;
import rs.lib.bitmap.BitmapManager;
import rs.lib.event.Signal;
import rs.lib.sound.RsSoundManager;
import rs.lib.thread.AbstractGLThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * Stand-in for the GL drawing: draw() only clears the surface and binds the textures of the visible
 * sprites (so uploads and texture bookkeeping happen); the GPU is not rebuilt. Surface signals,
 * frame ticking, control layout and the before/after draw calls are real.
 */
public class PixiRenderer implements GLSurfaceView.Renderer {
    public final Stage stage;
    public final Signal onSurfaceCreated = new Signal();
    /** Run once on the GL thread before the next frame's drawing; may be added from any thread. */
    public final ArrayList<Runnable> beforeDrawCalls = new CallList();
    /** Run once on the GL thread after the next frame's drawing; may be added from any thread. */
    public final ArrayList<Runnable> afterDrawCalls = new CallList();
    public boolean keepBitmapsInMemory = false;

    private static class CallList extends ArrayList<Runnable> {
        @Override
        public synchronized boolean add(Runnable r) {
            return super.add(r);
        }
    }

    private AbstractGLThreadController myThreadController;
    private TextureManager myTextureManager;
    private RsSoundManager myDebugSoundManager;
    private boolean myIsSurfaceCreated;
    private boolean myIsAppPaused;
    private boolean myIsDisposed;

    public PixiRenderer(AbstractGLThreadController threadController) {
        myThreadController = threadController;
        if (BitmapManager.geti() == null && RsSystemContext.isInitialized()) {
            BitmapManager.instantiate(RsSystemContext.geti().getContext());
        }
        myTextureManager = new TextureManager(this);
        stage = new Stage(this);
    }

    public void dispose() {
        myIsDisposed = true;
        myTextureManager.dispose();
        myTextureManager = null;
        myThreadController = null;
    }

    public AbstractGLThreadController getThreadController() {
        return myThreadController;
    }

    public TextureManager getTextureManager() {
        return myTextureManager;
    }

    public void setDebugSoundManager(RsSoundManager soundManager) {
        myDebugSoundManager = soundManager;
    }

    /**
     * While the app is paused the stage is not ticked.
     */
    public void onAppPauseChange(boolean paused) {
        myIsAppPaused = paused;
    }

    /**
     * The thread calling this becomes the GL thread. A second call means the GL context was lost,
     * so every texture is uploaded again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (myIsDisposed) return;
        myThreadController.setThread(Thread.currentThread());
        RsThreadManager.registerThreadController(myThreadController);
        stage.attachToThread();
        if (myIsSurfaceCreated) myTextureManager.invalidateTextures();
        myIsSurfaceCreated = true;
        onSurfaceCreated.dispatch(null);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (myIsDisposed) return;
        GLES20.glViewport(0, 0, width, height);
        stage.setSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (myIsDisposed) return;
        if (!myIsAppPaused) stage.tick();
        runCalls(beforeDrawCalls);
        myTextureManager.update();
        int c = stage.getBackgroundColor();
        GLES20.glClearColor(((c >> 16) & 0xff) / 255f, ((c >> 8) & 0xff) / 255f, (c & 0xff) / 255f, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        draw(stage);
        runCalls(afterDrawCalls);
    }

    private void runCalls(ArrayList<Runnable> calls) {
        Object[] list;
        synchronized (calls) {
            if (calls.isEmpty()) return;
            list = calls.toArray();
            calls.clear();
        }
        for (Object r : list) {
            ((Runnable) r).run();
        }
    }

    private void draw(DisplayObject dob) {
        if (!dob.isVisible() || dob.getAlpha() == 0) return;
        if (dob instanceof Sprite) {
            Texture t = ((Sprite) dob).getTexture();
            if (t != null && !t.getBaseTexture().isDisposed()) {
                myTextureManager.bindTexture(t.getBaseTexture(), t.getBaseTexture().filtering);
            }
        }
        if (dob instanceof DisplayObjectContainer) {
            ArrayList<DisplayObject> children = ((DisplayObjectContainer) dob).children;
            for (int i = 0; i < children.size(); i++) {
                draw(children.get(i));
            }
        }
    }
}
