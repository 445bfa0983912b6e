package rs.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library "rslib" that RsSystemContext loads (no Java code calls into it):
 * its static initializer, which only loads that library, is skipped on the host.
 */
@Implements(RsSystemContext.class)
public class ShadowRsSystemContext {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
