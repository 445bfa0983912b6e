/*
 * Keeps the registry of BaseTextures and mirrors them into OpenGL ES 2 texture names. Textures are
 * created and registered here. bindTexture uploads a texture's pixel buffer the first time it is
 * bound and applies wrap and filter settings on every bind, while unregisterTexture only queues
 * the GL name for update to delete later. invalidateTextures drops every GL name and starts a
 * CompositeTask of reload tasks, announced through onReloadStarted. texSubImage2D defers its
 * upload by queuing it on the renderer's beforeDrawCalls list.
 */
package rs.lib.pixi;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import rs.lib.D;
import rs.lib.bitmap.BitmapManager;
import rs.lib.bitmap.PixelBuffer;
import rs.lib.event.Signal;
import rs.lib.task.CompositeTask;

public class TextureManager {
    
    public final Signal onReloadStarted = new Signal();
    /**
     * Estimate of uploaded texture memory in whole MiB. Each texture's size is truncated by
     * integer division before adding, e.g. 1000x1000 adds 3, not 3.81. invalidateTextures resets
     * it to 0.
     */
    public double consumedGpuMb = 0;
    
    /**
     * GL names of unregistered textures, kept until update() deletes them.
     */
    private Vector<Integer> myGlTextureNamesToDestroy = new Vector<Integer>();
    // the app's preload registers textures on the main thread while the GL thread registers a landscape's
    private List<BaseTexture> myTextures = Collections.synchronizedList(new LinkedList<BaseTexture>());
    /**
     * Null until the first invalidateTextures call, then the most recent reload task.
     */
    private CompositeTask myReloadTask = null;
    
    private PixiRenderer myPixiRenderer;
    
    public TextureManager(PixiRenderer renderer){
        myPixiRenderer = renderer;
    }
    
    /**
     * Deletes the framebuffer but neither the queued nor the live texture names. The lists and the
     * renderer are nulled, so the manager cannot be used after this.
     */
    public void dispose(){
        D.logBurdocksTexture("TextureManager.dispose()");
        if (myDefaultFrameBufferName != -1) {
            GLES20.glDeleteFramebuffers(1, new int[] { myDefaultFrameBufferName }, 0);
            myDefaultFrameBufferName = -1;
        }
        myGlTextureNamesToDestroy.clear();
        myGlTextureNamesToDestroy = null;
        myTextures.clear();
        myTextures = null;
        myPixiRenderer = null;
    }
    
    public CompositeTask getReloadTask(){
        return myReloadTask;
    }
    
