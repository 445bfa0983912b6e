/*
 * Supplies a photo stored as one entry of a zip file. Each openStream reads that entry again from
 * the shared ZipFile, which this class never closes.
 */
package yo.lib.skyeraser.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LandscapeZipPhotoProvider implements PhotoProvider {
    private final ZipEntry myEntry;
    private final ZipFile myZipFile;

    public LandscapeZipPhotoProvider(ZipEntry entry, ZipFile zipFile) {
        myEntry = entry;
        myZipFile = zipFile;
    }

    @Override
    public InputStream openStream() throws IOException {
        return myZipFile.getInputStream(myEntry);
    }

    @Override
    public String toString() {
        // The archive name, then "!", then the entry name.
        return "LandscapeZipPhotoProvider{" + myZipFile.getName() + "!" + myEntry.getName() + "}";
    }
}
