/*
 * An auto-cutout mask step: a plain undo only reports a warning status for the caller to handle,
 * while forceUndo reports OK.
 */
package yo.lib.skyeraser.core.model;

import android.graphics.Bitmap;

import yo.lib.skyeraser.core.UndoStatus;

public class AutoCutoutCommand extends BitmapBasedCommand {

    public AutoCutoutCommand(Bitmap mask, Command prevCmd){
        super(mask, prevCmd);
    }

    @Override
    public UndoStatus undo() {
        return UndoStatus.WARNING_UNDO_AUTO;
    }

    public UndoStatus forceUndo() {
        return UndoStatus.OK;
    }

}
