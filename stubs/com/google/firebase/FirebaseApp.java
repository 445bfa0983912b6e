// Stand-in for the Firebase app: keeps the application context that the Firebase stand-ins read
// their local files from.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp ourInstance;

    private final Context myContext;

    private FirebaseApp(Context context) {
        myContext = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        ourInstance = new FirebaseApp(context.getApplicationContext());
        return ourInstance;
    }

    public static synchronized FirebaseApp getInstance() {
        return ourInstance;
    }

    public Context getApplicationContext() {
        return myContext;
    }
}
