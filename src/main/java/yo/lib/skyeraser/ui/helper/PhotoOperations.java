/*
 * Turns the photo orientation in 90-degree steps. Wrapping keeps the value within 0 to 359 as long
 * as it starts in that range.
 */
package yo.lib.skyeraser.ui.helper;

import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.model.SkyEraserDataHolder;

public class PhotoOperations {
    public static void rotateLeft(SkyEraserDataHolder model) {
        PhotoData photoData = model.getPhotoData();
        // Example: 0 - 90 = -90, which wraps to 270.
        photoData.orientation -= 90;
        if (photoData.orientation < 0) {
            photoData.orientation += 360;
        }
    }
    /**
     * Keeps orientation below 360: 270 + 90 = 360 wraps to 0.
     */
    public static void rotateRight(SkyEraserDataHolder model) {
        PhotoData photoData = model.getPhotoData();
        photoData.orientation += 90;
        if(photoData.orientation >= 360){
            photoData.orientation -= 360;
        }
    }
}
