package yo.lib.stage.model;

import rs.lib.astro.SunMoonStateComputer;

import yo.lib.model.location.LocationInfo;

/**
 * Daylight of the stage moment: sun elevation from the local hour, the ambient colour it gives
 * and whether a human would need lamps.
 */
public class LightModel {
    private static final int NIGHT_COLOR = 0x2a3552;
    private YoStageModel myModel;
    private SunMoonStateComputer mySunComputer = new SunMoonStateComputer();

    public LightModel(YoStageModel model) {
        myModel = model;
    }

    /**
     * Degrees above the horizon at the location; where it is not known, from the local hour: 0 at
     * 6 and 18 h, 60 at noon, -60 at midnight.
     */
    public float getSunElevation() {
        LocationInfo info = myModel.getLocation().getInfo();
        if (info != null && info.getEarthPosition() != null) {
            mySunComputer.setGmt(myModel.moment.getGmt());
            return mySunComputer.computeSunPosition(info.getEarthPosition()).elevation;
        }
        float hour = myModel.moment.getLocalRealHour();
        return (float) (60 * Math.sin(Math.PI * (hour - 6) / 12));
    }

    public boolean isDarkForHuman() {
        return getSunElevation() < -4;
    }

    /**
     * 1 with the sun 10 degrees up or more, 0 at 10 degrees below or less, linear between.
     */
    public float getDaylight() {
        return Math.max(0, Math.min(1, (getSunElevation() + 10) / 20));
    }

    /**
     * White by day, night blue by night.
     */
    public int getAmbientLightColor() {
        return mix(NIGHT_COLOR, 0xffffff, getDaylight());
    }

    public static int mix(int a, int b, float k) {
        int r = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int ca = (a >> shift) & 0xff;
            int cb = (b >> shift) & 0xff;
            r |= Math.round(ca + (cb - ca) * k) << shift;
        }
        return r;
    }
}
