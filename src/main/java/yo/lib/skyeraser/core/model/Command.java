/*
 * Base of a linked undo chain in which each command points to the one before it and can produce a
 * full bitmap result. Bitmap subclasses call compress, which draws their bitmap over the previous
 * result and PNG-encodes it on one shared background thread. unCompress later decodes a new
 * mutable bitmap from those bytes. Path-style subclasses instead redraw onto the previous
 * command's result.
 */
package yo.lib.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import yo.lib.skyeraser.core.UndoStatus;

public abstract class Command {
    private Command myPrevCmd;
    /**
     * One thread for all commands, so queued compressions run one at a time in submission order.
     */
    private static final Executor ourCommandExecutor = Executors.newSingleThreadExecutor();
    /**
     * Written by the background thread and read by unCompress, both under myCompressLock; it stays
     * null until compression finishes.
     */
    private byte[] myCompressedBitmap = null;
    /**
     * Cached chain depth; 0 means not computed yet.
     */
    private int myStackSize = 0;
    private final Object myCompressLock = new Object();

    @Override
    public String toString() {
        String prev = myPrevCmd != null ? myPrevCmd.getClass().getSimpleName() : null;
        return "Command{" +
                " this=" + getClass().getSimpleName() +
                " myPrevCmd=" + prev +
                "}";
    }

    public Command(Command prevCmd) {
        myPrevCmd = prevCmd;
    }

    public void setPrevious(Command prevCmd) {
        myPrevCmd = prevCmd;
    }

    public Command getPrevious() {
        return myPrevCmd;
    }

    public abstract UndoStatus undo();

    public void recycle() {

    }

    /**
     * Creates (if necessary) and returns resulting bitmap of this command
     * @return Bitmap result of executing this command
     */
    public abstract Bitmap getResult();

    /**
     * Depth of the chain ending here, with the root counting as 1: root, then a, then b gives
     * b.getSize() == 3. The value is cached after the first call.
     */
    public int getSize() {
        if (myPrevCmd == null) {
            return 1;
        }
        if (myStackSize == 0) {
            myStackSize = myPrevCmd.getSize() + 1;
        }
        return myStackSize;
    }

    /**
     * Draws the bitmap over the previous result and compresses it in the background
     * @param newBmp - bitmap to be compressed and saved as result of this command
     */
    protected void compress(Bitmap newBmp, Callback callback) {
        // The encoded result is the whole composite, not a delta, so undo only has to step back to
        // an earlier command. With no previous command the bitmap itself is encoded.
        Bitmap compressedBmp = myPrevCmd != null ? drawBitmap(newBmp, myPrevCmd.getResult()) : newBmp;
        Compressor compressor = new Compressor(compressedBmp, callback);
        ourCommandExecutor.execute(compressor);
    }

    protected Bitmap unCompress() {
        byte[] compressedBitmap;
        synchronized (myCompressLock) {
            compressedBitmap = myCompressedBitmap;
        }
        // Null while compression is pending; callers fall back to their own bitmap.
        if(compressedBitmap == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // Each call decodes a new mutable bitmap, so callers may draw on or recycle it without
        // touching the stored bytes.
        return BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, options);
    }

    protected Bitmap drawBitmap(Bitmap bmpToDraw, Bitmap resultBitmap) {
        // Draws in place, top-left aligned with default blending, and returns the same
        // resultBitmap instance.
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(bmpToDraw, 0, 0, null);
        return resultBitmap;
    }

    protected static interface Callback {
        public void onCompressionDone();
    }

    private class Compressor implements Runnable {
        private final Bitmap myBmp;
        private final Callback myCallback;

        Compressor(Bitmap bitmap, final Callback callback) {
            myBmp = bitmap;
            myCallback = callback;
        }

        @Override
        public void run() {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless; the quality argument does not apply to it.
            myBmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte [] compressedBitmap = byteArrayOutputStream.toByteArray();
            synchronized (myCompressLock) {
                myCompressedBitmap = compressedBitmap;
            }
            // Posted to the main looper only after the bytes are published under the lock.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    myCallback.onCompressionDone();
                }
            });
        }
    }
}
