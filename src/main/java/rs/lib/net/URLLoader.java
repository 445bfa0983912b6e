/*
 * Downloads a URL's whole body on a new thread per load call and reports each stage as a
 * URLLoaderEvent dispatched through the thread controller captured when the loader was built. One
 * static OkHttpClient with 10-second timeouts is shared by every loader and handed to other
 * classes through getOurClient. load stores the URL and resets the byte count, then starts the
 * runnable. The runnable emits onLoaderStart, then onLoaderProgress per chunk read, and ends with
 * onLoaderComplete, or with onLoaderIOError on a null response, a non-2xx status or a thrown
 * exception. After onLoaderComplete, getData returns the downloaded bytes.
 */
package rs.lib.net;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import rs.lib.D;
import rs.lib.event.EventDispatcher;
import rs.lib.thread.IThreadController;
import rs.lib.thread.RsThreadManager;
import rs.lib.util.RsUtil;

public class URLLoader extends EventDispatcher {
    private static OkHttpClient ourClient;

    /**
     * A single runnable serves every load call on this instance; it reads myUrlString when it
     * runs, so it fetches whatever URL the latest load stored.
     */
    private Runnable myLoadRunnable = new Runnable() {

        @Override
        public void run() {
            dispatchEvent(new URLLoaderEvent("onLoaderStart"), myThreadController);

            Request.Builder builder = new Request.Builder();
            builder.url(myUrlString);
            Request request = builder.build();

            try {
                Response response = ourClient.newCall(request).execute();
                if (response == null) {
                    log("response null!!!");
                    dispatchEvent(new URLLoaderEvent("onLoaderIOError", new IOException("response null!!!")), myThreadController);
                    return;
                }

                handleResponse(response);

            } catch (IOException e) {
                log("error=%s", e);
                dispatchEvent(new URLLoaderEvent("onLoaderIOError", e), myThreadController);
            } catch (Exception e) {
                log("error=%s", e);
                dispatchEvent(new URLLoaderEvent("onLoaderIOError", e), myThreadController);
            }
            // Locks the same class object as load, pairing this decrement with load's increment of
            // the running count.
            synchronized (D.class) {
                D.threadRunningCount--;
            }
        }

        private void handleResponse(Response response) {
            InputStream inputStream = null;
            ByteArrayOutputStream outputStream = null;

            try {

                int code = response.code();
                boolean success = response.isSuccessful();
                log("response code=%d, successful=%b", code, success);

                if (!success) {
                    // The body is never read on a failed status, so the response is closed before
                    // the error is reported.
                    response.close();
                    onErrorOccured(new Exception("Http error: code=" + code));
                    return;
                }

                // OkHttp reports -1 when the length is unknown, so myTotalBytes, and the total
                // carried by progress events, can be -1.
                long contentLength = response.body().contentLength();
                log("response contentLength=%d", contentLength);
                myTotalBytes = (int) contentLength;

                inputStream = response.body().byteStream();
                // Closing this wrapper in the finally block also closes the body stream it wraps.
                inputStream = new BufferedInputStream(inputStream);
                outputStream = new ByteArrayOutputStream();

                copy(inputStream, outputStream);
                // myData is assigned only on this path, so after a failed load getData still
                // returns the previous load's bytes, or null if none succeeded.
                myData = outputStream.toByteArray();
                log("reading response data finished");

                // Dispatched after myData is set, so a listener can call getData from
                // onLoaderComplete.
                dispatchEvent(new URLLoaderEvent("onLoaderComplete"), myThreadController);

            } catch (IOException e) {
                log("handle response error=%s", e);
                dispatchEvent(new URLLoaderEvent("onLoaderIOError", e), myThreadController);
            } finally {
                // Close failures are ignored so cleanup cannot turn a delivered result into an
                // error event.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {

                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {

                    }
                }
            }
        }

        private void onErrorOccured(Exception exception) {
            dispatchEvent(new URLLoaderEvent("onLoaderIOError", exception), myThreadController);
        }

        private void log(String message, Object... args) {
        }
    };

    private String myUrlString;
    private byte[] myData;
    private int myTotalBytes;
    private int myLoadedBytes;
    /**
     * Captured on the thread that constructs the loader; every event from the worker thread is
     * dispatched through this controller.
     */
    private final IThreadController myThreadController = RsThreadManager.getCurrentThreadController();

    public static OkHttpClient getOurClient() {
        return ourClient;
    }

    public URLLoader() {

    }

    public void load(String urlString) {
        myUrlString = urlString;
        // Resets the running count so this load's progress starts at zero; myTotalBytes is
        // overwritten once the response arrives.
        myLoadedBytes = 0;

        synchronized (D.class) {
            D.threadTotalCount++;
            D.threadRunningCount++;
        }
        try {
            Thread thread = new Thread(myLoadRunnable);
            thread.start();
        } catch (OutOfMemoryError e) {
            throw new RuntimeException("Looks like too many download threads, running=" + D.threadRunningCount + ", total=" + D.threadTotalCount + "\ncaused by " + RsUtil.formatStackTrace(e));
        }
    }

    public void close() {

    }

    public byte[] getData() {
        return myData;
    }

    private void copy(InputStream i, OutputStream o) throws IOException {
        // Reads in 4096-byte chunks and dispatches one progress event per chunk with the running
        // total; a 10000-byte body read in full chunks reports 4096, 8192, then 10000.
        byte[] buffer = new byte[4096];
        while (true) {
            int readCount = i.read(buffer);
            if (readCount == -1) {
                break;
            }
            myLoadedBytes += readCount;
            o.write(buffer, 0, readCount);
            dispatchEvent(new URLLoaderEvent("onLoaderProgress", myLoadedBytes, myTotalBytes), myThreadController);
        }
    }

    static {
        // Runs once when the class initializes, so ourClient is set before any load or OkHttpUtil
        // call can use it.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        ourClient = builder.build();
    }
}
