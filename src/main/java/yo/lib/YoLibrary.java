package yo.lib;

import java.util.HashMap;

import rs.lib.texture.TextureAtlas;

/**
 * The scene library's context on one thread (the GL thread): the UI atlas shared by the screens.
 * Also names the app's folders under external storage.
 */
public class YoLibrary {
    public static final String yowindowExternalStoragePath = "Yo";
    public static final String landscapeGalleryExternalStoragePath = yowindowExternalStoragePath + "/landscapes";
    public static final String landscapePictureCacheExternalStoragePath = yowindowExternalStoragePath + "/cache/landscapes";

    private static final HashMap<Thread, YoLibrary> ourInstances = new HashMap<Thread, YoLibrary>();

    public TextureAtlas uiAtlas;
    private Thread myThread;

    private YoLibrary(Thread thread) {
        myThread = thread;
    }

    public static synchronized YoLibrary instantiate(Thread thread) {
        if (ourInstances.containsKey(thread)) throw new RuntimeException("YoLibrary already instantiated for thread " + thread);
        YoLibrary lib = new YoLibrary(thread);
        ourInstances.put(thread, lib);
        return lib;
    }

    public static synchronized YoLibrary getThreadInstance() {
        return ourInstances.get(Thread.currentThread());
    }

    public synchronized void dispose() {
        ourInstances.remove(myThread);
        uiAtlas = null;
    }
}
