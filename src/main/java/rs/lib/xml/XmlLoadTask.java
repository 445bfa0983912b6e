package rs.lib.xml;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.net.URLLoader;
import rs.lib.net.URLLoaderEvent;
import rs.lib.task.Task;

/**
 * Loads an XML document from myUrlString through URLLoader; doDomComplete() then finishes the task
 * (by default with done()).
 */
public class XmlLoadTask extends Task {
    protected String myUrlString;
    private Document myDom;
    private URLLoader myLoader;

    private EventListener onLoaderEvent = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (myIsFinished) return;
            URLLoaderEvent e = (URLLoaderEvent) event;
            if ("onLoaderIOError".equals(e.getType())) {
                errorFinish(e.error);
            } else if ("onLoaderComplete".equals(e.getType())) {
                Document dom;
                try {
                    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                    dom = f.newDocumentBuilder().parse(new ByteArrayInputStream(myLoader.getData()));
                } catch (Exception ex) {
                    errorFinish(ex);
                    return;
                }
                myDom = dom;
                doDomComplete(dom);
            }
        }
    };

    public XmlLoadTask(String url) {
        myUrlString = url;
    }

    @Override
    protected void doStart() {
        myLoader = new URLLoader();
        myLoader.addEventListener("onLoaderComplete", onLoaderEvent);
        myLoader.addEventListener("onLoaderIOError", onLoaderEvent);
        myLoader.load(myUrlString);
    }

    protected void doDomComplete(Document dom) {
        done();
    }

    public Document getDom() {
        return myDom;
    }

    public String getUrl() {
        return myUrlString;
    }
}
