package yo.daydream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IRemoteCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import rs.lib.RsTestUtil;

import yo.app.App;
import yo.host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class DaydreamTest {

    @Test
    public void startsWithTheDreamOptions() {
        OptionsDream.setFullscreen(true);
        OptionsDream.setNightMode(true);
        OptionsDream.setSoundVolume(0.3f);
        final Daydream dream = Robolectric.setupService(Daydream.class);
        // as the system does when the screen saver starts
        ReflectionHelpers.callInstanceMethod(dream, "attach", ClassParameter.from(IBinder.class, new Binder()),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(IRemoteCallback.class, null));
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return ReflectionHelpers.getField(dream, "myApp") != null;
            }
        });
        assertTrue(dream.isFullscreen());
        assertFalse(dream.isScreenBright());
        assertFalse(dream.isInteractive());
        App app = ReflectionHelpers.getField(dream, "myApp");
        assertEquals(2, app.getRole());
        assertEquals(0.3f, app.getSoundManager().getVolume(), 0);
    }
}
