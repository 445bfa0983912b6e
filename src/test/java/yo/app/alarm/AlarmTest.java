/*
 * Tests the alarm clock from scheduling to the ringing prompt. ring saves an AlarmInstance a
 * minute ahead and schedules it through AlarmStateManager; ringNext takes the intent saved in the
 * next scheduled PendingIntent from the shadow AlarmManager and starts the main screen with it, as
 * a real ring would. It then waits for the prompt and checks that it is visible, that the screen
 * is kept on and that the device vibrates. tap presses a prompt button by its label; assertQuiet
 * checks vibration and keep-on have both stopped. addInList creates alarms through
 * AlarmListActivity's dialog, and the list's JSON in OptionsAlarmClock links each to its instance
 * through instanceId.
 */
package yo.app.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import rs.lib.RsTestUtil;
import rs.lib.controls.RsButton;
import rs.lib.controls.RsControl;
import rs.lib.pixi.DisplayObject;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.app.R;
import yo.app.view.screen.AlarmPromptController;
import yo.host.Host;
import yo.host.model.options.OptionsAlarmClock;
import yo.host.ui.alarm.AlarmListActivity;
import yo.host.ui.alarm.RingtonePickerActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AlarmTest {
    /**
     * Initialised at test-instance creation, when Robolectric already provides the application.
     */
    private Context myContext = RuntimeEnvironment.getApplication();
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen();
    private App myApp;
    private AlarmInstance myAlarm;

    /**
     * An alarm set in a minute, and the app started by its ring as the alarm clock starts it.
     */
    private AlarmPromptController ring(Uri ringtone) {
        myAlarm = new AlarmInstance();
        // One minute ahead, so the alarm still lies in the future when it is scheduled.
        myAlarm.time = System.currentTimeMillis() + 60000;
        myAlarm.ringtone = ringtone;
        myAlarm.vibrate = true;
        // Saving first gives the instance the id that schedule and later lookups use.
        myAlarm.save();
        AlarmStateManager.schedule(myContext, myAlarm);
        return ringNext();
    }

    /**
     * The app started by the next scheduled ring.
     */
    private AlarmPromptController ringNext() {
        // The intent saved in the PendingIntent is what the alarm would fire, so starting with it
        // stands in for the ring.
        Intent ring = shadowOf(nextScheduledAlarm().operation).getSavedIntent();
        myApp = myMainScreen.start(ring);
        final AlarmPromptController prompt = myApp.getView().screen.getAlarmPromptController();
        // The prompt starts asynchronously after launch, so the app is idled until it runs.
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

    private ShadowAlarmManager.ScheduledAlarm nextScheduledAlarm() {
        return shadowOf((AlarmManager) myContext.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    private boolean isScreenKeptOn() {
        // Tests the FLAG_KEEP_SCREEN_ON bit in the window's flags.
        return (myMainScreen.getController().get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private void tap(AlarmPromptController prompt, String text) {
        // Only the prompt's direct children are searched; a label with no matching button taps
        // nothing and the test's later assertions fail.
        for (DisplayObject child : ((RsControl) prompt.getView()).children) {
            if (child instanceof RsButton && text.equals(((RsButton) child).getLabel().getText())) {
                RsButton b = (RsButton) child;
                AppTestUtil.tap(myApp, b, b.getWidth() / 2, b.getHeight() / 2);
            }
        }
        // Idling runs the work posted by the tap before the caller checks its effect.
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
        // Snooze finishes the activity, closing the app.
        assertTrue(myMainScreen.getController().get().isFinishing());
        assertQuiet();
        AlarmInstance snoozed = AlarmInstance.get(myContext.getContentResolver(), myAlarm.id);
        assertEquals(AlarmInstance.SNOOZE_STATE, snoozed.state);
        // The snoozed time must be 600000 ms, ten minutes, after now, within 5000 ms.
        assertEquals(System.currentTimeMillis() + 600000, snoozed.time, 5000);
    }

    @Test
    public void aRingtoneRingsThroughTheAlarmClockAndDismissEndsTheAlarm() {
        AlarmPromptController prompt = ring(null);
        tap(prompt, "Dismiss");
        // Dismiss, unlike Snooze, leaves the activity running.
        assertFalse(myMainScreen.getController().get().isFinishing());
        assertQuiet();
        // The dismissed instance is deleted from the provider.
        assertNull(AlarmInstance.get(myContext.getContentResolver(), myAlarm.id));
    }

    @Test
    public void leavingTheRingingAppSnoozesTheAlarm() {
        AlarmPromptController prompt = ring(RingtonePickerActivity.YO_WINDOW_STUB_URL);
        // Pausing stands for leaving the app; idling and one frame let it react before the checks.
        myMainScreen.getController().pause();
        shadowOf(Looper.getMainLooper()).idle();
        AppTestUtil.frame(myApp);
        assertFalse(prompt.isRunning());
        assertQuiet();
        assertEquals(AlarmInstance.SNOOZE_STATE, AlarmInstance.get(myContext.getContentResolver(), myAlarm.id).state);
    }

    @Test
    public void theRingOfAnAlarmDeletedMeanwhileLeavesTheScreenFree() {
        myAlarm = new AlarmInstance();
        myAlarm.time = System.currentTimeMillis() + 60000;
        myAlarm.save();
        AlarmStateManager.schedule(myContext, myAlarm);
        // The ring intent is taken before the delete, so it refers to an instance that no longer
        // exists.
        Intent ring = shadowOf(nextScheduledAlarm().operation).getSavedIntent();
        myAlarm.delete();
        myApp = myMainScreen.start(ring);
        assertFalse(myApp.getView().screen.getAlarmPromptController().isRunning());
        assertQuiet();
    }

    /**
     * An alarm made in the alarm list for the minute after the coming one (so that its time is
     * still to come when the list saves it, also near a minute's end), once or on its day and two
     * and four days later; its instance in myAlarm.
     */
    private JSONObject addInList(boolean repeating) throws Exception {
        Calendar c = Calendar.getInstance();
        // Two minutes ahead in milliseconds; the hour and minute are copied into the time picker.
        c.setTimeInMillis(System.currentTimeMillis() + 120000);
        Robolectric.buildActivity(AlarmListActivity.class).setup().get().findViewById(R.id.add_alarm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) dialog.findViewById(R.id.alarm_time)).setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) dialog.findViewById(R.id.alarm_time)).setCurrentMinute(c.get(Calendar.MINUTE));
        ViewGroup days = (ViewGroup) dialog.findViewById(R.id.alarm_days);
        for (int i = 0; i < days.getChildCount(); i++) {
            // Days from today to the box's weekday, with +7 keeping it non-negative; today Tuesday
            // (3) and a Monday box (2) give (2 - 3 + 7) % 7 = 6, a Thursday box (5) gives 2.
            int d = ((Integer) days.getChildAt(i).getTag() - c.get(Calendar.DAY_OF_WEEK) + 7) % 7;
            ((CheckBox) days.getChildAt(i)).setChecked(repeating && d % 2 == 0 && d < 6);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new alarm is the first list entry; its instanceId names the AlarmInstance the list
        // scheduled.
        JSONObject alarm = OptionsAlarmClock.getAlarms(false).getJSONObject(0);
        myAlarm = AlarmInstance.get(myContext.getContentResolver(), alarm.getLong("instanceId"));
        return alarm;
    }

    @Test
    public void aOneTimeAlarmDismissedIsOffInTheListAndEnablingItSchedulesItAnew() throws Exception {
        addInList(false);
        // ringNext rings whatever alarm is scheduled next, here the one the list saved.
        tap(ringNext(), "Dismiss");
        JSONObject alarm = OptionsAlarmClock.getAlarms(false).getJSONObject(0);
        assertFalse(alarm.getBoolean("enabled"));
        // Dismissing a one-time alarm switches its entry off and drops the instance link.
        assertFalse(alarm.has("instanceId"));
        assertNull(AlarmInstance.get(myContext.getContentResolver(), myAlarm.id));
        ListView list = (ListView) Robolectric.buildActivity(AlarmListActivity.class).setup().get().findViewById(R.id.alarm_list);
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith("(off)"));

        // Clicking the first list item opens its edit dialog.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.alarm_enabled)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long again = OptionsAlarmClock.getAlarms(false).getJSONObject(0).getLong("instanceId");
        // Enabling it again creates a new instance, and that instance's time is what is scheduled.
        assertNotEquals(myAlarm.id, again);
        assertEquals(AlarmInstance.get(myContext.getContentResolver(), again).time, nextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aRepeatingAlarmDismissedAfterASnoozeIsScheduledForTheNextOfItsDays() throws Exception {
        JSONObject alarm = addInList(true);
        tap(ringNext(), "Snooze");
        // The snoozed screen is taken to destroy so the next ring starts the main screen afresh.
        myMainScreen.getController().pause().stop().destroy();
        tap(ringNext(), "Dismiss");
        AlarmInstance next = AlarmInstance.get(myContext.getContentResolver(), myAlarm.id);
        // After the dismiss the same instance id holds the next time getNextTime derives from the
        // alarm's JSON and the time it rang at.
        assertEquals(AlarmListActivity.getNextTime(alarm, myAlarm.time), next.time);
        assertEquals(next.time, nextScheduledAlarm().triggerAtTime);
    }
}
