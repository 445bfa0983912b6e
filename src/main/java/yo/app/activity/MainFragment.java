package yo.app.activity;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

/**
 * The fragment of the main screen; MainActivity forwards its calls here. Paused until the first
 * resume.
 */
public abstract class MainFragment extends Fragment {
    protected View myView;
    protected boolean myIsDestroyRequested;
    protected boolean myIsPaused = true;

    public abstract MainActivity getMainActivity();

    public void onNewIntent(Intent intent) {
    }

    /**
     * True when the back key was consumed.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onPostResume() {
    }

    public boolean isPaused() {
        return myIsPaused;
    }

    public boolean isDestroyRequested() {
        return myIsDestroyRequested;
    }
}
