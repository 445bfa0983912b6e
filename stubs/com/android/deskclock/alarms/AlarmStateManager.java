// Replacement for DeskClock's alarm state manager: schedules instances to ring and applies snooze and dismiss intents;
// a dismissed instance of a repeating alarm is kept for the alarm's next day, a one-time alarm is turned off.
package com.android.deskclock.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.deskclock.provider.AlarmInstance;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.lib.json.JsonUtil;

import yo.app.BuildConfig;
import yo.host.model.options.OptionsAlarmClock;
import yo.host.ui.alarm.AlarmListActivity;

public class AlarmStateManager extends BroadcastReceiver {
    private static final String ALARM_TRIGGERED_ACTION = "com.trigg.alarmclock.ACTION_ALARM_TRIGGERED";
    private static final String CHANGE_STATE_ACTION = "com.android.deskclock.change_state";
    private static final String STATE_EXTRA = "intent.extra.alarm.state";
    private static final long SNOOZE_MILLIS = 10 * 60 * 1000;

    // a broadcast to this receiver that moves the instance to the state (4 snoozed, 7 dismissed)
    public static Intent createStateChangeIntent(Context context, String tag, AlarmInstance instance, int state) {
        Intent intent = new Intent(context, AlarmStateManager.class);
        intent.setAction(CHANGE_STATE_ACTION);
        intent.addCategory(tag);
        intent.setData(getUri(instance.id));
        intent.putExtra(STATE_EXTRA, state);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!CHANGE_STATE_ACTION.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        AlarmInstance instance = AlarmInstance.get(context.getContentResolver(), ContentUris.parseId(intent.getData()));
        if (instance == null) {
            return;
        }
        cancel(context, instance);
        int state = intent.getIntExtra(STATE_EXTRA, -1);
        if (state == AlarmInstance.SNOOZE_STATE) {
            instance.state = state;
            instance.time = System.currentTimeMillis() + SNOOZE_MILLIS;
            instance.save();
            schedule(context, instance);
        } else if (state == AlarmInstance.DISMISSED_STATE) {
            JSONObject alarm = getAlarm(instance.id);
            if (alarm == null || alarm.optInt("daysOfWeek") == 0) {
                instance.delete();
                // a one-time alarm is off after its ring, without an instance until it is enabled again
                if (alarm != null) {
                    alarm.remove("instanceId");
                    JsonUtil.setAttribute(alarm, "enabled", false);
                    OptionsAlarmClock.updateAlarm(alarm.optLong("_id"), alarm);
                }
                return;
            }
            // a repeating alarm's instance moves on to the next of its days after this ring
            instance.state = AlarmInstance.SILENT_STATE;
            instance.time = AlarmListActivity.getNextTime(alarm, Math.max(System.currentTimeMillis(), instance.time));
            instance.save();
            schedule(context, instance);
        }
    }

    // the alarm of OptionsAlarmClock whose instance this is
    private static JSONObject getAlarm(long instanceId) {
        JSONArray alarms = OptionsAlarmClock.getAlarms(false);
        for (int i = 0; alarms != null && i < alarms.length(); i++) {
            JSONObject alarm = alarms.optJSONObject(i);
            if (alarm != null && alarm.optLong("instanceId", -1) == instanceId) {
                return alarm;
            }
        }
        return null;
    }

    // at the instance's time the launcher activity gets the alarm intent with the instance id in "_id"
    public static void schedule(Context context, AlarmInstance instance) {
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, instance.time, getRingIntent(context, instance));
    }

    public static void cancel(Context context, AlarmInstance instance) {
        getAlarmManager(context).cancel(getRingIntent(context, instance));
    }

    private static PendingIntent getRingIntent(Context context, AlarmInstance instance) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.setAction(ALARM_TRIGGERED_ACTION);
        intent.setData(getUri(instance.id));
        intent.putExtra("_id", instance.id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static Uri getUri(long id) {
        return Uri.parse("content://" + BuildConfig.AUTHORITY + "/instances/" + id);
    }
}
