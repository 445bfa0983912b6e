/*
 * Captures the current scene for sharing in two thread hops. A callback run after the renderer's
 * next draw calls reads the GL framebuffer into a bitmap and picks up the location name. The main
 * thread then stores the picture in the media gallery and opens a share chooser. dispose stops
 * only the second step.
 */
package yo.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.provider.MediaStore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import rs.lib.RsSystemContext;
import rs.lib.locale.RsLocale;
import rs.lib.pixi.PixiRenderer;

import yo.app.App;
import yo.lib.model.location.LocationInfo;

/**
 * Shares the scene: after the next frame the GL surface is read into a picture, stored in the
 * gallery, and offered to other apps with the location's name.
 */
public class ShareController {
    private MobileFragment myFragment;
    private boolean myIsDisposed;

    public ShareController(MobileFragment fragment) {
        myFragment = fragment;
    }

    public void share() {
        final App app = myFragment.getApp();
        final PixiRenderer renderer = app.getView().getRenderer();
        // The pixel read has to happen on the GL thread after drawing, so it is queued on the
        // renderer rather than done here.
        renderer.afterDrawCalls.add(new Runnable() {
            @Override
            public void run() {
                int w = (int) renderer.stage.getWidth();
                int h = (int) renderer.stage.getHeight();
                // The buffer holds four bytes per RGBA pixel; for example, a 1080x1920 stage needs
                // 8,294,400 bytes.
                ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
                GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
                final Bitmap bitmap = toBitmap(buffer, w, h);
                LocationInfo info = app.getModel().getLocation().getInfo();
                // Without location info the name is empty, and the title becomes the translated
                // "Weather" followed by a space.
                final String name = info == null ? "" : info.getName();
                RsSystemContext.geti().mainThreadController.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Sending needs the activity, so it runs on the main thread and is skipped
                        // once the controller is disposed.
                        if (!myIsDisposed) send(bitmap, name);
                    }
                });
            }
        });
    }

    /**
     * GL rows go bottom up, RGBA; the bitmap's top down, ARGB.
     */
    private static Bitmap toBitmap(ByteBuffer buffer, int w, int h) {
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Bitmap row y reads GL row h-1-y; with h=100, bitmap row 0 comes from byte offset
                // 99*w*4. The alpha byte at i+3 is ignored, and every pixel is made opaque.
                int i = ((h - 1 - y) * w + x) * 4;
                int r = buffer.get(i) & 0xff;
                int g = buffer.get(i + 1) & 0xff;
                int b = buffer.get(i + 2) & 0xff;
                pixels[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private void send(Bitmap bitmap, String locationName) {
        String title = RsLocale.get("Weather") + " " + locationName;
        String url = MediaStore.Images.Media.insertImage(myFragment.getActivity().getContentResolver(), bitmap, title, title);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, title);
        // insertImage can return null when storing fails; the share then falls back to text only.
        if (url != null) {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse(url));
        } else {
            intent.setType("text/plain");
        }
        myFragment.startActivity(Intent.createChooser(intent, RsLocale.get("Share")));
    }

    public void dispose() {
        myIsDisposed = true;
    }
}
