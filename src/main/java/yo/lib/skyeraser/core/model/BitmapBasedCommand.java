/*
 * Stores a mask bitmap as a command result. The constructor hands the mask to Command.compress,
 * which draws it over the previous result and PNG-encodes it in the background. Until that
 * finishes, getResult rebuilds the result from the held bitmap, and the compression callback then
 * drops that bitmap.
 */
package yo.lib.skyeraser.core.model;

import android.graphics.Bitmap;
import android.util.Log;

import yo.lib.skyeraser.core.UndoStatus;

public abstract class BitmapBasedCommand extends Command {

    private Bitmap myMask;

    public BitmapBasedCommand(final Bitmap mask, Command prevCmd) {
        this(mask, prevCmd, true);
    }

    public BitmapBasedCommand(final Bitmap mask, final Command prevCmd, final boolean recycleBitmap){
        super(prevCmd);
        // Keep a copy to serve results until the compressed one is ready
        myMask = Bitmap.createBitmap(mask);
        if(mask.getConfig() != Bitmap.Config.ARGB_8888)
            throw new IllegalArgumentException("Mask should have ARGB_8888 config!");
        // The callback runs only after the compressed bytes are stored under the lock, so once the
        // held bitmap is dropped, unCompress already has bytes to decode.
        compress(mask, new Callback() {

            @Override
            public void onCompressionDone() {
                if(recycleBitmap) {
                    myMask.recycle();
                }
                myMask = null;
            }
        });
    }

    @Override
    public UndoStatus undo() {
        return UndoStatus.OK;
    }

    public Bitmap getResult() {
        Bitmap result = unCompress();
        // Null means compression is still pending, so the result is rebuilt by copying the held
        // mask or by drawing it over the previous command's result.
        if (result == null) {
            Log.d("BMP", "Not finished yet");
            if (getPrevious() == null) {
                result = myMask.copy(myMask.getConfig(), true);
            } else {
                result = drawBitmap(myMask, getPrevious().getResult());
            }
        }
        return result;
    }
}
