/*
 * An event carrying a loader's progress counts or its failure. Each constructor fills only its own
 * fields and leaves the rest at null or zero.
 */
package rs.lib.net;

import rs.lib.event.Event;

public class URLLoaderEvent extends Event {
    public Exception error;
    public int bytesLoaded;
    public int bytesTotal;

    public URLLoaderEvent(String type) {
        super(type);
    }

    public URLLoaderEvent(String type, Exception error) {
        super(type);
        this.error = error;
    }

    public URLLoaderEvent(String type, int bytesLoaded, int bytesTotal) {
        super(type);
        this.bytesLoaded = bytesLoaded;
        this.bytesTotal = bytesTotal;
    }
}
