/*
 * Checks the landscape picker screen, whose list shows an Open row, a Default row and then one row
 * per landscape id from the intent. Each test builds the activity through Robolectric with ids
 * registered in LandscapeInfoCollection, taps rows and reads the result the activity sets. The
 * photo test follows the whole chain: the Open row starts a chooser, the chosen file goes to
 * SkyEraserActivity, and the erased result becomes a picture landscape whose id is returned and
 * whose file must exist on external storage.
 */
package yo.host.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import yo.app.R;
import yo.host.Host;
import yo.lib.YoLibrary;
import yo.lib.skyeraser.activity.SkyEraserActivity;
import yo.lib.stage.landscape.LandscapeInfo;
import yo.lib.stage.landscape.LandscapeInfoCollection;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class LandscapeOrganizerActivityTest {
    /**
     * 20 landscapes, more than the screen shows.
     */
    private ArrayList<String> ids() {
        // Each call also puts the infos into the global LandscapeInfoCollection, because the
        // activity looks the ids up there; calling it twice puts the same twenty ids again.
        ArrayList<String> ids = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            LandscapeInfo info = new LandscapeInfo();
            info.setId("test.landscape" + i);
            info.setName("Landscape " + i);
            LandscapeInfoCollection.geti().put(info);
            ids.add(info.getId());
        }
        return ids;
    }

    private LandscapeOrganizerActivity start(ArrayList<String> ids, String selectedId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandscapeOrganizerActivity.class)
                .putStringArrayListExtra("ids", ids).putExtra("selectedId", selectedId).putExtra("resolvedLocationId", "2640729");
        // setup() runs the activity through create, start and resume, so the list is laid out
        // before the test reads it.
        return Robolectric.buildActivity(LandscapeOrganizerActivity.class, intent).setup().get();
    }

    @Test
    public void theCurrentRowIsPreselectedAndATapReturnsItsLandscape() {
        ArrayList<String> ids = ids();
        LandscapeOrganizerActivity activity = start(ids, ids.get(5));
        ListView list = (ListView) activity.findViewById(R.id.landscape_organizer_list);
        // rows: Open..., Default, then the ids; the current one is scrolled to the top
        assertEquals(7, list.getFirstVisiblePosition());
        // Position 4 minus the two leading rows gives index 2, so ids.get(2) must come back as
        // selectedId.
        shadowOf(list).performItemClick(4);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ids.get(2), shadowOf(activity).getResultIntent().getStringExtra("selectedId"));

        activity = start(ids, null);
        // Row 1 is the Default row, which returns a result with no selectedId.
        shadowOf(list = (ListView) activity.findViewById(R.id.landscape_organizer_list)).performItemClick(1);
        assertNull(shadowOf(activity).getResultIntent().getStringExtra("selectedId"));
    }

    @Test
    public void backLeavesTheLandscapeAsItIs() {
        LandscapeOrganizerActivity activity = start(ids(), null);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void anOpenedPhotoGoesThroughTheSkyEraserAndBecomesAPictureLandscape() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A small 40 x 30 PNG is enough for a real file that the decoding steps can read.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Granted up front so the activity can read the chosen file without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LandscapeOrganizerActivity activity = start(ids(), null);
        ShadowActivity shadow = shadowOf(activity);
        // Row 0 is the Open row, which must start a chooser rather than finish.
        shadowOf((ListView) activity.findViewById(R.id.landscape_organizer_list)).performItemClick(0);

        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feeding the chooser's result with the photo URI must make the activity start the sky
        // eraser on that same URI.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(SkyEraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), eraser.getData());
        shadow.receiveResult(eraser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        String id = shadow.getResultIntent().getStringExtra("selectedId");
        assertTrue(id, id.startsWith("picture.") && id.endsWith(".jpg"));
        // substring(8) drops the eight-character prefix "picture." to get the file name inside the
        // picture cache directory.
        File picture = new File(Environment.getExternalStorageDirectory() + "/" + YoLibrary.landscapePictureCacheExternalStoragePath, id.substring(8));
        assertTrue(picture.length() > 0);
    }
}
