package yo.lib.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

import yo.lib.skyeraser.core.UndoStatus;

/**
 * Undo stack of the editor's red mask (the erased sky).
 */
public interface UndoHolder {

    void initRedBitmap(Bitmap blank);

    /**
     * Replaces the base of the stack with a loaded mask.
     */
    void setCachedRedBitmap(Bitmap mask);

    /**
     * The current composite mask. Callers only read it.
     */
    Bitmap drawRedBitmap();

    /**
     * Pushes a command. One made without a previous command is put on top of the stack.
     */
    void saveCommand(Command command);

    /**
     * Pushes a stroke; dx, dy shift it from view into bitmap coordinates.
     */
    void savePath(Path path, Paint drawPaint, Paint maskPaint, int dx, int dy);

    void commitColorKill(Bitmap mask);

    boolean hasColorKillCommands();

    List<DrawPathCommand> getPathCommands();

    boolean isEmpty();

    int getSize();

    UndoStatus undo();

    void undoAutoCut();

    void recycleBitmaps();
}
