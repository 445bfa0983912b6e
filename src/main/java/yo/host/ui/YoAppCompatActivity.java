package yo.host.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import yo.app.R;

/**
 * Base activity that installs the layout's toolbar_actionbar toolbar as the support action bar.
 */
public class YoAppCompatActivity extends AppCompatActivity {
	private Toolbar myActionBarToolbar;
	
	/**
	 * Looked up lazily and installed once. Returns null if the layout has no such toolbar, and
	 * then looks again on the next call.
	 */
	protected Toolbar getActionBarToolbar() {
        if (myActionBarToolbar == null) {
            myActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (myActionBarToolbar != null) {
                setSupportActionBar(myActionBarToolbar);
            }
        }
        return myActionBarToolbar;

    }
	
	/**
	 * parentActivityClass may be null, in which case only the manifest parent is tried.
	 */
	public static void navigateUpOrBack(Activity currentActivity, Class<? extends Activity> parentActivityClass) {
		// Retrieve parent activity from AndroidManifest.
	    Intent intent = NavUtils.getParentActivityIntent(currentActivity);

	    // Synthesize the parent activity when a natural one doesn't exist.
	    if(intent == null && parentActivityClass != null) {
	        try {
				intent = NavUtils.getParentActivityIntent(currentActivity, parentActivityClass);
			} catch (PackageManager.NameNotFoundException e) {
				// A missing parent is only logged, leaving intent null so the code below falls
				// back to back navigation.
				e.printStackTrace();
			}
	    }
	    
	    if(intent == null) {
	        // No parent available, fall back to the back navigation.
	    	currentActivity.onBackPressed();
	    }

	    // Navigate up to the closest parent
	    else if (NavUtils.shouldUpRecreateTask(currentActivity, intent)) {
	    	// This activity is NOT part of this app's task, so create a new task
	        // when navigating up, with a synthesized back stack.
	        TaskStackBuilder.create(currentActivity)
	                // Add all of this activity's parents to the back stack
	                .addNextIntentWithParentStack(intent)
	                // Navigate up to the closest parent
	                .startActivities();
	    } else {
	        // This activity is part of this app's task, so simply
	        // navigate up to the logical parent activity.
	        NavUtils.navigateUpTo(currentActivity, intent);
	    }
	}
}
