/*
 * Exercises JsonData invalidation and validation on the main looper, JsonDiskSaveTask saving off
 * the main thread, and JsonUtil's path, attribute and default rules on org.json objects.
 */
package rs.lib.json;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rs.lib.RsTestUtil;
import rs.lib.event.Event;
import rs.lib.event.EventListener;

@RunWith(RobolectricTestRunner.class)
public class JsonDataTest {
    @Rule
    public TemporaryFolder myTmp = new TemporaryFolder();

    private int myValidates;
    private int myChanges;

    @Before
    public void setUp() {
        // JsonData and the save task are used only after the app context is set up.
        RsTestUtil.initContext();
    }

    @Test
    public void modelLoadsChangesValidatesOnceAndSaves() throws Exception {
        File file = myTmp.newFile("options.json");
        // volume is stored as the string "0.5"; getFloat must still read 0.5.
        JsonUtil.save(file, new JSONObject("{\"general\":{\"name\":\"Zürich\",\"volume\":\"0.5\"}}"));
        JsonData data = new JsonData() {
            @Override
            protected void doValidate() {
                myValidates++;
            }
        };
        data.onChange.add(new EventListener() {
            @Override
            public void onEvent(Event event) {
                myChanges++;
            }
        });
        data.setJson(JsonUtil.load(file));
        JSONObject json = data.getJson();
        assertEquals("Zürich", JsonUtil.getAttribute(JsonUtil.getJson(json, "general"), "name"));
        assertEquals(0.5f, JsonUtil.getFloat(JsonUtil.getJson(json, "general"), "volume"), 0);

        // The true argument creates the missing "sound" node under "general".
        JsonUtil.setAttribute(JsonUtil.getJson(json, "general/sound", true), "enabled", true);
        JsonUtil.setAttribute(JsonUtil.getJson(json, "general"), "count", 3);
        data.invalidate();
        data.invalidate();
        // Invalidation only schedules work; nothing has happened before the main looper runs.
        assertEquals(0, myChanges);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, myValidates);
        // Two invalidations before the looper ran are merged into one validation and one change
        // event.
        assertEquals(1, myChanges);

        final JsonDiskSaveTask task = new JsonDiskSaveTask(file.getPath(), json);
        task.start();
        // The task finishes off the main thread, so the main looper is pumped until it is done,
        // failing after 10 seconds.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            @Override
            public boolean holds() {
                return task.isFinished();
            }
        });
        assertNull(task.getError());
        JSONObject saved = JsonUtil.load(file);
        // The attributes added through getJson(json, ...) were written to the saved file, so they
        // were set on the same object that was saved.
        assertTrue(JsonUtil.getBoolean(JsonUtil.getJson(saved, "general/sound"), "enabled"));
        assertEquals(3, JsonUtil.getInt(JsonUtil.getJson(saved, "general"), "count"));
    }

    @Test
    public void pathsAndAttributeRules() throws Exception {
        JSONObject json = new JSONObject("{\"locations\":{\"location\":{\"id\":\"1\"}}}");
        // a lone node becomes a one-element array in its own place
        JSONArray array = JsonUtil.getArray(json, "locations/location");
        assertEquals(1, array.length());
        // The second call returns the same array, so the first call stored it in the object.
        assertSame(array, JsonUtil.getArray(json, "locations/location"));
        // The path is split on "/" and never used as a single key.
        assertFalse(json.has("locations/location"));

        JSONObject node = new JSONObject();
        assertEquals(7, JsonUtil.getInt(node, "missing", 7));
        assertEquals("d", JsonUtil.getAttribute(node, "missing", "d"));
        JsonUtil.setAttribute(node, "f", "abc");
        // A value that does not parse as a number reads as NaN.
        assertTrue(Float.isNaN(JsonUtil.getFloat(node, "f")));
        JsonUtil.setAttribute(node, "n", 1.5);
        JsonUtil.setAttribute(node, "n", Double.NaN);
        // Setting NaN removes the attribute instead of storing it.
        assertFalse(node.has("n"));

        // requestEmptyNode creates the missing path "a/b".
        JsonUtil.requestEmptyNode(json, "a/b").put("x", 1);
        assertEquals(1, JsonUtil.getInt(JsonUtil.getJson(json, "a/b"), "x"));
        JsonUtil.deleteNode(json, "a/b");
        // Without the create flag, getJson returns null for a deleted path instead of creating it
        // again.
        assertNull(JsonUtil.getJson(json, "a/b"));
        assertEquals(0, JsonUtil.deepClone(new JSONObject()).length());
    }
}
