// Replacement for DeskClock's alarm instance: one ring of an alarm, kept as JSON in OptionsAlarmClock.
package com.android.deskclock.provider;

import android.content.ContentResolver;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import yo.host.model.options.OptionsAlarmClock;

public final class AlarmInstance {
    public static final int SILENT_STATE = 0;
    public static final int SNOOZE_STATE = 4;
    public static final int DISMISSED_STATE = 7;

    public long id = -1;
    // when it rings, in epoch milliseconds
    public long time;
    public Uri ringtone;
    public boolean vibrate;
    public int state = SILENT_STATE;

    public AlarmInstance() {
    }

    private AlarmInstance(JSONObject json) {
        id = json.optLong("_id", -1);
        time = json.optLong("time");
        String uri = json.optString("ringtone", null);
        ringtone = uri == null ? null : Uri.parse(uri);
        vibrate = json.optBoolean("vibrate");
        state = json.optInt("state");
    }

    /**
     * The resolver is ignored in this stub, which reads the instance from OptionsAlarmClock,
     * unlike DeskClock, which queries its instances through the content resolver.
     */
    public static AlarmInstance get(ContentResolver resolver, long id) {
        JSONObject json = OptionsAlarmClock.getAlarmInstance(id);
        return json == null ? null : new AlarmInstance(json);
    }

    public static List<AlarmInstance> getInstances() {
        List<AlarmInstance> result = new ArrayList<AlarmInstance>();
        JSONArray array = OptionsAlarmClock.getAlarmInstances(false);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                result.add(new AlarmInstance(json));
            }
        }
        return result;
    }

    // adds a new instance (giving it its id) or overwrites the stored one
    public void save() {
        if (id < 0) {
            id = OptionsAlarmClock.addAlarmInstance(new JSONObject());
        }
        JSONObject json = new JSONObject();
        try {
            json.put("_id", id);
            json.put("time", time);
            json.put("ringtone", ringtone == null ? null : ringtone.toString());
            json.put("vibrate", vibrate);
            json.put("state", state);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        OptionsAlarmClock.updateAlarmInstance(id, json);
    }

    public void delete() {
        OptionsAlarmClock.deleteAlarmInstance(id);
    }

    @Override
    public String toString() {
        return "AlarmInstance{id=" + id + ", time=" + time + ", state=" + state + ", ringtone=" + ringtone + "}";
    }
}
