/*
 * Tests the periodic weather-update job against a local stub server. useServer sets the debug
 * server URL and waits until the server singleton reports that URL. A run started with stale home
 * weather loads it and finishes without a reschedule. A second run with fresh weather returns
 * false from onStartJob, meaning there is nothing to do. A run whose server is gone asks to be
 * rescheduled.
 */
package yo.host;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowJobService;

import java.io.File;

import rs.lib.RsTestUtil;

import yo.host.model.options.OptionsDebug;
import yo.lib.model.server.LocalServer;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class WeatherUpdateJobServiceTest {

    private static void waitUntilFinished(final ShadowJobService job) {
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return job.getIsJobFinished();
            }
        });
    }

    private static void useServer(final String url) {
        OptionsDebug.setServerUrl(url);
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return YoServer.geti() != null && YoServer.geti().getServerUrl().equals(url);
            }
        });
    }

    @Test
    public void theScheduledJobLoadsStaleHomeWeatherAndSkipsFreshWeather() throws Exception {
        Host host = Host.geti();
        JobInfo job = host.getSystemService(JobScheduler.class).getPendingJob(Host.WEATHER_JOB_ID);
        assertEquals(WeatherUpdateJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        // Serves the stub data folder. start returns the URL the server listens on.
        LocalServer server = new LocalServer(new File("stubs/yo/lib/model/server/data"));
        try {
            useServer(server.start(0));
            host.getModel().getLocationManager().setHomeId("gn:3067696");
            // The home weather starts out stale, so the job has something to load.
            assertTrue(WeatherManager.geti().needWeatherUpdate("gn:3067696", "current"));
            WeatherUpdateJobService service = Robolectric.setupService(WeatherUpdateJobService.class);
            // true means the work goes on after onStartJob returns, so the test waits for the
            // shadow to report the job finished.
            assertTrue(service.onStartJob(null));
            waitUntilFinished(shadowOf(service));
            assertFalse(shadowOf(service).getIsRescheduleNeeded());
            assertFalse(WeatherManager.geti().needWeatherUpdate("gn:3067696", "current"));

            WeatherUpdateJobService again = Robolectric.setupService(WeatherUpdateJobService.class);
            // With fresh weather the second run has nothing to load and returns false.
            assertFalse(again.onStartJob(null));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedLoadAsksToRunAgain() throws Exception {
        LocalServer server = new LocalServer(new File("stubs/yo/lib/model/server/data"));
        // The server is started only to get a URL and is stopped at once, so loads from that URL
        // fail.
        String url = server.start(0);
        server.stop();
        useServer(url);
        Host.geti().getModel().getLocationManager().setHomeId("gn:1850147");
        WeatherUpdateJobService service = Robolectric.setupService(WeatherUpdateJobService.class);
        assertTrue(service.onStartJob(null));
        waitUntilFinished(shadowOf(service));
        // The failed load asks the scheduler to run the job again.
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }
}
