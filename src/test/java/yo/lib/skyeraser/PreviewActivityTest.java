/*
 * Checks that the preview button on the eraser screen starts PreviewActivity. It then builds that
 * activity from the captured intent and waits until its image view has a colour filter, and
 * asserts that the photo is shown at writePhoto's width.
 */
package yo.lib.skyeraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static yo.lib.skyeraser.EditorTestUtil.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import rs.lib.RsTestUtil;

import yo.lib.R;
import yo.lib.skyeraser.activity.PreviewActivity;
import yo.lib.skyeraser.activity.SkyEraserActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    @Test
    public void erasedPhotoIsPreviewedOverTheLiveSky() throws Exception {
        init();
        SkyEraserActivity editor = SkyEraserActivityTest.openNewPhoto("preview.jpg");
        SkyEraserFragmentTest.toEraser(editor);
        click(editor, R.id.previewButton);
        // Robolectric records started activities instead of launching them, so the test builds
        // PreviewActivity itself from this intent.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        final PreviewActivity preview = controller.get();
        // The colour filter is checked last, so waiting for it keeps the later assertions from
        // depending on how long loading takes.
        RsTestUtil.idleUntil(new RsTestUtil.Condition() {
            public boolean holds() {
                ImageView view = (ImageView) preview.findViewById(R.id.preview_view);
                return view != null && view.getColorFilter() != null;
            }
        });
        ImageView view = (ImageView) preview.findViewById(R.id.preview_view);
        // 40 is writePhoto's width, so the preview shows the photo at its full size.
        assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertNotNull(view.getColorFilter());
        // Ends the preview's lifecycle within the test.
        controller.pause().stop().destroy();
    }
}
