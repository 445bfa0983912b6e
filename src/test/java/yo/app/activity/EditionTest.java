package yo.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import yo.app.App;
import yo.app.AppTestUtil;
import yo.host.Host;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class, qualifiers = "w360dp-h640dp-xhdpi")
public class EditionTest {
    @Rule
    public AppTestUtil.MainScreen myMainScreen = new AppTestUtil.MainScreen();

    @Test
    public void thisEditionShowsNoAdsAndAsksToRemoveTheFreeOne() {
        PackageInfo free = new PackageInfo();
        free.packageName = "yo.app.free";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(free);
        App app = myMainScreen.start(new Intent(Intent.ACTION_MAIN));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("The free edition is installed too."));
        assertNull(app.getController().getBannerController());
        assertNull(app.getController().getInterstitialController());
    }
}
