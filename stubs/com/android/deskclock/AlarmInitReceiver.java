// Replacement for DeskClock's init receiver: schedules every stored instance that is still to ring, also after a boot.
package com.android.deskclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.deskclock.alarms.AlarmStateManager;
import com.android.deskclock.provider.AlarmInstance;

public class AlarmInitReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        init(context);
    }

    public static void init(Context context) {
        long now = System.currentTimeMillis();
        for (AlarmInstance instance : AlarmInstance.getInstances()) {
            if (instance.state != AlarmInstance.DISMISSED_STATE && instance.time > now) {
                AlarmStateManager.schedule(context, instance);
            }
        }
    }
}
