/*
 * Supplies the PhotoIO and current PhotoData to PhotoManager, and receives reloaded data.
 */
package yo.lib.skyeraser.model;

import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoIO;

public interface SkyEraserDataHolder {
    public PhotoIO getPhotoIo();
    public PhotoData getPhotoData();
    public void fillPhotoData(PhotoData photoData);
}
