/*
 * Saves a JSON snapshot to disk as a Task. The text is fixed in the constructor, and doStart hands
 * the write to one shared daemon thread. The result comes back as done() or errorFinish(), queued
 * on the controller captured at construction. The text is written to a .tmp file, which is then
 * renamed over the target path.
 */
package rs.lib.json;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

import rs.lib.RsSystemContext;
import rs.lib.task.Task;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;

/**
 * Writes a copy of the JSON (taken at construction) to a file, on one writer thread so saves land in
 * the order they start; finishes on the thread that made it.
 */
public class JsonDiskSaveTask extends Task {
    /**
     * Shared by every instance. Its thread is a daemon, so it does not keep the JVM from exiting.
     */
    private static final ExecutorService ourWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "JsonDiskSaveTask");
            t.setDaemon(true);
            return t;
        }
    });
    private final String myPath;
    private final String myText;
    private IThreadController myThreadController;

    public JsonDiskSaveTask(String path, JSONObject json) {
        myPath = path;
        // Serialized here, so changes made to the JSONObject after construction do not reach the
        // file.
        myText = json.toString();
        myThreadController = RsThreadManager.getCurrentThreadController();
        // Falls back to the main thread's controller when the constructing thread has none
        // registered.
        if (myThreadController == null) myThreadController = RsSystemContext.geti().mainThreadController;
    }

    @Override
    protected void doStart() {
        ourWriter.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    File file = new File(myPath);
                    File tmp = new File(myPath + ".tmp");
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(tmp);
                    try {
                        out.write(myText.getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                    // A false return from renameTo becomes an IOException, so a failed rename
                    // finishes the task with an error.
                    if (!tmp.renameTo(file)) throw new IOException("rename failed, path=" + myPath);
                } catch (IOException e) {
                    error = e;
                }
                final Exception e = error;
                myThreadController.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (e != null) errorFinish(e);
                        else done();
                    }
                });
            }
        });
    }
}
