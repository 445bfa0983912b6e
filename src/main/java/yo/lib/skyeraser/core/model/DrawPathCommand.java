/*
 * Records a stroke as a copied path and paint, moved by -dx, -dy into bitmap coordinates, and
 * builds its result by drawing that stroke onto the previous command's result. It stores no
 * bitmap, so each getResult redraws back to the nearest stored bitmap.
 */
package yo.lib.skyeraser.core.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import yo.lib.skyeraser.core.UndoStatus;

public class DrawPathCommand extends Command {
    private final Path myDrawPath;
    private final Paint myDrawPaint;
    private final Canvas myCanvas = new Canvas();

    public DrawPathCommand(Path path, Paint paint, int dx, int dy, Command prevCmd) {
        super(prevCmd);
        // Keep own copies of the path and paint
        myDrawPath = new Path(path);
        myDrawPaint = new Paint(paint);
        // A stroke at (110, 60) with dx 100 and dy 50 is stored at (10, 10).
        myDrawPath.offset(-dx, -dy);
    }

    @Override
    public UndoStatus undo() {
        return UndoStatus.OK;
    }

    public Bitmap getResult() {
        Bitmap bitmap = null;
        if (getPrevious() == null) {
            // Shouldn't happen
            Log.wtf(DrawPathCommand.class.getCanonicalName(), "It doesn't have previous command!");
        } else {
            // Draws directly on the previous result and returns it; with no previous command the
            // result is null.
            bitmap = getPrevious().getResult();
            myCanvas.setBitmap(bitmap);
            myCanvas.drawPath(myDrawPath, myDrawPaint);
        }
        return bitmap;
    }

    public Path getPath() {
        return myDrawPath;
    }

    public Paint getDrawPaint() {
        return myDrawPaint;
    }
}
