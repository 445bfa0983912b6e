/*
 * A bitmap command whose undo returns a settable status, NOTHING by default; ColorKillSession sets
 * OK on each mask it adds.
 */
package yo.lib.skyeraser.core.model;

import android.graphics.Bitmap;

import yo.lib.skyeraser.core.UndoStatus;

public class DrawBitmapCommand extends BitmapBasedCommand {

    private UndoStatus myUndoStatus = UndoStatus.NOTHING;

    public DrawBitmapCommand(Bitmap bitmap, Command prevCmd){
        super(bitmap, prevCmd);
    }

    public DrawBitmapCommand(Bitmap bitmap, Command prevCmd, boolean recycleBitmap) {
        super(bitmap, prevCmd, recycleBitmap);
    }

    @Override
    public UndoStatus undo() {
        return myUndoStatus;
    }

    public void setUndoStatus(UndoStatus status) {
        myUndoStatus = status;
    }
}
