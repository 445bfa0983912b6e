package yo.lib.skyeraser.core.model;

import android.graphics.Bitmap;

import yo.lib.skyeraser.core.UndoStatus;

/**
 * A step that changes nothing. It keeps a parallel stack as deep as the one it mirrors, so that
 * one undo pops both.
 */
public class StubCommand extends Command {

    public StubCommand(Command prevCmd) {
        super(prevCmd);
    }

    @Override
    public UndoStatus undo() {
        return getPrevious() != null ? UndoStatus.OK : UndoStatus.NOTHING;
    }

    /**
     * A fresh bitmap from the previous command, or null at the bottom of a stack.
     */
    @Override
    public Bitmap getResult() {
        return getPrevious() != null ? getPrevious().getResult() : null;
    }
}
