/*
 * Loads sounds by name from the manager's asset files into one Android SoundPool and caches one
 * Sound per name. Loading is asynchronous: requestSound gets a sample id from load(), and the
 * load-complete listener finds the matching Sound through the id map, marks it loaded and replays
 * a start() that came too early. A start plays at the sound's own volume times the manager's
 * master volume.
 */
package rs.lib.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

/**
 * Short sounds of a manager, loaded once by name into an Android SoundPool.
 */
public class RsSoundPool {

    public class Sound {
        public float volume = 1;
        public float pan;
        private int myId = -1;
        private boolean myIsLoaded;
        private boolean myIsStartPending;

        public void start() {
            // Id -1 means no file was found for the name, so start does nothing.
            if (myId == -1) return;
            if (!myIsLoaded) {
                // Only one pending start is kept, so repeated calls before loading play the sound
                // once.
                myIsStartPending = true;
                return;
            }
            float v = volume * myManager.getVolume();
            // Pan shifts volume between the channels: with v 0.8 and pan 0.5, left gets 0.8 * 0.5
            // = 0.4 and right gets 0.8 * min(1, 1.5) = 0.8.
            mySoundPool.play(myId, v * Math.min(1, 1 - pan), v * Math.min(1, 1 + pan), 0, 0, 1);
        }
    }

    private final RsSoundManager myManager;
    private SoundPool mySoundPool;
    private final HashMap<String, Sound> mySounds = new HashMap<String, Sound>();
    private final HashMap<Integer, Sound> myById = new HashMap<Integer, Sound>();

    @SuppressWarnings("deprecation")
    public RsSoundPool(RsSoundManager manager) {
        myManager = manager;
        mySoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        mySoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                Sound s = myById.get(sampleId);
                // Status 0 means the load succeeded; after a failed load the sound stays unloaded
                // and a pending start never plays.
                if (s == null || status != 0) return;
                s.myIsLoaded = true;
                if (s.myIsStartPending) {
                    s.myIsStartPending = false;
                    s.start();
                }
            }
        });
    }

    /**
     * A sound whose file is missing plays nothing.
     */
    public Sound requestSound(String name) {
        Sound s = mySounds.get(name);
        if (s != null) return s;
        s = new Sound();
        AssetFileDescriptor fd = myManager.openSound(name);
        if (fd != null) {
            s.myId = mySoundPool.load(fd, 1);
            myById.put(s.myId, s);
            try {
                fd.close();
            } catch (IOException e) {
                // loaded already
            }
        }
        // Names with no file are cached too, so the asset lookup for them happens only once.
        mySounds.put(name, s);
        return s;
    }

    public void dispose() {
        if (mySoundPool != null) mySoundPool.release();
        mySoundPool = null;
        mySounds.clear();
        myById.clear();
    }
}
