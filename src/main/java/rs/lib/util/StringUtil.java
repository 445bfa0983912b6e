package rs.lib.util;

public class StringUtil {

    public static String generateNoCacheString() {
        return hex(System.currentTimeMillis()) + hex((long) (Math.random() * 0xFFFF));
    }

    public static String hex(long value) {
        return Long.toHexString(value);
    }

    /**
     * Two digits at least: 5 gives "05".
     */
    public static String zeroPad(int value) {
        return value < 10 && value >= 0 ? "0" + value : Integer.toString(value);
    }
}
