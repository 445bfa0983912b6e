/*
 * Builds a landscape from a photo. doInit adds an optional sky part to the root and a photo part
 * under the land. The photo part's preload task decodes the photo and the mask, turns the mask
 * into the photo's alpha and sets the land size to the photo's size, which layout uses to scale
 * the land. The sprite is then made from that texture.
 */
package yo.lib.stage.landscape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

import rs.lib.pixi.BaseTexture;
import rs.lib.pixi.DisplayObject;
import rs.lib.pixi.Rectangle;
import rs.lib.pixi.SimpleTextureLoadTask;
import rs.lib.pixi.Sprite;
import rs.lib.pixi.Texture;
import rs.lib.task.CompositeTask;
import rs.lib.task.Task;

import yo.lib.stage.YoStage;
import yo.lib.stage.sky.ClassicSkyLandscapePart;

/**
 * A landscape made from a photo: the photo is the land, and where its mask is painted (the sky the
 * editor erased) the sky shows. Photo and mask come from the info's folder or from inside its .yla zip.
 */
public class PictureLandscape extends Landscape {
    @Override
    protected void doInit() {
        // The sky part is added only when the info says the landscape has sky.
        if (info.hasSky()) getRootPart().add(new ClassicSkyLandscapePart("sky", "land"));
        getLand().add(new PhotoPart());
    }

    private class PhotoPart extends LandscapePart {
        private BaseTexture myTexture;

        PhotoPart() {
            super("photo");
        }

        @Override
        protected void doContributePreloadTask(CompositeTask task, final YoStage stage) {
            task.add(new Task() {
                @Override
                protected void doStart() {
                    try {
                        myTexture = loadPhoto(stage);
                        // The land size is taken from the texture so the landscape can scale the
                        // photo to the viewport.
                        getLand().setSize(myTexture.getWidth(), myTexture.getHeight());
                        done();
                    } catch (Exception e) {
                        // Any failure, including a missing photo, ends the task with that error.
                        errorFinish(e);
                    }
                }
            });
        }

        @Override
        protected DisplayObject doCreateDob() {
            // Without a loaded texture, the part falls back to the default dob.
            if (myTexture == null) return super.doCreateDob();
            return new Sprite(new Texture(myTexture, new Rectangle(0, 0, myTexture.getWidth(), myTexture.getHeight())));
        }

        @Override
        protected void doDispose() {
            if (myTexture != null) myTexture.dispose();
        }
    }

    /**
     * The photo with the mask's alpha, in a new texture (made from a 1 pixel asset, then given
     * the pixels).
     */
    private BaseTexture loadPhoto(YoStage stage) throws Exception {
        Bitmap photo = decode(info.getPhotoUrl());
        if (photo == null) throw new IOException("photo missing, url=" + info.getPhotoUrl());
        // A mutable ARGB copy is needed because setPixels writes into it.
        Bitmap bitmap = photo.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap mask = info.getMaskUrl() == null ? null : decode(info.getMaskUrl());
        // A mask of a different size is ignored, and the photo keeps its decoded alpha.
        if (mask != null && mask.getWidth() == bitmap.getWidth() && mask.getHeight() == bitmap.getHeight()) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] p = new int[w * h];
            int[] m = new int[w * h];
            bitmap.getPixels(p, 0, w, 0, 0, w, h);
            mask.getPixels(m, 0, w, 0, 0, w, h);
            for (int i = 0; i < p.length; i++) {
                // The photo's alpha becomes 255 minus the mask's alpha, and its colour is kept. A
                // fully painted mask pixel (alpha 255) makes the photo transparent there so the
                // sky shows; an unpainted one (alpha 0) leaves it opaque.
                p[i] = (p[i] & 0xffffff) | (0xff - (m[i] >>> 24)) << 24;
            }
            bitmap.setPixels(p, 0, w, 0, 0, w, h);
        }
        SimpleTextureLoadTask task = new SimpleTextureLoadTask(stage.getRenderer(), "landscape/picture.png");
        task.start();
        if (task.getError() != null) throw task.getError();
        task.getTexture().selectBitmap(bitmap);
        return task.getTexture();
    }

    /**
     * "dir.yla/photo.jpg" is read from the zip, any other url from the file.
     */
    private static Bitmap decode(String url) throws IOException {
        int i = url.lastIndexOf(".yla/");
        if (i == -1) {
            InputStream in = new FileInputStream(url);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        // For "/a/b.yla/photo.jpg" the zip is "/a/b.yla" (i + 4 keeps the extension) and the entry
        // is "photo.jpg" (i + 5 skips the slash). A missing entry gives null, which loadPhoto
        // treats as a missing photo or no mask.
        ZipFile zip = new ZipFile(url.substring(0, i + 4));
        try {
            return zip.getEntry(url.substring(i + 5)) == null ? null : BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry(url.substring(i + 5))));
        } finally {
            zip.close();
        }
    }
}
