/*
 * Records one colour-kill session as two parallel command stacks, one for the mask and one for
 * drawn paths, plus a queue of undoable steps in creation order. On first use, addMask seeds both
 * stacks with a blank root. Each erasePath or savePath pushes one entry on each stack, so path
 * steps stay paired with mask entries. undo pops the queue and rewinds the matching stacks, and
 * drawPath combines the two stack results into one bitmap. erasePath and savePath do nothing
 * before the first addMask.
 */
package yo.lib.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.LinkedList;

import yo.lib.skyeraser.core.UndoStatus;
import yo.lib.skyeraser.utils.Logger;

public class ColorKillSession {
    public static final String LOG_TAG = ColorKillerHolder.LOG_TAG + "::ColorKillSession";
    private Bitmap myCache;
    private Command myLastMaskCommand = null;
    private Command myLastPathCommand = null;
    /**
     * Holds masks and path steps in creation order. EraseMaskCommand and StubCommand entries go
     * only on the mask stack and are popped together with their path step.
     */
    private LinkedList<Command> myCommandQueue = new LinkedList<Command>();
    private final Paint myMaskOverPathPaint = new Paint();
    private Canvas myCanvas;

    public ColorKillSession() {
        // DST_IN keeps destination pixels only where the mask has alpha, scaled by that alpha.
        myMaskOverPathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        myCanvas = new Canvas();
    }

    public Bitmap getResult() {
        return drawPath();
    }

    public Bitmap drawPath() {
        // Requires addMask to have run first. The mask bitmap is recycled after use, and the
        // returned path bitmap carries the mask applied.
        Bitmap maskCache = myLastMaskCommand.getResult();
        Bitmap pathCache = myLastPathCommand.getResult();
        myCanvas.setBitmap(pathCache);
        myCanvas.drawBitmap(maskCache, 0, 0, myMaskOverPathPaint);
        maskCache.recycle();
        return pathCache;
    }

    public Bitmap drawMask() {
        return myLastMaskCommand.getResult();
    }

    public void recycle() {
        if (myCache != null) {
            myCache.recycle();
            myCache = null;
        }
        ColorKillerHolder.clearCommandStack(myLastMaskCommand);
        ColorKillerHolder.clearCommandStack(myLastPathCommand);
        myLastPathCommand = null;
        myLastMaskCommand = null;
        myCommandQueue.clear();
    }

    public void addMask(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (myLastMaskCommand == null) {
            // Both stacks are seeded with a blank root the size of this first mask. The mask root
            // is built with recycleBitmap false, so its held bitmap is only dropped, not recycled,
            // after compression.
            Bitmap initialMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            myLastMaskCommand = new DrawBitmapCommand(initialMask, null, false);
            myLastPathCommand = new DrawBitmapCommand(initialMask, null);
        }
        myLastMaskCommand = new DrawBitmapCommand(bitmap, myLastMaskCommand);
        myCommandQueue.add(myLastMaskCommand);
        ((DrawBitmapCommand) myLastMaskCommand).setUndoStatus(UndoStatus.OK);
    }

    public void erasePath(Path path, Paint paint, int dx, int dy) {
        if (isStackInited()) {
            // The path step is queued but its erase twin on the mask stack is not; undo pops the
            // two together.
            myLastPathCommand = new DrawPathCommand(path, paint, dx, dy, myLastPathCommand);
            myCommandQueue.add(myLastPathCommand);
            myLastMaskCommand = new EraseMaskCommand(path, paint, dx, dy, myLastMaskCommand);
        }
    }

    public void savePath(Path path, Paint pathPaint, Paint opPaint, int dx, int dy) {
        if (isStackInited()) {
            myLastPathCommand = new DrawPathCommand(path, pathPaint, dx, dy, myLastPathCommand);
            myCommandQueue.add(myLastPathCommand);
            // Keeps the mask stack one-for-one with the path stack so undoing a path step can pop
            // a matching mask entry.
            myLastMaskCommand = new StubCommand(myLastMaskCommand);
        }
    }

    private boolean isStackInited() {
        if (myLastPathCommand == null) {
            Logger.v(LOG_TAG, "savePath: path stack is null");
            return false;
        } else if (myLastMaskCommand == null) {
            Logger.v(LOG_TAG, "savePath: myLastMaskCommand null");
            return false;
        } else {
            return true;
        }
    }

    public boolean isEmpty() {
        return isCommandStackEmpty(myLastMaskCommand) && isCommandStackEmpty(myLastPathCommand);
    }

    /**
     * True for null or a lone root, since roots are blank seeds rather than user steps.
     */
    public static boolean isCommandStackEmpty(Command command) {
        return command == null || command.getPrevious() == null;
    }

    public int getSize() {
        // Subtracts the two roots: after one addMask and one erasePath the stacks have depths 3
        // and 2, giving 3.
        return isEmpty() ? 0 : myLastMaskCommand.getSize() + myLastPathCommand.getSize() - 2;
    }

    public Command undo() {
        Logger.v(LOG_TAG, "undo: queue=%d", myCommandQueue.size());
        Command lastCommand = myCommandQueue.pollLast();
        if (lastCommand == null) {
            return null;
        } else {
            undo(lastCommand);
            return lastCommand;
        }
    }

    private UndoStatus undo(Command command) {
        UndoStatus status = UndoStatus.NOTHING;
        // Root commands have no previous and are never undone, giving NOTHING.
        if (command != null && command.getPrevious() != null) {
            status = command.undo();
            // A path step also pops one mask-stack entry, its erase or stub twin.
            if (command == myLastPathCommand) {
                myLastPathCommand = command.getPrevious();
                myLastMaskCommand = myLastMaskCommand.getPrevious();
            } else if (command == myLastMaskCommand) {
                myLastMaskCommand = myLastMaskCommand.getPrevious();
            }
        }
        return status;
    }

    public UndoStatus undoMaskCommand() {
        // Undoes only when the newest queued step is the current mask top, such as right after
        // addMask; otherwise nothing changes.
        if (myLastMaskCommand != getLastCommand()) {
            return UndoStatus.NOTHING;
        }
        myCommandQueue.pollLast();
        return undo(myLastMaskCommand);
    }

    public Command getLastCommand() {
        Command lastCommand = null;
        if (myCommandQueue.size() > 0) {
            lastCommand = myCommandQueue.getLast();
        }
        return lastCommand;
    }

    public int getPathSize() {
        if (myLastPathCommand == null || myLastPathCommand.getPrevious() == null) {
            return 0;
        } else {
            // The count includes the root: a root plus two strokes gives 3.
            return myLastPathCommand.getSize();
        }
    }
}
