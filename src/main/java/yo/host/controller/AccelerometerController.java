/*
 * setPlay registers the controller as the sensor listener at game rate, and every sample then
 * flows through onSensorChanged. There the length of the acceleration is checked for a shake and
 * each axis is turned into a tilt angle. Two low-pass filters then produce a fast tilt and a slow
 * rest pose, and their difference becomes the parallax rotation. The rotation is a single Point
 * updated in place, so listeners read it through getParallaxRotation after the signal.
 */
package yo.host.controller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import rs.lib.RsSystemContext;
import rs.lib.event.Signal;
import rs.lib.pixi.Point;

/**
 * Listens to the accelerometer while playing: a jolt over SHAKE_G dispatches onShake; with
 * parallax enabled, the tilt away from the slowly followed rest pose (radians, x sideways, y
 * forward) dispatches onParallaxRotationChange.
 */
public class AccelerometerController implements SensorEventListener {
    private static final float SHAKE_G = 2.5f;
    private static final long SHAKE_PAUSE_MS = 1000;
    private static final float FAST_K = 0.2f;
    private static final float REST_K = 0.02f;

    public Signal onShake = new Signal();
    public Signal onParallaxRotationChange = new Signal();

    private SensorManager mySensorManager;
    private Sensor mySensor;
    private boolean myIsParallaxEnabled = false;
    private boolean myIsListening = false;
    private Point myParallaxRotation = new Point(0, 0);
    private float myX = Float.NaN, myY, myRestX, myRestY;
    private long myLastShakeMs;

    public AccelerometerController() {
        Context context = RsSystemContext.geti().getContext();
        mySensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mySensor = mySensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public void setPlay(boolean value) {
        // Without an accelerometer the controller never registers, and the compare with
        // myIsListening keeps it from registering twice.
        boolean listen = value && mySensor != null;
        if (myIsListening == listen) return;
        myIsListening = listen;
        if (listen) mySensorManager.registerListener(this, mySensor, SensorManager.SENSOR_DELAY_GAME);
        else mySensorManager.unregisterListener(this);
    }

    public void setParallaxEnabled(boolean value) {
        myIsParallaxEnabled = value;
    }

    public Point getParallaxRotation() {
        return myParallaxRotation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float ax = event.values[0], ay = event.values[1], az = event.values[2];
        float g = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero reading would divide by zero in the tilt angles below.
        if (g == 0) return;
        long now = System.currentTimeMillis();
        // A shake is dispatched at most once per SHAKE_PAUSE_MS; myLastShakeMs starts at 0, so the
        // first jolt always passes.
        if (g / SensorManager.GRAVITY_EARTH > SHAKE_G && now - myLastShakeMs > SHAKE_PAUSE_MS) {
            myLastShakeMs = now;
            onShake.dispatch(null);
        }
        // The ratio is clamped to [-1, 1] because rounding can push it past the domain of asin;
        // for ax = g/2 the angle is asin(0.5) ≈ 0.52 rad.
        float x = (float) Math.asin(Math.max(-1, Math.min(1, ax / g)));
        float y = (float) Math.asin(Math.max(-1, Math.min(1, ay / g)));
        if (Float.isNaN(myX)) {
            myX = myRestX = x;
            myY = myRestY = y;
        }
        myX += (x - myX) * FAST_K;
        myY += (y - myY) * FAST_K;
        // The rest pose moves 2% of the way per sample, against 20% for the tilt, so a tilt that
        // is held still fades out of the parallax.
        myRestX += (myX - myRestX) * REST_K;
        myRestY += (myY - myRestY) * REST_K;
        if (!myIsParallaxEnabled) return;
        myParallaxRotation.x = myX - myRestX;
        myParallaxRotation.y = myY - myRestY;
        onParallaxRotationChange.dispatch(null);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
