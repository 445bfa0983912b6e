package yo.lib.utils;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {
	/**
	 * Closes the stream if there is one, ignoring a failure to close.
	 */
	public static void closeSilently(Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing left to do with a stream that will not close
		}
	}
}
