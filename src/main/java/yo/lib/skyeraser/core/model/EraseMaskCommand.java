/*
 * A mask-stack stroke drawn in SRC mode, so stroked pixels take the paint's colour and alpha
 * outright instead of blending.
 */
package yo.lib.skyeraser.core.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraseMaskCommand extends DrawPathCommand {

    public static final String LOG_TAG = EraseMaskCommand.class.getSimpleName();

    public EraseMaskCommand(Path path, Paint paint, int dx, int dy, Command prevCmd) {
        super(path, paint, dx, dy, prevCmd);
        getDrawPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }


}
