/*
 * Starts the screen-saver service the way the system would and checks that the dream options are
 * applied. The options are fullscreen, dim for night mode, non-interactive, the app role and the
 * sound volume. The test also checks that the home location's landscape is shown. The dream
 * manager field is replaced with a proxy that only records the activity intent passed to
 * startDreamActivity. attach is then called through reflection, and the activity is built from
 * that intent, which gives the dream its window.
 */
package yo.daydream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IRemoteCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import rs.lib.RsTestUtil;

import yo.app.App;
import yo.host.Host;
import yo.lib.model.location.LocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class DaydreamTest {

    @Test
    public void startsFullscreenDimWithTheSoundVolumeAndShowsTheHomeLandscape() throws Exception {
        LocationManager lm = Host.geti().getModel().getLocationManager();
        // Home and selected location are set to the same id so the landscape shown follows from
        // that location.
        lm.setHomeId("gn:5128581");
        lm.setSelectedId("gn:5128581");
        lm.apply();
        OptionsDream.setFullscreen(true);
        OptionsDream.setNightMode(true);
        OptionsDream.setSoundVolume(0.3f);
        final Daydream dream = Robolectric.setupService(Daydream.class);

        // as the system starts the screen saver: the dream's window is a DreamActivity's
        final Intent[] activityIntent = new Intent[1];
        Class<?> dreamManager = Class.forName("android.service.dreams.IDreamManager");
        ReflectionHelpers.setField(dream, "mDreamManager", Proxy.newProxyInstance(dreamManager.getClassLoader(),
                new Class<?>[] {dreamManager}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Every other manager call returns null, which is enough for the calls
                        // made during attach.
                        if (method.getName().equals("startDreamActivity")) activityIntent[0] = (Intent) args[0];
                        return null;
                    }
                }));
        // The token is a fresh Binder. Both boolean flags are false and the callback ignores its
        // result.
        ReflectionHelpers.callInstanceMethod(dream, "attach", ClassParameter.from(IBinder.class, new Binder()),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(IRemoteCallback.class, new IRemoteCallback.Stub() {
                    public void sendResult(Bundle data) {
                    }
                }));
        // activityIntent[0] was filled in during attach. Building the activity from it stands in
        // for the system starting the dream window.
        Robolectric.buildActivity(Class.forName("android.service.dreams.DreamActivity").asSubclass(Activity.class), activityIntent[0]).setup();

        assertTrue(dream.isFullscreen());
        // Night mode turned on earlier is expected to make the screen dim.
        assertFalse(dream.isScreenBright());
        assertFalse(dream.isInteractive());
        // The app is read from the private field, since the dream has no getter for it.
        final App app = ReflectionHelpers.getField(dream, "myApp");
        assertEquals(2, app.getRole());
        assertEquals(0.3f, app.getSoundManager().getVolume(), 0);
        // the launch has ended once the GL thread has run past afterPreload
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return app.glThreadController != null && !app.isPreloading();
            }
        });
        final boolean[] started = new boolean[1];
        // A marker is queued on the GL thread and awaited, so the landscape is read only after
        // that thread has processed events again.
        app.glThreadController.queueEvent(new Runnable() {
            public void run() {
                started[0] = true;
            }
        });
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return started[0];
            }
        });
        assertEquals("com.yowindow.airport", app.getView().screen.yostage.getLandscape().info.getId());
    }
}
