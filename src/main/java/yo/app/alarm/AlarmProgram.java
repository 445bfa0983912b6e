package yo.app.alarm;

import android.content.Context;
import android.os.Vibrator;

import rs.lib.RsSystemContext;

/**
 * A ringing alarm: its sound (the subclass) and, when asked, the vibration. During a phone call
 * it plays quietly and does not vibrate.
 */
public abstract class AlarmProgram {
    private static final long[] VIBRATE_PATTERN = {500, 500};
    public boolean inTelephoneCall;
    public boolean vibrate;

    public void start() {
        if (vibrate && !inTelephoneCall) getVibrator().vibrate(VIBRATE_PATTERN, 0);
        doStart();
    }

    public void stop() {
        if (vibrate) getVibrator().cancel();
        doStop();
    }

    protected abstract void doStart();

    protected abstract void doStop();

    private Vibrator getVibrator() {
        return (Vibrator) RsSystemContext.geti().getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
}
