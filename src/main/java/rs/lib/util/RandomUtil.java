package rs.lib.util;

import java.util.Random;

public class RandomUtil {
    public static Random random = new Random();

    /**
     * A value from min (inclusive) to max (exclusive).
     */
    public static float range2(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public static int intArrayValue(int[] values) {
        return values[random.nextInt(values.length)];
    }
}
