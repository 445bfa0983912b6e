/*
 * Lists the stored alarms sorted by time of day, edits them in a dialog, and keeps each enabled
 * alarm's scheduled ring in step with its settings. update reads OptionsAlarmClock and rebuilds
 * the rows. edit builds the dialog around a JSON object, and OK hands that object to save, which
 * cancels the old instance, schedules a new one if the alarm is enabled and writes the alarm back.
 * myEditRingtone and myRingtoneButton are shared between the open dialog and onActivityResult,
 * which is how the ringtone picker's answer reaches the dialog.
 */
package yo.host.ui.alarm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.android.deskclock.AlarmInitReceiver;
import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import rs.lib.locale.RsLocale;

import yo.app.R;
import yo.host.model.options.OptionsAlarmClock;
import yo.host.ui.YoAppCompatActivity;

/**
 * The alarms of OptionsAlarmClock: {_id, hour, minutes, daysOfWeek, enabled, vibrate, ringtone,
 * instanceId}. daysOfWeek has bit (Calendar.DAY_OF_WEEK - 1) for each day it repeats on, none for
 * once. An enabled alarm keeps one AlarmInstance for its next ring, scheduled through
 * AlarmInitReceiver. A tap edits an alarm, Add makes one.
 */
public class AlarmListActivity extends YoAppCompatActivity {
    /**
     * Request code for RingtonePickerActivity; onActivityResult ignores any other code.
     */
    public static final int RC_RINGTONE = 1;
    /**
     * Holds the alarms in display order, so a list position indexes it directly. It is rebuilt on
     * each update.
     */
    private ArrayList<JSONObject> myAlarms = new ArrayList<JSONObject>();
    private ListView myListView;
    /**
     * Ringtone of the alarm in the open dialog, where null means silent. edit and the picker
     * result write it, and save reads it.
     */
    private Uri myEditRingtone;
    /**
     * Button of the open dialog, relabelled when the picker returns. It is null until the first
     * dialog is built.
     */
    private Button myRingtoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_list_layout);
        setTitle(RsLocale.get("Alarm Clock"));
        myListView = (ListView) findViewById(R.id.alarm_list);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edit(myAlarms.get(position));
            }
        });
        findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edit(null);
            }
        });
        update();
    }

    private void update() {
        myAlarms.clear();
        JSONArray alarms = OptionsAlarmClock.getAlarms(false);
        // A missing array leaves the list empty.
        for (int i = 0; alarms != null && i < alarms.length(); i++) myAlarms.add(alarms.optJSONObject(i));
        Collections.sort(myAlarms, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                // The subtraction cannot overflow, because both values lie in 0..1439 for valid
                // hours and minutes.
                return minuteOfDay(a) - minuteOfDay(b);
            }
        });
        // Indexed by the Calendar day constants, SUNDAY (1) to SATURDAY (7).
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        ArrayList<String> rows = new ArrayList<String>();
        for (JSONObject alarm : myAlarms) {
            // Locale.US keeps the digits ASCII whatever the device language.
            StringBuilder row = new StringBuilder(String.format(Locale.US, "%02d:%02d ", alarm.optInt("hour"), alarm.optInt("minutes")));
            int days = alarm.optInt("daysOfWeek");
            for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
                // Each day uses bit day-1. MONDAY (2) is bit 1 (value 2) and FRIDAY (6) is bit 5
                // (value 32), so daysOfWeek 34 at 7:05, disabled, reads "07:05 Mon Fri (off)" in
                // English. Day names always come out in Sunday-first order.
                if ((days & (1 << (day - 1))) != 0) row.append(' ').append(dayNames[day]);
            }
            if (!alarm.optBoolean("enabled")) row.append(" (").append(RsLocale.get("off")).append(")");
            rows.add(row.toString());
        }
        myListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Minutes since midnight, used as the sort key: 7:30 gives 450.
     */
    private static int minuteOfDay(JSONObject alarm) {
        return alarm.optInt("hour") * 60 + alarm.optInt("minutes");
    }

    private void edit(JSONObject alarm) {
        final JSONObject json;
        try {
            // An existing alarm is edited in place, so the object inside myAlarms changes only
            // when OK writes to it. A new alarm starts at 07:00, once, enabled, vibrating, with
            // the village sound.
            json = alarm != null ? alarm : new JSONObject().put("hour", 7).put("minutes", 0).put("daysOfWeek", 0)
                    .put("enabled", true).put("vibrate", true).put("ringtone", RingtonePickerActivity.YO_WINDOW_STUB_URL.toString());
        } catch (JSONException e) {
            // put throws only for a null key or a non-finite number, and neither can occur here.
            throw new RuntimeException(e);
        }
        View view = View.inflate(this, R.layout.alarm_edit_layout, null);
        final TimePicker time = (TimePicker) view.findViewById(R.id.alarm_time);
        time.setIs24HourView(DateFormat.is24HourFormat(this));
        time.setCurrentHour(json.optInt("hour"));
        time.setCurrentMinute(json.optInt("minutes"));
        final ViewGroup daysView = (ViewGroup) view.findViewById(R.id.alarm_days);
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        // The day boxes follow the locale's week start, while their tags hold the Calendar
        // constant used for the bit.
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // Rotates from firstDay. With MONDAY (2), i = 0 gives 2 and i = 6 gives (1 + 6) % 7 +
            // 1 = 1, so Sunday comes last.
            int day = (firstDay - 1 + i) % 7 + 1;
            CheckBox box = new CheckBox(this);
            box.setText(dayNames[day]);
            box.setTag(day);
            box.setChecked((json.optInt("daysOfWeek") & (1 << (day - 1))) != 0);
            daysView.addView(box, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        final CheckBox enabled = (CheckBox) view.findViewById(R.id.alarm_enabled);
        enabled.setChecked(json.optBoolean("enabled"));
        // A missing key gives null, which is labelled Silent.
        String ringtone = json.optString("ringtone", null);
        myEditRingtone = ringtone == null ? null : Uri.parse(ringtone);
        myRingtoneButton = (Button) view.findViewById(R.id.alarm_ringtone);
        myRingtoneButton.setText(RingtonePickerActivity.getTitle(this, myEditRingtone));
        myRingtoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AlarmListActivity.this, RingtonePickerActivity.class);
                // Passes the current choice so the picker can check its row.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, myEditRingtone);
                startActivityForResult(intent, RC_RINGTONE);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int days = 0;
                        for (int i = 0; i < daysView.getChildCount(); i++) {
                            CheckBox box = (CheckBox) daysView.getChildAt(i);
                            // Rebuilds the mask from the tags, so the order of the boxes does not
                            // matter.
                            if (box.isChecked()) days |= 1 << ((Integer) box.getTag() - 1);
                        }
                        try {
                            // Putting a null ringtone removes the key, as JSONObject.put does for
                            // null, and edit later reads that back as silent.
                            json.put("hour", time.getCurrentHour()).put("minutes", time.getCurrentMinute()).put("daysOfWeek", days)
                                    .put("enabled", enabled.isChecked()).put("ringtone", myEditRingtone == null ? null : myEditRingtone.toString());
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        save(json);
                    }
                });
        // Delete is offered only for a stored alarm, since a new one has no _id yet.
        if (alarm != null) {
            builder.setNeutralButton(RsLocale.get("Delete"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancels the scheduled ring before the record is removed, so no instance
                    // stays behind.
                    cancelInstance(json);
                    OptionsAlarmClock.deleteAlarm(json.optLong("_id"));
                    update();
                }
            });
        }
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a missing result leaves the dialog's ringtone as it was.
        if (requestCode != RC_RINGTONE || resultCode != RESULT_OK || data == null) return;
        myEditRingtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // myRingtoneButton is null if no dialog has been opened in this activity instance.
        if (myRingtoneButton != null) myRingtoneButton.setText(RingtonePickerActivity.getTitle(this, myEditRingtone));
    }

    private void save(JSONObject json) {
        // Always drops the previous instance first, so each save leaves at most one scheduled ring
        // per alarm, and none for a disabled alarm.
        cancelInstance(json);
        try {
            if (json.optBoolean("enabled")) {
                AlarmInstance instance = new AlarmInstance();
                // Counted from this moment. For example, saving on a Wednesday at 08:00 an alarm
                // for 07:00 on Mondays gives the coming Monday at 07:00.
                instance.time = getNextTime(json, System.currentTimeMillis());
                instance.ringtone = myEditRingtone;
                instance.vibrate = json.optBoolean("vibrate");
                instance.save();
                // Links the alarm to its instance, so a later edit or delete can cancel it.
                json.put("instanceId", instance.id);
            }
            // -1 marks an alarm not yet stored. addAlarm gives it an id, and updateAlarm then
            // writes the object again with its _id and instanceId.
            long id = json.optLong("_id", -1);
            if (id == -1) {
                id = OptionsAlarmClock.addAlarm(json);
                json.put("_id", id);
            }
            OptionsAlarmClock.updateAlarm(id, json);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Called after the store is written; the rows are then rebuilt from it.
        AlarmInitReceiver.init(this);
        update();
    }

    private void cancelInstance(JSONObject json) {
        // -1 is passed when the alarm has no instance. Only a found instance is cancelled and
        // deleted.
        AlarmInstance instance = AlarmInstance.get(getContentResolver(), json.optLong("instanceId", -1));
        if (instance != null) {
            AlarmStateManager.cancel(this, instance);
            instance.delete();
        }
        // The key is removed in every case, so a disabled alarm is saved without a stale link.
        json.remove("instanceId");
    }

    /**
     * The first time after now at the alarm's hour and minutes on one of its days.
     */
    public static long getNextTime(JSONObject alarm, long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, alarm.optInt("hour"));
        c.set(Calendar.MINUTE, alarm.optInt("minutes"));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int days = alarm.optInt("daysOfWeek");
        // Steps one day at a time until the time is strictly after now and, for a repeating alarm,
        // falls on a day whose bit is set. With daysOfWeek 0 only the first test applies, giving
        // today if the time is still ahead and tomorrow otherwise. A time equal to now is skipped
        // as well.
        while (c.getTimeInMillis() <= now || (days != 0 && (days & (1 << (c.get(Calendar.DAY_OF_WEEK) - 1))) == 0)) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }
}
