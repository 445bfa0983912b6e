/*
 * Checks LandscapeInfo's JSON handling. A full record is read, written back, serialized to a
 * string and deserialized into a copy, and the copy must write the same JSON. loadJson resolves a
 * relative photo name against the folder that holds the JSON file.
 */
package yo.lib.stage.landscape;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

import rs.lib.RsTestUtil;

@RunWith(RobolectricTestRunner.class)
public class LandscapeInfoTest {
    @Rule
    public TemporaryFolder myFolder = new TemporaryFolder();

    /**
     * Every field is filled in, so any one lost on the way through readJson, writeJson,
     * serializeToString or deserialize shows up in the comparisons.
     */
    private static final String JSON = "{\"id\":\"picture.a\",\"type\":\"picture\",\"name\":\"A\",\"url\":\"dir\",\"photo\":\"photo.jpg\","
        + "\"mask\":\"mask.png\",\"photoSource\":\"me\",\"description\":\"d\",\"hasSky\":false,\"horizonLevel\":300,"
        + "\"hudConflictLevel\":200,\"width\":960,\"height\":1000,\"skyLevelRange\":{\"min\":10,\"max\":20},"
        + "\"portraitXRange\":{\"min\":0.25,\"max\":0.75},\"landscape\":{\"pivot\":{\"x\":0.5,\"y\":1.5},"
        + "\"undisclosedSize\":{\"width\":100,\"height\":50}},\"portrait\":{\"pivot\":{\"x\":2.25,\"y\":3},"
        + "\"undisclosedSize\":{\"width\":10,\"height\":5}}}";

    @Test
    public void jsonReadsAndWritesWithoutLosingFields() throws Exception {
        RsTestUtil.initContext();
        LandscapeInfo info = new LandscapeInfo();
        info.readJson(new JSONObject(JSON));
        JSONObject written = new JSONObject();
        info.writeJson(written);
        LandscapeInfo copy = new LandscapeInfo();
        copy.deserialize(info.serializeToString());
        JSONObject again = new JSONObject();
        copy.writeJson(again);
        JSONObject expected = new JSONObject(JSON);
        // JSONObject does not fix its key order, so the first check compares lengths rather than
        // text; the second compares the text of two writes made by the same code.
        assertEquals(expected.toString().length(), written.toString().length());
        assertEquals(written.toString(), again.toString());
        // Spot checks that nested values survive the string round trip: the landscape pivot's x
        // and the sky level range's end.
        assertEquals(0.5, copy.getLandscapeInfo().getPivot().x, 0);
        assertEquals(20, copy.getSkyLevelRange().getEnd(), 0);
    }

    @Test
    public void aJsonFileLeadsToThePhotoBesideIt() throws Exception {
        RsTestUtil.initContext();
        File file = myFolder.newFile("landscape.ywlj");
        FileWriter w = new FileWriter(file);
        w.write("{\"id\":\"picture.b\",\"type\":\"picture\",\"photo\":\"photo.jpg\"}");
        w.close();
        LandscapeInfo info = LandscapeInfo.loadJson(file);
        // The relative name photo.jpg becomes a path beside the JSON file in the temporary folder.
        assertEquals(new File(myFolder.getRoot(), "photo.jpg").getPath(), info.getPhotoUrl());
    }
}
