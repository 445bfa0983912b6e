/*
 * Feeds accelerometer readings to the app through Robolectric's sensor shadows and checks how the
 * scene reacts. A shake plays the landscape's special event only in fair weather and only while
 * fun is enabled. A tilt shifts the landscape's projection only while parallax is on. The rule
 * here has no intent, so each test calls start() itself, which lets a test change options such as
 * parallax before the screen starts. Probe is added to the landscape's root part to record which
 * special events reach it.
 */
package yo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;

import rs.lib.time.Moment;

import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsGeneral;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.LandscapePart;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class ShakeAndTiltTest {
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen();
    private ShadowSensorManager mySensors;
    private Sensor myAccelerometer;
    private App myApp;
    private Landscape myLandscape;

    /**
     * Records the landscape's special events.
     */
    private static class Probe extends LandscapePart {
        final ArrayList<String> keys = new ArrayList<String>();

        @Override
        protected boolean doSpecialEvent(String key) {
            keys.add(key);
            return true;
        }
    }

    @Before
    public void setUp() {
        mySensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        myAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before any test starts the screen, so it is already on the
        // sensor manager when the app starts.
        mySensors.addSensor(myAccelerometer);
    }

    private void start() {
        myApp = myMainScreen.start(new Intent(Intent.ACTION_MAIN));
        myLandscape = myApp.getView().screen.yostage.getLandscape();
    }

    private void accelerate(float x, float y, float z) {
        // Each call delivers one reading (x, y, z) to the listeners registered for the
        // accelerometer.
        mySensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(myAccelerometer, new float[]{x, y, z}).build());
    }

    /**
     * Shaken at tomorrow's hour (Oxford: mostly cloudy at noon, rain at 18).
     */
    private void shakeAt(final float hour) throws Exception {
        AppTestUtil.gl(myApp, new Runnable() {
            public void run() {
                Moment moment = myApp.getModel().getMomentModel().moment;
                // One day in milliseconds is added, so the hour falls on tomorrow, whose forecast
                // the test relies on.
                moment.setLocalDay(new java.util.Date(moment.requestTodayDate().getTime() + 86400000L));
                moment.setLocalRealHour(hour);
                moment.apply();
            }
        });
        // A frame is drawn so the scene takes on the new time and its weather before the shake.
        AppTestUtil.frame(myApp);
        // shakes count a second apart
        Thread.sleep(1100);
        // 40 on the y axis is about four times gravity's 9.8, a single strong jolt.
        accelerate(0, 40, 0);
        AppTestUtil.frame(myApp);
    }

    @Test
    public void aShakeInFairWeatherPlaysTheLandscapesSpecialEvent() throws Exception {
        start();
        final Probe probe = new Probe();
        AppTestUtil.gl(myApp, new Runnable() {
            public void run() {
                // after the sky's clouds, which take their own part of the event
                myApp.getView().screen.yostage.getClassicSky().cloudsBox.cumulusClouds.getAmelieController().setEnabled(false);
                myLandscape.getRootPart().add(probe);
            }
        });
        shakeAt(18);
        // With rain at this hour, no special event plays and the list stays empty.
        assertTrue(probe.keys.isEmpty());
        shakeAt(12);
        // At noon the event reaches the probe once, under the key "amelie".
        assertEquals("[amelie]", probe.keys.toString());

        OptionsGeneral.setFunEnabled(false);
        Options.getWrite().apply();
        shakeAt(12);
        // With fun disabled, a third shake adds nothing, so the size stays 1.
        assertEquals(1, probe.keys.size());
    }

    @Test
    public void theSceneLeansWithTheDeviceWhenParallaxIsOn() {
        start();
        tilt();
        // A nonzero x shift at distance 0.5 means the scene moved sideways.
        assertNotEquals(0, myLandscape.projectShiftAtDistance(0.5f).x, 1e-6);
    }

    @Test
    public void withParallaxOffTheSceneStaysStill() {
        OptionsGeneral.setParallaxEnabled(false);
        start();
        tilt();
        // With parallax disabled before start, the same tilt leaves the x shift at zero within
        // 1e-6.
        assertEquals(0, myLandscape.projectShiftAtDistance(0.5f).x, 1e-6);
    }

    private void tilt() {
        // The first reading is the device lying flat, with 9.8 all on z; the second puts 6 on x
        // and 7.8 on z, a total near 9.84, so the device is tilted sideways by about 38 degrees
        // (atan of 6/7.8) without being shaken.
        accelerate(0, 0, 9.8f);
        accelerate(6, 0, 7.8f);
        AppTestUtil.frame(myApp);
    }
}
