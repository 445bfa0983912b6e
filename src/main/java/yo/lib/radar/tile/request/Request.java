/*
 * Downloads one radar tile: the URL is built from the server address, the frame id, the zoom, x
 * and y. execute blocks the calling thread, which under RequestManager is its worker, and keeps
 * the bytes. finish then hands the success flag and the request to the listener, so execute must
 * come first for getResult to be filled.
 */
package yo.lib.radar.tile.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import yo.lib.model.server.YoServer;
import yo.lib.radar.tile.TileParams;

/**
 * Download of one radar tile from the app's server: /radar/{period}/{zoom}/{x}/{y}.png.
 */
public class Request {
    private final TileParams myTileParams;
    private RequestListener myListener;
    private byte[] myResult;

    public interface RequestListener {
        void onRequestFinished(boolean success, Request request);
    }

    public Request(TileParams tileParams) {
        myTileParams = tileParams;
    }

    public void setListener(RequestListener listener) {
        myListener = listener;
    }

    public TileParams getTileParams() {
        return myTileParams;
    }

    /**
     * The tile's bytes, or null when it was not loaded.
     */
    public byte[] getResult() {
        return myResult;
    }

    public String getUrl() {
        // Needs YoServer.geti() to be non-null; inside execute, the resulting exception is caught
        // and counted as a failure.
        return YoServer.geti().getServerUrl() + "/radar/" + myTileParams.getTimePeriod().getId() + "/"
                + myTileParams.getZoom() + "/" + myTileParams.getX() + "/" + myTileParams.getY() + ".png";
    }

    /**
     * Runs the download on the calling thread; true when the server sent the tile.
     */
    boolean execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            // Any status other than 200 is a failure and leaves the result null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The body is copied in chunks of up to 8192 bytes until read returns -1.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            input.close();
            myResult = out.toByteArray();
            return true;
        } catch (IOException | RuntimeException e) {
            // I/O errors and runtime errors, such as a malformed URL or a missing server, both
            // turn into false.
            return false;
        } finally {
            // The connection is released on every path, including the early return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Runs on the caller's thread; without a listener the outcome is simply dropped.
     */
    void finish(boolean success) {
        if (myListener != null) {
            myListener.onRequestFinished(success, this);
        }
    }

    @Override
    public String toString() {
        return "Request{" + myTileParams + "}";
    }
}
