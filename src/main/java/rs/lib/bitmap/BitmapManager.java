package rs.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import rs.lib.D;
import rs.lib.gl.TextureUtil;

/**
 * Process-wide cache of decoded images by path (in assets or on disk), counted by reference: an
 * image is decoded on its first request and freed when its last reference is released.
 */
public class BitmapManager {
    private static BitmapManager ourInstance;

    public static void instantiate(Context context) {
        ourInstance = new BitmapManager(context);
    }

    /**
     * null until instantiate().
     */
    public static BitmapManager geti() {
        return ourInstance;
    }

    private static class Entry {
        PixelBuffer buffer;
        int count;
    }

    private final Context myContext;
    private final HashMap<String, Entry> myEntries = new HashMap<String, Entry>();

    private BitmapManager(Context context) {
        myContext = context;
    }

    private static String key(String path, boolean isAssetsPath) {
        return (isAssetsPath ? "assets:" : "file:") + path;
    }

    /**
     * The held image, null when nobody holds it; the reference count is not changed.
     */
    public synchronized PixelBuffer getBitmap(String path, boolean isAssetsPath) {
        Entry e = myEntries.get(key(path, isAssetsPath));
        return e == null ? null : e.buffer;
    }

    /**
     * Adds a reference, decoding the image when nobody holds it; null (and no reference) when it
     * cannot be read.
     */
    public synchronized PixelBuffer requestBitmap(String path, boolean isAssetsPath) {
        String key = key(path, isAssetsPath);
        Entry e = myEntries.get(key);
        if (e == null) {
            PixelBuffer buffer = decode(path, isAssetsPath);
            if (buffer == null) return null;
            e = new Entry();
            e.buffer = buffer;
            myEntries.put(key, e);
        }
        e.count++;
        return e.buffer;
    }

    public synchronized void releaseBitmap(String path, boolean isAssetsPath) {
        String key = key(path, isAssetsPath);
        Entry e = myEntries.get(key);
        if (e == null) {
            D.severe("BitmapManager.releaseBitmap(), not held, path=" + path);
            return;
        }
        e.count--;
        if (e.count == 0) {
            e.buffer.release();
            myEntries.remove(key);
        }
    }

    public synchronized void dump() {
        for (String key : myEntries.keySet()) {
            Entry e = myEntries.get(key);
            D.p("BitmapManager, " + key + ", " + e.buffer.getWidth() + "x" + e.buffer.getHeight() + ", references=" + e.count);
        }
    }

    private PixelBuffer decode(String path, boolean isAssetsPath) {
        InputStream in = null;
        try {
            in = isAssetsPath ? myContext.getAssets().open(path) : new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) return null;
            PixelBuffer buffer = TextureUtil.createPixelBufferFromBitmap(bitmap);
            bitmap.recycle();
            return buffer;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }
}
