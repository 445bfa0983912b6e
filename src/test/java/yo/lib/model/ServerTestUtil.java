package yo.lib.model;

import java.io.File;
import java.io.IOException;

import rs.lib.RsTestUtil;
import rs.lib.task.Task;

import yo.lib.model.server.LocalServer;
import yo.lib.model.server.YoServer;

/**
 * Test helper: the server replacement on a free port of this machine, set as the app's server.
 */
public class ServerTestUtil {
	public static LocalServer startServer() throws IOException {
		RsTestUtil.initContext();
		LocalServer server = new LocalServer(new File("stubs/yo/lib/model/server/data"));
		YoServer.instantiate(server.start(0));
		return server;
	}

	public static void run(final Task task) {
		task.start();
		RsTestUtil.idleUntil(new RsTestUtil.Condition() {
			public boolean holds() {
				return task.isFinished();
			}
		});
	}
}
