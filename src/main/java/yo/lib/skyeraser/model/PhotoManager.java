/*
 * Runs photo and bitmap work on a single background thread that starts when the class loads.
 * Callers submit TaggedTasks to a static, insertion-ordered set; the thread takes the oldest task,
 * runs it and logs any exception. Results go back to callers as Handler messages using the LOAD_*
 * codes. keepBitmap holds bitmaps in a static map and also writes them to app-private files;
 * getBitmap takes a bitmap from the map or schedules a read of its file.
 */
package yo.lib.skyeraser.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import yo.lib.skyeraser.core.PhotoData;
import yo.lib.skyeraser.core.PhotoIO;
import yo.lib.utils.IoUtils;

/**
 * Manages all async loaders used to create image from external source, keep in storage and etc
 */
public class PhotoManager {
    public static final int LOAD_FAILED = 1;
    public static final int LOAD_SUCCESSFUL = 2;
    public static final int LOAD_BITMAP_SUCCESSFUL = 3;
    public static final int LOAD_BITMAP_FAILED = 4;

    private static final String TAG = PhotoManager.class.getSimpleName();

    /**
     * Keeps the order of submission and, through TaggedTask equality, holds at most one pending
     * task per non-null tag. The set also serves as the lock and wait/notify monitor.
     */
    private static final Set<TaggedTask> TASKS_QUEUE = new LinkedHashSet<>();
    /**
     * getBitmap removes the entry it returns, so a kept bitmap comes from memory at most once;
     * later calls read it from the file.
     */
    private static final HashMap<String, Bitmap> BITMAP_STORAGE = new HashMap<>();

    private static final Thread thread = new Thread() {
        @Override
        public void run() {
            while (!Thread.interrupted()) {
                TaggedTask task;
                synchronized (TASKS_QUEUE) {
                    // Waits until submitTask adds a task and calls notify. The wait sits in a loop
                    // because it can return while the set is still empty.
                    while (TASKS_QUEUE.isEmpty()) {
                        try {
                            Log.d(TAG, "Waiting for tasks");
                            TASKS_QUEUE.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    Iterator<TaggedTask> iterator = TASKS_QUEUE.iterator();
                    // The task is taken out while the lock is held but run outside it, so
                    // submissions are not blocked during a long task.
                    task = iterator.next();
                    iterator.remove();
                }
                try {
                    Log.d(TAG, "Execute task: " + task);
                    task.run();
                } catch (Exception e) {
                    Log.e(TAG, "Exception in task: " + task, e);
                }
            }
        }
    };

    static {
        thread.start();
    }

    public static void loadPhotoData(final SkyEraserDataHolder seDataHolder, final Handler loadPhotoHandler){
        // A null tag makes equality fall back to identity, so this task is never replaced by a
        // later submission.
        submitTask(new TaggedTask(null) {
            @Override
            public void run() {
                PhotoIO photoIO = seDataHolder.getPhotoIo();
                PhotoData novusPhotoData = null;
                boolean ok = true;
                PhotoData originPhotoData = seDataHolder.getPhotoData();
                try {
                    // The current data is cloned, both copies are recycled, and loadPhoto then
                    // reloads from the clone. A null result or an IOException sends LOAD_FAILED;
                    // otherwise LOAD_SUCCESSFUL carries the new PhotoData.
                    PhotoData clone = new PhotoData(originPhotoData);
                    originPhotoData.recycle();
                    clone.recycle();
                    novusPhotoData = photoIO.loadPhoto(clone);
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
                if (ok && (novusPhotoData != null)) {
                    loadPhotoHandler.obtainMessage(LOAD_SUCCESSFUL, novusPhotoData)
                            .sendToTarget();
                } else {
                    loadPhotoHandler.obtainMessage(LOAD_FAILED).sendToTarget();
                }
            }
        });
    }
    /**
     * Retrieve bitmap with given key from memory; if it is not there, it is read
     * from internal storage in background and delivered to 'handler'.
     * @return bitmap with 'key', null otherwise
     */
    public static Bitmap getBitmap(final Context context, final String key, final Handler handler) {
        // On a miss the read is tagged "load_"+key, so repeated misses for one key collapse into a
        // single pending read. The method then returns null, and the bitmap arrives later as
        // LOAD_BITMAP_SUCCESSFUL; msg.obj is whatever decodeStream returned.
        Bitmap bitmap = BITMAP_STORAGE.remove(key);
        if (bitmap == null) {
            submitTask(new TaggedTask("load_" + key) {
                @Override
                public void run() {
                    try {
                        FileInputStream in = context.openFileInput(key);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            IoUtils.closeSilently(in);
                        }
                        handler.obtainMessage(LOAD_BITMAP_SUCCESSFUL, bitmap).sendToTarget();
                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "Can't read bitmap", e);
                        handler.sendEmptyMessage(LOAD_BITMAP_FAILED);
                    }
                }
            });
        }
        return bitmap;
    }

    /**
     * Stores 'bitmap' in internal storage under 'key' value.
     * @return previous bitmap under 'key' which has been replaced if any,
     * null otherwise
     */
    public static Bitmap keepBitmap(final Context context, final Bitmap bitmap, final String key) {
        // The bitmap is placed in memory at once, and the file write is queued under the plain
        // key. A newer keepBitmap call for the same key therefore replaces a write that is still
        // pending. PNG ignores the quality value of 100 because it is lossless.
        Bitmap replaced = BITMAP_STORAGE.put(key, bitmap);
        submitTask(new TaggedTask(key) {
            @Override
            public void run() {
                try {
                    FileOutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG , 100, out);
                    } finally {
                        IoUtils.closeSilently(out);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        return replaced;
    }

    private static void submitTask(TaggedTask task) {
        synchronized (TASKS_QUEUE) {
            // Removing the task and adding it again puts the newest instance at the end of the
            // queue, since add on its own would keep the older equal task. notify then wakes the
            // single worker.
            if (TASKS_QUEUE.contains(task)) {
                Log.d(TAG, "Replace task: " + task);
                TASKS_QUEUE.remove(task);
            }
            TASKS_QUEUE.add(task);
            TASKS_QUEUE.notify();
        }

    }
}
