package rs.lib.physics;

public class PhysicsUtil {

    /**
     * Wind pressure grows with the square of the speed (m/s): k at 10 m/s, signed like the speed.
     */
    public static float computeWindForce(float speed, float k) {
        return k * speed * Math.abs(speed) / 100f;
    }
}
