/*
 * Holds a stack of committed colour-kill results and one optional ColorKillSession layered over
 * it, with cached mask and path bitmaps for drawing. Edits go to the session and each one drops
 * the caches. endColorKillSession folds the session result into a new command on the committed
 * stack. Undo tries the session queue first and only then rewinds the committed stack. A session
 * must be started before addMask, erasePath, savePath, drawPath, undoMaskCommand or
 * isIntersectsWithMask, because they dereference it directly.
 */
package yo.lib.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;

import yo.lib.skyeraser.core.UndoStatus;
import yo.lib.skyeraser.utils.Logger;

public class ColorKillerHolder {
    public static final String LOG_TAG = "ColorKillerHolder";
    /**
     * Top of the committed stack: a blank root, then one DrawBitmapCommand per ended non-empty
     * session.
     */
    private Command myLastCommand = null;
    private ColorKillSession myColorKillSession;
    /**
     * Cached session mask and composed path; invalidateCache recycles and clears both after every
     * change.
     */
    private Bitmap myMaskCache;
    private Bitmap myPathCache;

    private int myColorToKill;

    private Canvas myCanvas;
    private Paint myPaint;
    private Paint myPathInProgressPaint;
    private RectF myClipRect = new RectF();
    private Point myColorPoint;
    private boolean myIsVisible;

