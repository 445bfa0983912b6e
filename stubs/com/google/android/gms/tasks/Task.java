// Stand-in for the Play services Task, as far as the Remote Config stand-in's fetch uses it: a task
// that is already done; its listeners are called later on the main thread, unless their activity
// is gone by then.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final boolean myIsSuccessful;

    public Task(boolean successful) {
        myIsSuccessful = successful;
    }

    public boolean isSuccessful() {
        return myIsSuccessful;
    }

    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
