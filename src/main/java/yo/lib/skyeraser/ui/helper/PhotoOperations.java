package yo.lib.skyeraser.ui.helper;

import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.model.SkyEraserDataHolder;

public class PhotoOperations {
    /**
     * Keeps orientation non-negative: 0 - 90 = -90 wraps to 270.
     */
    public static void rotateLeft(SkyEraserDataHolder model) {
        PhotoData photoData = model.getPhotoData();
        photoData.orientation -= 90;
        if (photoData.orientation < 0) {
            photoData.orientation += 360;
        }
    }
    /**
     * Values above 360 wrap: 300 + 90 = 390 becomes 30.
     */
    public static void rotateRight(SkyEraserDataHolder model) {
        PhotoData photoData = model.getPhotoData();
        photoData.orientation += 90;
        if(photoData.orientation > 360){
            photoData.orientation -= 360;
        }
    }
}
