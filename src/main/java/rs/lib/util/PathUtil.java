package rs.lib.util;

/**
 * Slash-separated paths such as "a/b/c".
 */
public class PathUtil {

    /**
     * "a/b/c" gives "a/b"; a path of one segment gives null.
     */
    public static String getParentPath(String path) {
        int i = path.lastIndexOf('/');
        return i == -1 ? null : path.substring(0, i);
    }

    public static String getLastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
