/*
 * Callback that receives either the loaded PhotoData or a notice of failure.
 */
package yo.lib.skyeraser.model;

import yo.lib.skyeraser.core.PhotoData;

public interface PhotoDataConsumer {
    public void onPhotoDataLoaded(PhotoData data);
    public void onPhotoDataLoadFailed();
}
