/*
 * Tests that simulated device positions become the app's geo location through the local stub
 * server, and that the location permission gates this. fix builds a GPS location stamped with the
 * current time. waitForGeoId polls until the geo location info carries the expected id. useServer
 * points the app at the stub server and waits until the server singleton uses that URL. In the
 * first test the geo id follows the device as it moves, and home resolves to it. In the second, a
 * position given before the permission is ignored, while a request task started after the grant
 * finds the device.
 */
package yo.host.model;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;

import rs.lib.RsTestUtil;

import yo.host.Host;
import yo.host.model.options.OptionsDebug;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.geo.GeoLocationRequestTask;
import yo.lib.model.server.LocalServer;
import yo.lib.model.server.YoServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class GoogleGeoLocationMonitorTest {

    private static Location fix(double lat, double lon) {
        Location l = new Location(android.location.LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The time is set to now so the fix counts as current.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static void waitForGeoId(final LocationManager lm, final String id) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return id.equals(lm.getGeoLocationInfo().getLocationId());
            }
        });
    }

    private static void useServer(final String url) {
        OptionsDebug.setServerUrl(url);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return YoServer.geti() != null && url.equals(YoServer.geti().getServerUrl());
            }
        });
    }

    @Test
    public void aDevicePositionBecomesTheGeoLocation() throws Exception {
        Host host = Host.geti();
        LocalServer server = new LocalServer(new File("stubs/yo/lib/model/server/data"));
        try {
            useServer(server.start(0));
            // The permission is granted before geo location is turned on, so the first fix can be
            // read.
            shadowOf(host).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            ShadowLocationManager device = shadowOf((android.location.LocationManager) host.getSystemService(Context.LOCATION_SERVICE));
            device.simulateLocation(fix(50.1, 14.4));

            LocationManager lm = host.getModel().getLocationManager();
            lm.setGeoLocationEnabled(true);
            // The first position is expected to resolve through the stub data to this id.
            waitForGeoId(lm, "gn:3067696");

            device.simulateLocation(fix(40.7, -74.0));
            // A second position changes the geo id, and home resolves to it.
            waitForGeoId(lm, "gn:5128581");
            assertEquals("gn:5128581", lm.resolveId(yo.lib.model.location.Location.ID_HOME));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPermissionGrantedAfterTheStartLetsARequestFindTheDevice() throws Exception {
        Host host = Host.geti();
        LocalServer server = new LocalServer(new File("stubs/yo/lib/model/server/data"));
        try {
            useServer(server.start(0));
            ShadowLocationManager device = shadowOf((android.location.LocationManager) host.getSystemService(Context.LOCATION_SERVICE));
            device.simulateLocation(fix(50.1, 14.4));
            LocationManager lm = host.getModel().getLocationManager();
            lm.setGeoLocationEnabled(true);
            // The main looper is idled so any read of the position has had a chance to run before
            // the null check.
            shadowOf(Looper.getMainLooper()).idle();
            // without the permission the device's position is not read
            assertNull(lm.getGeoLocationInfo().getLocationId());

            shadowOf(host).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // A fresh request task is needed, since the earlier attempt ran without the
            // permission.
            final GeoLocationRequestTask task = new GeoLocationRequestTask(lm.getGeoLocationMonitor());
            task.start();
            // The position is simulated after the task has started, so the task gets a new fix.
            device.simulateLocation(fix(35.6, 139.6));
            RsTestUtil.idleUntil(new RsTestUtil.Condition() {
                public boolean holds() {
                    return task.isFinished();
                }
            });
            assertNull(task.getError());
            // The task's own result carries the id, with no error.
            assertEquals("gn:1850147", task.locationInfo.getId());
        } finally {
            server.stop();
        }
    }
}
