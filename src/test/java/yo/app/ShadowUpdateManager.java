package yo.app;

import android.app.Activity;

import net.hockeyapp.android.UpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for HockeySDK's update check, which the beta store flavour registers on the main
 * screen's start: it would ask the SDK's own server, which no run here may reach.
 */
@Implements(UpdateManager.class)
public class ShadowUpdateManager {

    @Implementation
    protected static void register(Activity activity, String appIdentifier) {
    }
}
