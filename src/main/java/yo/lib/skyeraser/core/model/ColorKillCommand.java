/*
 * A mask-based colour-kill command whose undo always reports OK; storage and results come from
 * BitmapBasedCommand.
 */
package yo.lib.skyeraser.core.model;

import android.graphics.Bitmap;

import yo.lib.skyeraser.core.UndoStatus;

public class ColorKillCommand extends BitmapBasedCommand {
    private Bitmap myMask;

    public ColorKillCommand(Bitmap mask, Command prevCmd) {
        super(mask, prevCmd);
    }

    @Override
    public UndoStatus undo() { return UndoStatus.OK; }
}
