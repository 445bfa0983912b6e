package yo.host.model;

import java.util.Date;

import rs.lib.event.Signal;
import rs.lib.time.TimeUtil;

import yo.host.model.options.OptionsLicense;
import yo.lib.stage.landscape.LandscapeInfo;

/**
 * Decides what the edition, the trial and the purchases allow: ads, the forecast day limit and the
 * demo landscapes. Purchases are kept for the process only; nothing in this build sells them.
 */
public class LicenseManager {
    public static final long TRIAL_MS = 7 * 24 * 60 * 60 * 1000L;
    public static final int LIMITED_DAYS_COUNT = 3;
    public static final String FREE_LANDSCAPE_ID = LandscapeInfo.NATIVE_ID_PREFIX + "village";

    public Signal onChange = new Signal();
    private HostModel.Edition myEdition;
    private boolean myIsUnlimitedPurchased = false;

    public LicenseManager(HostModel.Edition edition) {
        myEdition = edition;
    }

    public boolean isFree() {
        return myEdition == HostModel.Edition.FREE && !myIsUnlimitedPurchased;
    }

    /**
     * The trial (no ads) runs for 7 days from its start; a start in the future gives no trial.
     */
    public boolean isTrial() {
        Date start = OptionsLicense.getTrialStartGmt();
        if (start == null) return false;
        long age = TimeUtil.createGmt().getTime() - start.getTime();
        return age >= 0 && age < TRIAL_MS;
    }

    public void resetTrialStart() {
        OptionsLicense.setTrialStartGmt(TimeUtil.createGmt());
        onChange.dispatch(null);
    }

    public boolean isNoAdsPurchased() {
        return false;
    }

    public boolean isUnlimitedPurchased() {
        return myIsUnlimitedPurchased;
    }

    public void setUnlimitedPurchased(boolean value) {
        if (myIsUnlimitedPurchased == value) return;
        myIsUnlimitedPurchased = value;
        onChange.dispatch(null);
    }

    /**
     * -1 means no limit.
     */
    public int getLimitedDaysCount() {
        return isFree() ? LIMITED_DAYS_COUNT : -1;
    }

    public boolean isLandscapeLimited(String landscapeId) {
        return isFree() && landscapeId != null && landscapeId.startsWith(LandscapeInfo.NATIVE_ID_PREFIX)
                && !FREE_LANDSCAPE_ID.equals(landscapeId);
    }
}
