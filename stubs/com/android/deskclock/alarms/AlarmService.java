// Replacement for DeskClock's alarm service part that the app uses: the phone's call state.
package com.android.deskclock.alarms;

import android.content.Context;
import android.telephony.TelephonyManager;

import rs.lib.RsSystemContext;

public final class AlarmService {
    // idle when the state may not be read
    public static int getCallState() {
        Context context = RsSystemContext.geti().getContext();
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return manager.getCallState();
        } catch (SecurityException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }
}
