/*
 * Tests the license rules. The edition of this build is unlimited, with no ads and no day limit. A
 * free-edition manager has ads, a day limit and limited landscapes until a trial starts or the
 * unlimited license is bought. The trial length is checked with start dates on both sides of seven
 * days. setUp clears the options before each test so trial starts and purchases from one test do
 * not reach another.
 */
package yo.host.model;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import rs.lib.time.TimeUtil;

import yo.host.Host;
import yo.host.model.options.Options;
import yo.host.model.options.OptionsLicense;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Host.class)
public class LicenseManagerTest {
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() {
        Options.getWrite().setJson(new JSONObject());
    }

    /**
     * Ads are wanted only for a free license with no no-ads purchase and no running trial.
     */
    private static boolean wantsAds(LicenseManager lm) {
        return lm.isFree() && !lm.isNoAdsPurchased() && !lm.isTrial();
    }

    @Test
    public void thisBuildIsUnlimitedWithoutAdsOrDayLimit() {
        LicenseManager lm = Host.geti().getModel().getLicenseManager();
        assertEquals(HostModel.Edition.UNLIMITED, HostModel.EDITION);
        assertFalse(HostModel.isFree());
        assertFalse(wantsAds(lm));
        // A day count of -1 means no day limit.
        assertEquals(-1, lm.getLimitedDaysCount());
        assertFalse(lm.isLandscapeLimited("com.yowindow.airport"));
    }

    @Test
    public void freeEditionHasAdsAndLimitsUntilTrialOrPurchase() {
        LicenseManager lm = new LicenseManager(HostModel.Edition.FREE);
        assertTrue(wantsAds(lm));
        assertEquals(LicenseManager.LIMITED_DAYS_COUNT, lm.getLimitedDaysCount());
        assertTrue(lm.isLandscapeLimited("com.yowindow.airport"));
        // Only some landscapes are limited: the airport one is, while the village one and the
        // picture id are not.
        assertFalse(lm.isLandscapeLimited("com.yowindow.village"));
        assertFalse(lm.isLandscapeLimited("picture.abc"));

        // Starting a trial removes the ads, but the day limit stays as it was.
        lm.resetTrialStart();
        assertFalse(wantsAds(lm));
        assertEquals(LicenseManager.LIMITED_DAYS_COUNT, lm.getLimitedDaysCount());

        final int[] changes = {0};
        lm.onChange.add(new rs.lib.event.EventListener() {
            public void onEvent(rs.lib.event.Event e) {
                changes[0]++;
            }
        });
        // Buying the unlimited license fires onChange exactly once and removes both the day limit
        // and the landscape limit.
        lm.setUnlimitedPurchased(true);
        assertEquals(1, changes[0]);
        assertFalse(lm.isFree());
        assertEquals(-1, lm.getLimitedDaysCount());
        assertFalse(lm.isLandscapeLimited("com.yowindow.airport"));
    }

    @Test
    public void trialEndsAfterSevenDaysAndAFutureStartGivesNone() {
        LicenseManager lm = new LicenseManager(HostModel.Edition.FREE);
        long now = TimeUtil.createGmt().getTime();
        // A start 6 days ago is still in the trial and one 8 days ago is not, so the end lies
        // between them. A start one day in the future gives no trial.
        OptionsLicense.setTrialStartGmt(new Date(now - 6 * DAY_MS));
        assertTrue(lm.isTrial());
        OptionsLicense.setTrialStartGmt(new Date(now - 8 * DAY_MS));
        assertFalse(lm.isTrial());
        OptionsLicense.setTrialStartGmt(new Date(now + DAY_MS));
        assertFalse(lm.isTrial());
    }
}
