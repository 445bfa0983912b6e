// Stand-in for Firebase Remote Config: a fetch reads the values from the JSON object (key to value)
// in the app's files folder, remote_config.json, which a run may write or change. Without the file
// no value is set and the defaults hold; a file that can't be read fails the fetch.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig ourInstance;

    private Map<String, Object> myDefaults = new HashMap<String, Object>();
    private JSONObject myFetched;
    private JSONObject myActive = new JSONObject();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (ourInstance == null) {
            ourInstance = new FirebaseRemoteConfig();
        }
        return ourInstance;
    }

    public synchronized void setDefaults(Map<String, Object> defaults) {
        myDefaults = new HashMap<String, Object>(defaults);
    }

    public synchronized Task<Void> fetch() {
        File file = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "remote_config.json");
        try {
            if (!file.exists()) {
                myFetched = new JSONObject();
            } else {
                byte[] bytes = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(bytes);
                } finally {
                    in.close();
                }
                myFetched = new JSONObject(new String(bytes, "UTF-8"));
            }
            return new Task<Void>(true);
        } catch (IOException | JSONException e) {
            return new Task<Void>(false);
        }
    }

    /**
     * The last fetched values become the active ones; false if nothing was fetched since.
     */
    public synchronized boolean activateFetched() {
        if (myFetched == null) return false;
        myActive = myFetched;
        myFetched = null;
        return true;
    }

    public synchronized boolean getBoolean(String key) {
        Object value = myActive.has(key) ? myActive.opt(key) : myDefaults.get(key);
        return Boolean.parseBoolean(String.valueOf(value));
    }
}