    public ColorKillerHolder() {
        myCanvas = new Canvas();
        myPaint = new Paint();
        myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        myPathInProgressPaint = new Paint();
        // DST_IN is used to trim the in-progress stroke preview to the session mask.
        myPathInProgressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void addMask(Bitmap cache) {
        if (myColorKillSession == null) {
            Logger.e(LOG_TAG, "addMask: session NOT started");
        }
        myColorKillSession.addMask(cache);
        if (myLastCommand == null) {
            // When init was not called, the committed stack gets a blank root sized to this first
            // mask.
            myLastCommand = new DrawBitmapCommand(Bitmap.createBitmap(cache.getWidth(), cache.getHeight(),
                    Bitmap.Config.ARGB_8888), null);
        }
        invalidateCache();
    }

    /**
     * Recycles the caches, so any bitmap returned earlier by drawMask or drawPath becomes unusable
     * after an edit or undo.
     */
    private void invalidateCache() {
        if (myMaskCache != null) {
            myMaskCache.recycle();
            myMaskCache = null;
        }
        if (myPathCache != null) {
            myPathCache.recycle();
            myPathCache = null;
        }
    }

    public void init(Bitmap bitmap) {
        // The given bitmap becomes the mask cache, so the next invalidation recycles it.
        myMaskCache = bitmap;
        myLastCommand = new DrawBitmapCommand(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888), null);
        myCanvas = new Canvas();
        myPaint = new Paint();
        myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void recycle() {
        invalidateCache();
        if (myColorKillSession != null) {
            myColorKillSession.recycle();
            myColorKillSession = null;
        }
        clearCommandStack(myLastCommand);
        myLastCommand = null;
    }

    /**
     * Recycles every command in the stack
     *
     * @param commandStack stack to clear
     */
    public static void clearCommandStack(Command commandStack) {
        // Walks from the top down to the root and recycles each command; a null stack does
        // nothing.
        Command currentCommand = commandStack;
        while ((currentCommand != null)) {
            currentCommand.recycle();
            currentCommand = currentCommand.getPrevious();
        }
    }

    public void erasePath(Path path, Paint paint, int dx, int dy) {
        myColorKillSession.erasePath(path, paint, dx, dy);
        invalidateCache();
    }

    public void savePath(Path path, Paint pathPaint, Paint opPaint, int dx, int dy) {
        myColorKillSession.savePath(path, pathPaint, opPaint, dx, dy);
        invalidateCache();
    }

    public boolean isEmpty() {
        // Empty when the committed stack holds only its root and there is no session or only an
        // empty one.
        return (myLastCommand == null || myLastCommand.getPrevious() == null) &&
                (myColorKillSession == null || myColorKillSession.isEmpty());
    }

    public void setColorToKill(int color) {
        myColorToKill = color;
    }

    public int getColorToKill() {
        return myColorToKill;
    }

    public Bitmap getResult() {
        // The session's masked paths are drawn over the committed result with default blending.
        Bitmap result = myLastCommand.getResult();
        myCanvas.setBitmap(result);
        if (isSessionStarted() && !myColorKillSession.isEmpty()) {
            Bitmap maskWithPath = myColorKillSession.getResult();
            myCanvas.drawBitmap(maskWithPath, 0, 0, null);
        }
        return result;
    }

    public int getSize() {
        if (isEmpty()) {
            return 0;
        }
        // The committed depth counts its root, so a root plus one saved session gives 2; the
        // session size already excludes its roots.
        int lastCommandSize = ColorKillSession.isCommandStackEmpty(myLastCommand) ? 0 : myLastCommand.getSize();
        int sessionSize = myColorKillSession == null ? 0 : myColorKillSession.getSize();
        return lastCommandSize + sessionSize;
    }

    public UndoStatus undoMaskCommand() {
        return myColorKillSession.undoMaskCommand();
    }

    public Command getLastCommand() {
        // Returns the session's newest queued step, falling back to the committed top.
        return myColorKillSession == null || myColorKillSession.getLastCommand() == null ?
                myLastCommand : myColorKillSession.getLastCommand();
    }

    public Command undo() {
        Command command = null;
        if (myColorKillSession != null) {
            command = myColorKillSession.undo();
        }
        // The committed stack is rewound only when the session had nothing queued, and never past
        // its root.
        if (command == null && myLastCommand != null) {
            if (myLastCommand.getPrevious() != null) {
                command = myLastCommand;
                command.undo();
                myLastCommand = myLastCommand.getPrevious();
            }
        }
        if(command != null) {
            // Any undone step drops both caches.
            invalidateCache();
        }
        return command;
    }

    public Bitmap drawPath() {
        if(myPathCache != null) {
            return myPathCache;
        }
        Bitmap lastCommandCache = myLastCommand.getResult();
        // With an empty session the committed result itself becomes the path cache.
        if (myColorKillSession.isEmpty()) {
            myPathCache = lastCommandCache;
            return myPathCache;
        }
        // The committed result is drawn on top of the masked session paths in the session's
        // bitmap.
        Bitmap pathCache = myColorKillSession.drawPath();
        myCanvas.setBitmap(pathCache);
        myCanvas.drawBitmap(lastCommandCache, 0, 0, null);
        myPathCache = pathCache;
        return myPathCache;
    }

    public void drawPathInProgress(Canvas canvas, Path path, Paint paint) {
        path.computeBounds(myClipRect, true);
        Bitmap maskCache = drawMask();
        Bitmap pathCache = drawPath();
        // This draws into the cached mask bitmap itself, so after this call drawMask returns the
        // preview rather than the plain mask.
        myCanvas.setBitmap(maskCache);
        myCanvas.drawBitmap(pathCache, 0, 0, null);
        myCanvas.save();
        float dr = paint.getStrokeWidth() + 1;
        // Grows the path bounds by stroke width plus 1 on each side, so bounds (10,10)-(50,30)
        // with width 8 become (1,1)-(59,39).
        myClipRect.union(myClipRect.left - dr, myClipRect.top - dr, myClipRect.right + dr, myClipRect.bottom + dr);
        myCanvas.clipRect(myClipRect, Region.Op.REPLACE);
        myCanvas.drawPath(path, paint);
        myCanvas.restore();
        // Draws with DST_IN against the session mask so the preview stays only where the mask has
        // alpha.
        myCanvas.drawBitmap(myColorKillSession.drawMask(), 0, 0, myPathInProgressPaint);
        canvas.drawBitmap(maskCache, 0, 0, null);
    }

    public boolean isVisible() {
        return myIsVisible;
    }

    public void setVisible(boolean visible) {
        myIsVisible = visible;
    }

    public void setColorPoint(Point colorPoint) {
        myColorPoint = colorPoint;
    }

    public Point getColorPoint() {
        return myColorPoint;
    }

    public void startColorKillSession() {
        Logger.v(LOG_TAG, "startColorKillSession");
        myColorKillSession = new ColorKillSession();
    }

    public void endColorKillSession() {
        Logger.v(LOG_TAG, "endColorKillSession");
        saveCurrentSession();
        invalidateCache();
    }

    public ColorKillSession getMyColorKillSession() {
        return myColorKillSession;
    }

    private void saveCurrentSession() {
        Logger.v(LOG_TAG, "saveCurrentSession");
        // Empty sessions leave the committed stack unchanged.
        if (myColorKillSession != null && !myColorKillSession.isEmpty()) {
            Bitmap result = myColorKillSession.getResult();
            if (result != null) {
                myLastCommand = new DrawBitmapCommand(result, myLastCommand);
            }
            // The session object stays set but its stacks are cleared, so isSessionStarted remains
            // true and a later addMask reseeds it.
            myColorKillSession.recycle();
        }
    }

    public Bitmap drawMask() {
        if (myMaskCache != null) {
            return myMaskCache;
        }
        if (myColorKillSession == null) {
            // Returns null with no session, since there is nothing to draw.
            return null;
        }
        myMaskCache = myColorKillSession.drawMask();
        return myMaskCache;
    }

    public boolean isSessionEmpty() {
        return myColorKillSession == null || myColorKillSession.isEmpty();
    }

    public boolean isSessionStarted() {
        return myColorKillSession != null;
    }

    public boolean isIntersectsWithMask(Path path, Paint paint, int dx, int dy) {
        boolean intersects = false;
        // Check only if mask isn't empty
        if (!myColorKillSession.isEmpty()) {
            Bitmap cache = drawMask();
            Path bounds = new Path(path);
            RectF rectF = new RectF();
            float penWidth = 0.5f * paint.getStrokeWidth();
            bounds.computeBounds(rectF, true);
            // Widens the bounds by half the stroke width: bounds (10,10)-(20,20) with width 4
            // become (8,8)-(22,22); with dx 5 and dy 0 the scan covers x 3..17 and y 8..22.
            rectF.union(rectF.left - penWidth, rectF.top - penWidth, rectF.right + penWidth, rectF.bottom + penWidth);
            int [] pixels = new int[cache.getWidth() * cache.getHeight()];
            // The whole mask is read once into a row-major array, indexed as y * width + x.
            cache.getPixels(pixels, 0, cache.getWidth(), 0,0, cache.getWidth(), cache.getHeight());
            int xStart = (int) rectF.left - dx;
            int yStart = (int) rectF.top - dy;
            int xEnd =  (int) rectF.right - dx;
            int yEnd = (int) rectF.bottom - dy;
            for (int x = xStart; x <= xEnd; x++) {
                if (x < 0 || x >= cache.getWidth()) continue;
                for (int y = yStart; y <= yEnd; y++) {
                    if (y < 0 || y >= cache.getHeight()) continue;
                    else if (pixels[y * cache.getWidth() + x] != 0) {
                        intersects = true;
                        break;
                    }
                }
                if(intersects) break;
            }
        }
        return intersects;
    }
}
