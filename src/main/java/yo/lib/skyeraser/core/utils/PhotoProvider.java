package yo.lib.skyeraser.core.utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Source of a photo's bytes. Each call opens a new stream, which the caller closes.
 */
public interface PhotoProvider {
    InputStream openStream() throws IOException;
}
