/*
 * Hosts the main fragment under the tag "main" and relays intents, back presses, focus changes and
 * post-resume to it. Pause, resume and configuration changes are published as signals instead. A
 * paused flag, true until the first resume, is kept so other code can poll it.
 */
package yo.app.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import rs.lib.RsSystemContext;
import rs.lib.event.Signal;

/**
 * The launcher: hosts the MobileFragment and forwards intents, back, focus, resume and
 * configuration changes to it.
 */
public class MainActivity extends AppCompatActivity {
    public Signal onPauseSignal = new Signal();
    public Signal onResumeSignal = new Signal();
    public Signal onConfigurationChanged = new Signal();
    private boolean myIsPaused = true;
    private MainFragment myFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared system context is set up once per process, before any fragment code can use
        // it.
        if (!RsSystemContext.isInitialized()) RsSystemContext.initialize(getApplicationContext());
        FragmentManager fm = getFragmentManager();
        myFragment = (MainFragment) fm.findFragmentByTag("main");
        // After recreation the fragment manager may already hold the fragment, so a new one is
        // added only when the lookup finds nothing; adding again would stack two fragments.
        if (myFragment == null) {
            myFragment = new MobileFragment();
            fm.beginTransaction().add(android.R.id.content, myFragment, "main").commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        myFragment.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        myIsPaused = false;
        onResumeSignal.dispatch(null);
    }

    @Override
    protected void onPause() {
        myIsPaused = true;
        onPauseSignal.dispatch(null);
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        myFragment.onPostResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        myFragment.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        // The activity's default back handling runs only when the fragment reports that it did not
        // consume the key.
        if (!myFragment.onBackPressed()) super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigurationChanged.dispatch(null);
    }

    public boolean isPaused() {
        return myIsPaused;
    }
}
