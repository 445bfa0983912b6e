package rs.lib.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * The app's sounds: files under an assets folder, played at a master volume (0..1).
 */
public class RsSoundManager {
    private static final String[] EXTENSIONS = {".ogg", ".mp3", ".wav"};

    private Context myContext;
    private final String myFolder;
    private float myVolume = 1;

    public RsSoundManager(Context context, String assetsFolder) {
        myContext = context;
        myFolder = assetsFolder;
    }

    public float getVolume() {
        return myVolume;
    }

    public void setVolume(float volume) {
        myVolume = volume;
    }

    /**
     * The file of the named sound ("yolib/bell" is assetsFolder/yolib/bell.ogg, .mp3 or .wav);
     * null when none is there.
     */
    public AssetFileDescriptor openSound(String name) {
        for (String ext : EXTENSIONS) {
            try {
                return myContext.getAssets().openFd(myFolder + "/" + name + ext);
            } catch (IOException e) {
                // try the next extension
            }
        }
        return null;
    }

    public Context getContext() {
        return myContext;
    }

    public void dispose() {
        myContext = null;
    }
}
