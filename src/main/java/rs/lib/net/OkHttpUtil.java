/*
 * Fetches a URI synchronously over HTTP with the client built by URLLoader, returning the response
 * body as a stream. It returns null when the URL is malformed, the call throws an IOException, or
 * the status is not successful (2xx).
 */
package rs.lib.net;

import android.net.Uri;

import okhttp3.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import rs.lib.D;

public class OkHttpUtil {
    public static final String LOG_TAG = "OkHttpUtil";

    /**
     * Downloads and returns data from external HTTP resource.
     */
    public static InputStream fromOKHttp(Uri uri) {
        InputStream inputStream = null;
        log("fromOKHttp: uri=%s", uri);

        try {
            // Reuses URLLoader's statically built client, so its 10-second connect, read and write
            // timeouts apply here too.
            OkHttpClient client = URLLoader.getOurClient();

            // The Uri goes through its string form; a string java.net.URL rejects throws
            // MalformedURLException, which is caught below and yields null.
            URL uri_URL = new URL(uri.toString());
            Request request = new Request.Builder()
                    .url(uri_URL)
                    .build();
            Response response = client.newCall(request).execute();
            if (response == null) log("fromOKHttp: response null");
            else {
                if (!response.isSuccessful()) {
                    log("fromOKHttp: response code=%d, success=%b", response.code(), response.isSuccessful());
                    response.close();
                } else {
                    // The response is left open on success because the returned stream still reads
                    // from its body.
                    inputStream = response.body().byteStream();
                }
            }
        } catch (MalformedURLException e) {
            D.severe(e);
        } catch (IOException e) {
            D.severe(e);
        }

        return inputStream;
    }

    private static void log(String message, Object... args) {
        D.p(String.format("OkHttpUtil: " + message, args));
    }
}
