/*
 * Keeps the mask's undo history as a chain of commands linked through their previous pointers,
 * from a base command that holds a bitmap up to the top. A push links the new command onto the
 * current top. Undo asks the top command for a status and pops it, unless the answer is the
 * auto-cut warning; after that warning, undoAutoCut can force the pop. The composite mask is the
 * top command's result, cached until a push, pop or reset clears the cache.
 */
package yo.lib.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import yo.lib.skyeraser.core.UndoStatus;

/**
 * Linear undo stack (no redo) over a base mask. The composite is rebuilt from the commands only
 * after the stack changes.
 */
public class UndoHolderImplNew implements UndoHolder {
    /**
     * Bottom of the chain; every walk stops here, so the base is never counted or listed, and undo
     * stops at it.
     */
    private Command myBase;
    private Command myTop;
    /**
     * The top command's result, null until the first drawRedBitmap after a change.
     */
    private Bitmap myCache;

    @Override
    public void initRedBitmap(Bitmap blank) {
        setBase(blank);
    }

    @Override
    public void setCachedRedBitmap(Bitmap mask) {
        // A copy: the caller keeps and may recycle the loaded mask.
        setBase(mask.copy(Bitmap.Config.ARGB_8888, true));
    }

    private void setBase(Bitmap bitmap) {
        // The old chain, from its top down, is passed to clearCommandStack before the new base
        // replaces it.
        ColorKillerHolder.clearCommandStack(myTop);
        myBase = new DrawBitmapCommand(bitmap, null, false);
        myTop = myBase;
        myCache = null;
    }

    @Override
    public Bitmap drawRedBitmap() {
        if (myCache == null && myTop != null) {
            myCache = myTop.getResult();
        }
        return myCache;
    }

    @Override
    public void saveCommand(Command command) {
        // Only a command without a previous is linked onto the current top; one that already has a
        // previous keeps its own link.
        if (command.getPrevious() == null) {
            command.setPrevious(myTop);
        }
        myTop = command;
        myCache = null;
    }

    @Override
    public void savePath(Path path, Paint drawPaint, Paint maskPaint, int dx, int dy) {
        saveCommand(new DrawPathCommand(path, drawPaint, dx, dy, myTop));
    }

    @Override
    public void commitColorKill(Bitmap mask) {
        saveCommand(new ColorKillCommand(mask, myTop));
    }

    @Override
    public boolean hasColorKillCommands() {
        for (Command c = myTop; c != myBase && c != null; c = c.getPrevious()) {
            if (c instanceof ColorKillCommand) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stroke commands from the bottom of the stack up.
     */
    @Override
    public List<DrawPathCommand> getPathCommands() {
        List<DrawPathCommand> result = new ArrayList<>();
        for (Command c = myTop; c != myBase && c != null; c = c.getPrevious()) {
            if (c instanceof DrawPathCommand) {
                // Inserting at index 0 while walking down from the top gives bottom-to-top order:
                // strokes A then B pushed return [A, B].
                result.add(0, (DrawPathCommand) c);
            }
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return myTop == myBase;
    }

    @Override
    public int getSize() {
        int size = 0;
        for (Command c = myTop; c != myBase && c != null; c = c.getPrevious()) {
            size++;
        }
        return size;
    }

    /**
     * Pops the top command unless it asks for confirmation (an auto cut); returns its status.
     */
    @Override
    public UndoStatus undo() {
        // After recycleBitmaps both top and base are null, so isEmpty is already true and undo
        // returns NOTHING.
        if (isEmpty() || myTop == null) {
            return UndoStatus.NOTHING;
        }
        UndoStatus status = myTop.undo();
        // On the warning the command stays on top, so the caller can confirm through undoAutoCut.
        if (status != UndoStatus.WARNING_UNDO_AUTO) {
            pop();
        }
        return status;
    }

    @Override
    public void undoAutoCut() {
        // Pops only when the top is an auto cut and its forced undo reports OK; in any other case
        // the stack is left unchanged.
        if (myTop instanceof AutoCutoutCommand && ((AutoCutoutCommand) myTop).forceUndo() == UndoStatus.OK) {
            pop();
        }
    }

    private void pop() {
        Command top = myTop;
        myTop = top.getPrevious();
        // The popped command's recycle is called once it is off the chain.
        top.recycle();
        myCache = null;
    }

    @Override
    public void recycleBitmaps() {
        // Leaves no base or top, so drawRedBitmap returns null until a new base is set.
        ColorKillerHolder.clearCommandStack(myTop);
        myTop = null;
        myBase = null;
        myCache = null;
    }
}
