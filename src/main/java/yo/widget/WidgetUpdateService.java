package yo.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import yo.host.Host;

/**
 * Keeps the process, and so the widgets' weather updates and clocks, alive while any widget exists;
 * WidgetHost starts and stops it.
 */
public class WidgetUpdateService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Host.geti().getWidgetHost().startAll();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
