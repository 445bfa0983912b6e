/*
 * Gives the simple class name of an object, or "null" for null.
 */
package yo.lib.skyeraser.utils;

public class CommonUtils {

    public static String getSimpleClassName(Object object) {
        return object == null ? "null" : object.getClass().getSimpleName();
    }
}
