/*
 * A task whose mode depends on whether myTexture is already set. From the public constructor it
 * loads a new texture by path through the renderer's TextureManager. From Builder it refills the
 * pixel buffer of an existing texture. Both modes finish within doStart.
 */
package rs.lib.pixi;

import rs.lib.bitmap.BitmapManager;
import rs.lib.bitmap.PixelBuffer;

/**
 * Loads an image from assets (decoded through BitmapManager) into a new BaseTexture, or reloads the
 * pixels of a texture that has let them go.
 */
public class SimpleTextureLoadTask extends BaseTextureLoadTask {
    public static class Builder extends BaseTextureLoadTask.Builder {
        private final BaseTexture myTexture;

        public Builder(BaseTexture texture) {
            myTexture = texture;
        }

        @Override
        public BaseTextureLoadTask create() {
            // No renderer is passed, because the reload branch never uses it.
            SimpleTextureLoadTask task = new SimpleTextureLoadTask(null, myTexture.getPath());
            task.myTexture = myTexture;
            return task;
        }
    }

    private final PixiRenderer myRenderer;
    private final String myPath;

    public SimpleTextureLoadTask(PixiRenderer renderer, String path) {
        myRenderer = renderer;
        myPath = path;
        setName("SimpleTextureLoadTask " + path);
    }

    @Override
    protected void doStart() {
        BitmapManager bm = BitmapManager.geti();
        if (myTexture == null) {
            // The bitmap is requested before createTexture and released after it. A missing image
            // ends the task with an error.
            if (bm.requestBitmap(myPath, true) == null) {
                errorFinish(new Exception("image missing, path=" + myPath));
                return;
            }
            // the new texture takes its own reference
            myTexture = myRenderer.getTextureManager().createTexture(myPath, false);
            bm.releaseBitmap(myPath, true);
        } else if (!myTexture.isDisposed() && myTexture.getPixelBuffer() == null) {
            PixelBuffer buffer = bm.requestBitmap(myTexture.getPath(), myTexture.isAssetsPath());
            if (buffer == null) {
                errorFinish(new Exception("image missing, path=" + myTexture.getPath()));
                return;
            }
            myTexture.selectPixelBuffer(buffer);
        }
        done();
    }
}
