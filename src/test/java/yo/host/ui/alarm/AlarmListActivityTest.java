/*
 * Covers adding an alarm through the list screen and the rule that picks its next ring time. The
 * first test fills the add dialog's time picker, day checkboxes and ringtone through
 * RingtonePickerActivity, confirms it, and then checks the stored JSON, the AlarmInstance it
 * points to and the time set on AlarmManager. The second calls the static getNextTime directly
 * with fixed calendar times. Both use the same WEEKDAYS value for a Monday-to-Friday alarm.
 */
package yo.host.ui.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;
import android.view.ViewGroup;

import com.android.deskclock.provider.AlarmInstance;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import yo.app.R;
import yo.host.Host;
import yo.host.model.options.OptionsAlarmClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class AlarmListActivityTest {
    /**
     * The daysOfWeek value the activity is expected to store when exactly Monday to Friday are
     * checked.
     */
    private static final int WEEKDAYS = 62;

    @Test
    public void anAlarmFor0730OnWeekdaysIsStoredAndScheduledWithThePickedRingtone() throws Exception {
        AlarmListActivity activity = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        activity.findViewById(R.id.add_alarm).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TimePicker time = (TimePicker) dialog.findViewById(R.id.alarm_time);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        ViewGroup days = (ViewGroup) dialog.findViewById(R.id.alarm_days);
        for (int i = 0; i < days.getChildCount(); i++) {
            // Each day checkbox's tag holds a Calendar day constant, which is how the loop tells
            // Saturday and Sunday apart.
            int day = (Integer) days.getChildAt(i).getTag();
            ((CheckBox) days.getChildAt(i)).setChecked(day != Calendar.SATURDAY && day != Calendar.SUNDAY);
        }
        dialog.findViewById(R.id.alarm_ringtone).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtonePickerActivity.class.getName(), picker.getComponent().getClassName());
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        // Returning the default alarm URI from the picker must end up as the stored instance's
        // ringtone.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work that saves and schedules the alarm before anything is read
        // back.
        shadowOf(Looper.getMainLooper()).idle();

        JSONArray alarms = OptionsAlarmClock.getAlarms(false);
        assertEquals(1, alarms.length());
        JSONObject alarm = alarms.getJSONObject(0);
        assertEquals(7, alarm.getInt("hour"));
        assertEquals(30, alarm.getInt("minutes"));
        assertEquals(WEEKDAYS, alarm.getInt("daysOfWeek"));
        AlarmInstance instance = AlarmInstance.get(activity.getContentResolver(), alarm.getLong("instanceId"));
        assertEquals(ringtone, instance.ringtone);
        // The expected time is computed from a fresh clock reading; the test assumes no ring
        // boundary passes between saving and this line.
        assertEquals(AlarmListActivity.getNextTime(alarm, System.currentTimeMillis()), instance.time);
        AlarmManager manager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(instance.time, shadowOf(manager).getNextScheduledAlarm().triggerAtTime);
        // The first list row's text begins with the alarm time in the format 07:30.
        assertTrue(((String) ((ListView) activity.findViewById(R.id.alarm_list)).getAdapter().getItem(0)).startsWith("07:30"));
    }

    @Test
    public void theNextRingIsOnTheNextOfTheAlarmsDays() throws Exception {
        JSONObject alarm = new JSONObject().put("hour", 7).put("minutes", 30).put("daysOfWeek", WEEKDAYS);
        Calendar c = Calendar.getInstance();
        // 08:00 on Friday 1 March is after the 07:30 ring, and the next checked day is Monday 4
        // March.
        c.set(2024, Calendar.MARCH, 1, 8, 0, 0); // a Friday, after the ring
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(AlarmListActivity.getNextTime(alarm, c.getTimeInMillis()));
        assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
        assertEquals(4, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));

        c.set(2024, Calendar.MARCH, 1, 7, 0, 0); // before it: once rings today
        // put changes the same JSON object, so daysOfWeek becomes 0; at 07:00 the alarm must ring
        // at 07:30 on the same day, 1 March.
        next.setTimeInMillis(AlarmListActivity.getNextTime(alarm.put("daysOfWeek", 0), c.getTimeInMillis()));
        assertEquals(1, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(30, next.get(Calendar.MINUTE));
    }
}
