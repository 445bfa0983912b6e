package yo.lib.skyeraser.cv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import yo.lib.skyeraser.core.PhotoData;

public class ImageProcessing {

    /**
     * An overlay that dims, with fadeColor, every pixel the selection mask leaves empty or marks
     * with markColor; selected pixels stay clear.
     */
    public static Bitmap grayOut(Bitmap mask, int markColor, int fadeColor) {
        int w = mask.getWidth();
        int h = mask.getHeight();
        int[] pixels = new int[w * h];
        mask.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.alpha(pixels[i]) == 0 || pixels[i] == markColor ? fadeColor : Color.TRANSPARENT;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Scale that fits the bitmap into a w x h box.
     */
    public static float getScaleFactor(Bitmap bitmap, int w, int h) {
        return Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
    }

    /**
     * A square thumbnail of the photo's centre, with the masked (erased) sky cut out.
     */
    public static Bitmap createThumbnail(PhotoData photoData, int side) {
        Bitmap photo = photoData.photo;
        int size = Math.min(photo.getWidth(), photo.getHeight());
        Rect src = new Rect((photo.getWidth() - size) / 2, (photo.getHeight() - size) / 2, 0, 0);
        src.right = src.left + size;
        src.bottom = src.top + size;
        Rect dst = new Rect(0, 0, side, side);
        Bitmap thumbnail = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbnail);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(photo, src, dst, paint);
        if (photoData.mask != null && !photoData.mask.isRecycled()) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(photoData.mask, src, dst, paint);
        }
        return thumbnail;
    }
}
