package yo.app.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import rs.lib.RsTestUtil;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.pixi.DisplayObject;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.app.activity.MainActivity;
import yo.app.view.screen.AlarmPromptController;
import yo.host.Host;
import yo.host.ui.alarm.RingtonePickerActivity;
import yo.lib.model.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AlarmTest {
    private Context myContext = RuntimeEnvironment.getApplication();
    private LocalServer myServer;
    private ActivityController<MainActivity> myController;
    private App myApp;
    private AlarmInstance myAlarm;

    @Before
    public void setUp() throws Exception {
        myServer = AppTestUtil.startServer();
        AppTestUtil.setDevicePosition(51.75, -1.26);
    }

    @After
    public void tearDown() {
        if (!myController.get().isDestroyed()) myController.pause().stop().destroy();
        myServer.stop();
    }

    /**
     * An alarm set in a minute, and the app started by its ring as the alarm clock starts it.
     */
    private AlarmPromptController ring(Uri ringtone) {
        myAlarm = new AlarmInstance();
        myAlarm.time = System.currentTimeMillis() + 60000;
        myAlarm.ringtone = ringtone;
        myAlarm.vibrate = true;
        myAlarm.save();
        AlarmStateManager.schedule(myContext, myAlarm);
        AlarmManager am = (AlarmManager) myContext.getSystemService(Context.ALARM_SERVICE);
        Intent ring = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        myController = AppTestUtil.start(ring);
        myApp = AppTestUtil.getFragment(myController.get()).getApp();
        final AlarmPromptController prompt = myApp.getView().screen.getAlarmPromptController();
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                return prompt.isRunning();
            }
        });
        AppTestUtil.frame(myApp);
        assertTrue(prompt.getView().isVisible());
        assertTrue(isScreenKeptOn());
        assertTrue(shadowOf((Vibrator) myContext.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        return prompt;
    }

    private boolean isScreenKeptOn() {
        return (myController.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private void tap(AlarmPromptController prompt, String text) {
        for (DisplayObject child : ((RsControl) prompt.getView()).children) {
            if (child instanceof RsButton && text.equals(((RsButton) child).getLabel().getText())) {
                RsButton b = (RsButton) child;
                AppTestUtil.tap(myApp, b, b.getWidth() / 2, b.getHeight() / 2);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertQuiet() {
        assertFalse(shadowOf((Vibrator) myContext.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(isScreenKeptOn());
    }

    @Test
    public void theVillageTuneRingsAndSnoozeClosesTheAppForTenMinutes() {
        AlarmPromptController prompt = ring(RingtonePickerActivity.YO_WINDOW_STUB_URL);
        tap(prompt, "Snooze");
        assertFalse(prompt.isRunning());
        assertTrue(myController.get().isFinishing());
        assertQuiet();
        AlarmInstance snoozed = AlarmInstance.get(myContext.getContentResolver(), myAlarm.id);
        assertEquals(AlarmInstance.SNOOZE_STATE, snoozed.state);
        assertEquals(System.currentTimeMillis() + 600000, snoozed.time, 5000);
    }

    @Test
    public void aRingtoneRingsThroughTheAlarmClockAndDismissEndsTheAlarm() {
        AlarmPromptController prompt = ring(null);
        tap(prompt, "Dismiss");
        assertFalse(myController.get().isFinishing());
        assertQuiet();
        assertNull(AlarmInstance.get(myContext.getContentResolver(), myAlarm.id));
    }

    @Test
    public void leavingTheRingingAppSnoozesTheAlarm() {
        AlarmPromptController prompt = ring(RingtonePickerActivity.YO_WINDOW_STUB_URL);
        myController.pause();
        shadowOf(Looper.getMainLooper()).idle();
        AppTestUtil.frame(myApp);
        assertFalse(prompt.isRunning());
        assertQuiet();
        assertEquals(AlarmInstance.SNOOZE_STATE, AlarmInstance.get(myContext.getContentResolver(), myAlarm.id).state);
    }
}
