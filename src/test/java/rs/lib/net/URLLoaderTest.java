/*
 * Tests the URL loader, the OkHttp stream helper and the XML load task against a local HTTP server
 * that each test starts fresh. setUp starts the server and records its base URL. load() registers
 * one listener for the four loader event types and idles the main looper until a complete or
 * IO-error event arrives. That listener records each event together with the thread that delivered
 * it, so a test can check both the order of events and which thread they arrived on. The server is
 * stopped after each test.
 */
package rs.lib.net;

import static org.junit.Assert.*;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.RsTestUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.xml.XmlLoadTask;
import rs.lib.xml.XmlUtil;

@RunWith(RobolectricTestRunner.class)
public class URLLoaderTest {
    /**
     * Started in setUp and stopped in tearDown; httpAndIoErrors also stops it partway through so
     * that a later request fails to connect.
     */
    private HttpServer myServer;
    private String myBase;
    /**
     * Shared by every load() call in a test. It is not cleared between loads, so a test that loads
     * twice must clear it itself.
     */
    private final ArrayList<URLLoaderEvent> myEvents = new ArrayList<URLLoaderEvent>();
    /**
     * Kept in the same order as myEvents: entry i is the thread that delivered event i.
     */
    private final ArrayList<Thread> myThreads = new ArrayList<Thread>();

    private final EventListener onLoaderEvent = new EventListener() {
        @Override
        public void onEvent(Event event) {
            myEvents.add((URLLoaderEvent) event);
            myThreads.add(Thread.currentThread());
        }
    };

    @Before
    public void setUp() throws IOException {
        RsTestUtil.initContext();
        // Port 0 lets the system choose a free port, so tests never collide on a fixed one. The
        // port is read back after start.
        myServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        myServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange e) throws IOException {
                String path = e.getRequestURI().getPath();
                // "/big" returns 10000 zero bytes, which is enough to produce progress events.
                // Every other path returns the same small XML document.
                byte[] body = path.equals("/big") ? new byte[10000] : "<r><l id=\"7\"/></r>".getBytes("UTF-8");
                // "/missing" still sends the XML body, but with status 404. The test expects the
                // loader to report an IO error anyway.
                e.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                OutputStream out = e.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        myServer.start();
        myBase = "http://127.0.0.1:" + myServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        myServer.stop(0);
    }

    private URLLoader load(String path) {
        URLLoader loader = new URLLoader();
        for (String type : new String[]{"onLoaderStart", "onLoaderProgress", "onLoaderComplete", "onLoaderIOError"}) {
            loader.addEventListener(type, onLoaderEvent);
        }
        loader.load(myBase + path);
        // Blocks until the newest event is a terminal one. Start and progress events alone never
        // end the wait.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            @Override
            public boolean holds() {
                if (myEvents.isEmpty()) return false;
                String last = myEvents.get(myEvents.size() - 1).getType();
                return last.equals("onLoaderComplete") || last.equals("onLoaderIOError");
            }
        });
        return loader;
    }

    @Test
    public void loadsWithProgressOnTheCreatingThread() {
        URLLoader loader = load("/big");
        assertEquals("onLoaderStart", myEvents.get(0).getType());
        // The event just before the terminal one must be the last progress report, with loaded
        // equal to total at 10000 bytes.
        URLLoaderEvent lastProgress = myEvents.get(myEvents.size() - 2);
        assertEquals("onLoaderProgress", lastProgress.getType());
        assertEquals(10000, lastProgress.bytesLoaded);
        assertEquals(10000, lastProgress.bytesTotal);
        assertEquals(10000, loader.getData().length);
        // Every listener call must arrive on the main looper's thread, even though the bytes come
        // over the network.
        for (Thread t : myThreads) assertSame(android.os.Looper.getMainLooper().getThread(), t);
    }

    @Test
    public void httpAndIoErrors() throws IOException {
        load("/missing");
        assertEquals("onLoaderIOError", myEvents.get(myEvents.size() - 1).getType());
        // Without this clear, the IO error left from "/missing" would satisfy the idle condition
        // at once, and the next load would not be waited for.
        myEvents.clear();
        // The port is saved while the server is running, so the same address can be requested
        // again after it stops.
        int port = myServer.getAddress().getPort();
        myServer.stop(0);
        URLLoader loader = load("/gone");
        URLLoaderEvent e = myEvents.get(myEvents.size() - 1);
        assertEquals("onLoaderIOError", e.getType());
        assertTrue(e.error instanceof IOException);
        assertNull(loader.getData());
        // For an address that refuses connections, the helper is expected to return null instead
        // of throwing.
        assertNull(OkHttpUtil.fromOKHttp(Uri.parse("http://127.0.0.1:" + port + "/gone")));
    }

    @Test
    public void okHttpUtilAndXmlLoadTask() throws IOException {
        InputStream in = OkHttpUtil.fromOKHttp(Uri.parse(myBase + "/x"));
        // The first byte of the XML body is '<', which shows the stream starts at the beginning of
        // the response.
        assertEquals('<', in.read());
        in.close();
        final XmlLoadTask task = new XmlLoadTask(myBase + "/x");
        task.start();
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            @Override
            public boolean holds() {
                // The task is started and then polled here. The test does not assume the task
                // finishes inside start().
                return task.isFinished();
            }
        });
        assertTrue(task.isSuccess());
        assertEquals("7", XmlUtil.getAttribute(task.getDom().getDocumentElement(), "l", "id"));
    }
}
