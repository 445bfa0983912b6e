/*
 * Loads location details from the server as XML for a ServerLocationInfoRequest and stores them in
 * the shared LocationInfoCollection. doStart builds the URL before the base XML load runs.
 * doDomComplete finishes with an error when the response has an error element, lacks an l node or
 * lacks an id, and otherwise calls done. doFinish then merges the l node into an existing
 * LocationInfo or registers a new one, which getInfo returns. When myIsNeed is false nothing is
 * parsed, and the cached entry for the requested id is returned.
 */
package yo.lib.model.location;

import android.net.Uri;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rs.lib.D;
import rs.lib.IndexedArray;
import rs.lib.locale.RsLocale;
import rs.lib.task.TaskEvent;
import rs.lib.util.StringUtil;
import rs.lib.xml.XmlLoadTask;
import rs.lib.xml.XmlUtil;

import yo.lib.model.server.YoServer;

public class ServerLocationInfoLoadTask extends XmlLoadTask {
	private ServerLocationInfoRequest myRequest;
	private LocationInfo myInfo;

	public ServerLocationInfoLoadTask(ServerLocationInfoRequest r) {
		super(null);
		myRequest = r;
		setLabel("Loading location details...");
	}
	
	@Override
	protected void doStart() {
		// The URL has to be set before super.doStart, which performs the load.
		myUrlString = createUrlRequest(myRequest);
		if (D.TRACE_DOWNLOAD_URLS) D.p("ServerLocationInfoLoadTask.doStart(), url=" + myUrlString);

		super.doStart();
	}

	@Override
	protected void doDomComplete(Document dom) {
		Exception serverSideError = null;
		Element domRoot = dom.getDocumentElement();
		serverSideError = findServerSideError(domRoot);
		if (serverSideError == null) {
			Element lNode = (Element)XmlUtil.getChild(getDom().getDocumentElement(), "l", false);
			String id = LocationUtil.normalizeId(XmlUtil.getAttribute(lNode, "id"));
			// Checking the id here means the RuntimeException in doFinish is not reached on the
			// normal path.
			if (id == null) {
				serverSideError = new Exception("id missing in location info response");
			}
		}
		
		if (serverSideError != null) {
			errorFinish(serverSideError);
		}
		else {
			done();
		}
	}

	@Override
	protected void doFinish(TaskEvent e) {
		super.doFinish(e);
		if (!myIsNeed) {
			String id = myRequest.getId();
			myInfo = LocationInfoCollection.geti().get(id);
		}
		else {
			// A cancelled or failed load leaves myInfo null.
			if (myIsCancelled || myError != null) return;
			Element lNode = (Element)XmlUtil.getChild(getDom().getDocumentElement(), "l", false);
			String id = XmlUtil.getAttribute(lNode, "id");
			id = LocationUtil.normalizeId(id);
			if (id == null) {
				throw new RuntimeException("id is null, url=" + myUrlString + "\nlocationNode...\n" + XmlUtil.format(lNode));
			}
			
			LocationInfo info = LocationInfoCollection.geti().get(id);
			// An existing entry is updated in place and applied with every flag set, so its
			// listeners see the new server data.
			if (info != null) {
				ServerLocationInfo serverInfo = info.getServerInfo();
				serverInfo.readServerNode(lNode);
				info.requestDelta().all = true;
				info.apply();
			}
			else {
				ServerLocationInfo serverInfo = new ServerLocationInfo(lNode);
				info = new LocationInfo(serverInfo);
				LocationInfoCollection.geti().put(info);
			}
			myInfo = info;
		}
	}
	
	/**
	 * Example: with version 0 the query has no version parameter and gets detail=full; with
	 * version 2 it gets version=2 and a lang parameter but no detail. An id takes precedence over
	 * coordinates and is URI-encoded. Server params are appended without encoding.
	 */
	private static String createUrlRequest(ServerLocationInfoRequest request) {
		YoServer server = YoServer.geti();
		StringBuilder b = new StringBuilder();

		b.append(server.getServerScriptUrl());
		b.append("?");
		b.append("request=world");

		int version = YoServer.geti().version;
		if (version != 0) {
			b.append("&version=" + version);
		}
		
		if (version < 2) {
			b.append("&detail=full");
		}

		if (request.getId() != null) {
			String idParam = Uri.encode(request.getId());
			b.append("&id=").append(idParam);
		}
		else if (request.haveCoordinates()) {
			b.append("&lat=").append(request.getLatitude()).append("&lon=").append(request.getLongitude());
		} else {
			D.severe("poor ServerLocationInfoRequest");
		}

		if (request.isForceUpdate()) {
			String noCache = StringUtil.generateNoCacheString();
			b.append("&no_cache=").append(noCache);
		}

		IndexedArray params = server.getParams();
		for (Object key : params.getKeys()) {
			b.append("&").append(key).append("=").append(params.getItem(key));
		}

        if (version >= 2) {
			String lang = RsLocale.getLocaleLang(RsLocale.getLocale());
			if (lang != null) {
				b.append("&lang=" + lang);
			}
		}

		return b.toString();
	}

	private Exception findServerSideError(Element domRoot) {
		Exception e = null;
		if (domRoot == null) {
			e = new Exception("domRoot is null");
		}
		else {
			NodeList list = domRoot.getElementsByTagName("error");
			if (list.getLength() != 0) {
				// The error id is put before the message text when the error element carries one.
				String errorId = XmlUtil.getAttribute(domRoot, "error", "id");
				String message;
				if (errorId != null) {
					String errorTextContent = domRoot.getElementsByTagName("error").item(0).getTextContent();
					message = new StringBuilder().append("id=").append(errorId).append(", ").append(errorTextContent).toString();
				}
				else {
					message = domRoot.getElementsByTagName("error").item(0).getTextContent();
				}
				e = new Exception(message);
			}
			else {
				// A response with no error element but also no l child is treated as an error as
				// well.
				if (XmlUtil.getChild(domRoot, "l", false) == null) {
					e = new Exception("l node missing");
				}
			}
		}
		return e;
	}

	public LocationInfo getInfo() {
		return myInfo;
	}

	public ServerLocationInfoRequest getRequest() {
		return myRequest;
	}


}
