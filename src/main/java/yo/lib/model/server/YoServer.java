package yo.lib.model.server;

import android.net.Uri;

import rs.lib.IndexedArray;

/**
 * Where the app's server is. There is no built-in address: the host makes the instance from the
 * app's server URL setting, and until then geti() is null.
 */
public class YoServer {
	private static YoServer ourInstance;

	/** protocol version sent with each request */
	public int version = 2;
	public String locationServerUrl;
	private String myServerUrl;
	private IndexedArray myParams = new IndexedArray();

	public static YoServer geti() {
		return ourInstance;
	}

	/**
	 * Points the app at the server at serverUrl ("http://host:port"); null leaves it without one.
	 */
	public static void instantiate(String serverUrl) {
		if (serverUrl == null) {
			ourInstance = null;
			return;
		}
		YoServer s = new YoServer();
		s.myServerUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
		s.locationServerUrl = s.myServerUrl + "/search";
		ourInstance = s;
	}

	public String getServerUrl() {
		return myServerUrl;
	}

	public String getServerScriptUrl() {
		return myServerUrl + "/api";
	}

	public String getServerName() {
		return Uri.parse(myServerUrl).getHost();
	}

	/**
	 * Extra query parameters sent with every location request.
	 */
	public IndexedArray getParams() {
		return myParams;
	}
}