    public void texSubImage2D(final BaseTexture texture, final int xoffset, final int yoffset, final Bitmap bitmap) {
        // Registration is checked at once on the caller's thread, while the upload itself runs
        // later from the renderer's queue. The bitmap is captured by reference, so it must stay
        // unchanged until then.
        if (!myTextures.contains(texture))
            throw new RuntimeException("TextureManager.texSubImage2D(), texture is missing in myTextures, path="
                    + texture.getPath());
        
        myPixiRenderer.beforeDrawCalls.add(new Runnable() {
            @Override
            public void run() {
                // Binding first makes this texture the GL_TEXTURE_2D target and uploads it fully
                // if it has no GL name yet. When it has neither a name nor a pixel buffer, the
                // partial update is skipped.
                if (!bindTexture(texture, texture.filtering))
                    return;

                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, xoffset, yoffset, bitmap, GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE);

                if (D.debug)
                    checkGlError("glTexSubImage2D");
            }
        });
    }
    
    protected BaseTexture createTexture() {
        BaseTexture texture = new BaseTexture(this);
        registerTexture(texture);
        return texture;
    }

    protected BaseTexture createTexture(String path, boolean repeatMode) {
        BaseTexture texture = new BaseTexture(this, path, true);
        texture.setRepeatMode(repeatMode);
        registerTexture(texture);
        return texture;
    }
    
    protected BaseTexture createTexture(PixelBuffer pixelBuffer) {
        BaseTexture texture = new BaseTexture(this, pixelBuffer);
        registerTexture(texture);
        return texture;
    }
    
    protected BaseTexture createTexture(Bitmap bitmap) {
        BaseTexture texture = new BaseTexture(this, bitmap);
        registerTexture(texture);
        return texture;
    }
    
    protected boolean bindTexture(final BaseTexture texture, int filtering) {
        boolean ret = false;
        
        // Only logs a stack trace; the call still goes ahead on the main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
            D.severeStackTrace("TextureManager.bindTexture() is not expected to be called in main thread="
                    + Thread.currentThread());

        if (!myTextures.contains(texture)) {
            String msg = "TextureManager.bindTexture(), texture is missing in myTextures, path=" + texture.getPath()
                    + ", isDisposed=" + texture.isDisposed();
            // For paths containing burdocks, the collected burdock texture log is appended to the
            // exception message.
            if (texture.getPath() == null || texture.getPath().indexOf("burdocks") == -1)
                throw new RuntimeException(msg);
            else
                throw new RuntimeException(msg + "\nlog...\n" + D.burdockTextureLog);
        }
        
        // -1 means there is no GL name: the first bind, or any bind after invalidateTextures.
        // Without a pixel buffer nothing is generated or bound, and false is returned.
        if (texture.glTextureName == -1) {
            if (texture.getPixelBuffer() != null) {
                if (D.TRACE_TEXTURE_MANAGEMENT)
                    D.p("bindTexture(), path=" + texture.getPath() + ", texture.repeatMode="
                            + texture.getRepeatMode() + ", filtering=" + filtering);

                int[] out = new int[1];
                GLES20.glGenTextures(1, out, 0);
                texture.glTextureName = out[0];

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.glTextureName);
                int w = texture.myWidth;
                int h = texture.myHeight;
                consumedGpuMb += (w * h * 4 / 1024 / 1024);
                
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w,
                        h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texture.getPixelBuffer().getPixels());

                // The upload replaces level 0, so mipmaps must be built again. setFiltering runs
                // after glTexImage2D so that glGenerateMipmap works on the new pixels.
                texture.myMipMapGenerated = false;
                
                selectRepeatMode(texture);
                setFiltering(texture, filtering);
                
                if(D.TRACE_TEXTURE_MANAGEMENT){
                }

                // Policy 0 frees the CPU copy unless the renderer keeps bitmaps, 2 always frees
                // it, and any other value keeps it. Once freed, the buffer leaves nothing for this
                // method to upload again after glTextureName is reset to -1.
                switch (texture.memoryPolicy) {
                case 0:
                    if (!myPixiRenderer.keepBitmapsInMemory)
                        texture.releasePixelBuffer();
                    break;
                case 2:
                    texture.releasePixelBuffer();
                    break;
                }
                
                ret = true;
            }
        } else {
            // An existing name is rebound and its wrap and filter parameters are set again,
            // because filtering is chosen per call.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.glTextureName);
            selectRepeatMode(texture);
            setFiltering(texture, filtering);
            ret = true;
        }
        return ret;
    }
    
    protected void checkGlError(String op) {
        int error;
        // glGetError returns one recorded error per call, so it is drained until GL_NO_ERROR.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            D.severe(op + ", glError " + error);
        }
    }
    
    protected void registerTexture(BaseTexture texture){
        if (texture.getPath() != null && texture.getPath().indexOf("burdocks") != -1)
            D.logBurdocksTexture("registerTexture(), path=" + texture.getPath(), texture);
        
        // The list accepts duplicates, so registering a texture twice leaves two entries, and one
        // unregister removes only one of them.
        myTextures.add(texture);
    }
    
    protected void unregisterTexture(BaseTexture texture){
        if (texture.getPath() != null && texture.getPath().indexOf("burdocks") != -1)
            D.logBurdocksTexture("unregisterTexture(), path=" + texture.getPath(), texture);

        texture.hashCode();
        int glTextureName = texture.glTextureName;
        // Only a bound texture was counted in consumedGpuMb, so memory is subtracted only then.
        // The name is queued rather than deleted here.
        if (glTextureName != -1) {
            myGlTextureNamesToDestroy.add(glTextureName);
            // The same integer MiB count that bindTexture added, e.g. 1024x1024 gives 4.
            double mb = texture.getWidth() * texture.getHeight() * 4 / 1024 / 1024;
            consumedGpuMb -= mb;
            if(D.TRACE_TEXTURE_MANAGEMENT){
                D.p("Unregister texture, " + texture.getWidth() + "x" + texture.getHeight()
                        + ", mb=" + mb + ", path=" + texture.getPath());
            }
        } else if(D.TRACE_TEXTURE_MANAGEMENT)
            D.p("Unregister texture, texture was not bind, path=" + texture.getPath() + ", skipped");
        myTextures.remove(texture);
    }
    
    public boolean debugIsTextureRegistered(BaseTexture texture){
        return myTextures.contains(texture);
    }
    
    /**
     * Issues one glDeleteTextures call for each queued name, then empties the queue. Like the
     * other GL calls here, it needs the GL context to be current.
     */
    protected void update() {
        if (D.debug && D.TRACE_TEXTURE_MANAGEMENT)
            BitmapManager.geti().dump();

        if (!myGlTextureNamesToDestroy.isEmpty()) {
            int n = myGlTextureNamesToDestroy.size();
            for (int i = 0; i < n; i++) {
                GLES20.glDeleteTextures(1, new int[] { myGlTextureNamesToDestroy.get(i) }, 0);
            }
            myGlTextureNamesToDestroy.clear();
        }
    }
    
    protected void invalidateTextures() {
        if (D.TRACE_TEXTURE_MANAGEMENT)
            D.p("RELOAD TEXTURES, TextureManager.invalidateTextures(), myTextures.size()="
                    + myTextures.size());

        // The count restarts because every texture is uploaded and counted again on its next bind.
        consumedGpuMb = 0;
        myReloadTask = new CompositeTask();
        myReloadTask.setName("TextureManager.ReloadTask");
        
        // Iterating a synchronizedList by index must hold the list's lock, so that no other thread
        // can register or unregister between size() and get().
        synchronized (myTextures) {
            int n = myTextures.size();
            // Every registered texture forgets its GL name and, when it was loaded from a path, gets a
            // fresh load task. One made from pixels is uploaded again from its buffer, if it kept it.
            // The old names are not deleted here.
            for(int i = 0; i < n; i++) {
                BaseTexture texture = myTextures.get(i);
                texture.glTextureName = -1;
                if (texture.loadTaskBuilder == null) continue;
                BaseTextureLoadTask task = texture.loadTaskBuilder.create();
                myReloadTask.add(task);
            }
        }
        
        // Queued names are discarded as well, so update() will not delete them.
        myGlTextureNamesToDestroy.clear();
        
        // Resetting the name makes requestDefaultFrameBufferName generate a fresh framebuffer on
        // its next call.
        if (myDefaultFrameBufferName != -1) {
            GLES20.glDeleteFramebuffers(1, new int[] { myDefaultFrameBufferName }, 0);
            myDefaultFrameBufferName = -1;
        }
        
        // Listeners run before the task starts and can already reach it through getReloadTask().
        onReloadStarted.dispatch(null);

        myReloadTask.start();
    }
    
    /**
     * 0 gives nearest filtering, 1 linear, and 2 trilinear with mipmaps. Any other value sets
     * nothing and leaves the bound texture's current filters. The texture must already be bound.
     */
    private void setFiltering(BaseTexture texture, int filtering){
        switch (filtering) {
        case 0:
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            break;
        case 1:
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            break;
        case 2:
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Mipmaps are built once per upload; bindTexture clears the flag after each
            // glTexImage2D.
            if (!texture.myMipMapGenerated) {
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                texture.myMipMapGenerated = true;
            }
            break;
        }
    }
    
    private void selectRepeatMode(BaseTexture texture){
        // Repeat wraps texture coordinates outside 0..1 on both axes; otherwise coordinates are
        // clamped to the edge texels.
        if(texture.getRepeatMode()) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        }
        else {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }

    }
    
    /**
     * -1 until a framebuffer is generated; invalidateTextures and dispose delete it and reset the
     * value to -1.
     */
    private int myDefaultFrameBufferName = -1;
    public int requestDefaultFrameBufferName() {
        if (myDefaultFrameBufferName == - 1) {
            
            int[] out = new int[1];
            GLES20.glGenFramebuffers(1, out, 0);
            myDefaultFrameBufferName = out[0];
        }
        return myDefaultFrameBufferName;
    }
}
