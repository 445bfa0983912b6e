package yo.lib.stage.model;

import rs.lib.color.CtvUtil;
import rs.lib.event.DeltaEvent;
import rs.lib.event.Event;
import rs.lib.event.EventListener;
import rs.lib.event.Signal;
import rs.lib.sound.RsSoundManager;
import rs.lib.time.Moment;
import rs.lib.time.Ticker;
import rs.lib.util.RsUtil;

import yo.lib.effects.eggHunt.EggHuntModel;
import yo.lib.model.location.Location;
import yo.lib.model.location.moment.MomentDay;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;
import yo.lib.model.weather.model.Weather;
import yo.lib.stage.landscape.Landscape;
import yo.lib.stage.landscape.monitors.NewYearMonitor;
import yo.lib.stage.sky.SkyModel;

/**
 * Stage-wide model over a moment model: light, season day, weather and wind as the landscape parts
 * see them. Each moment model change is dispatched on onChange as a DeltaEvent carrying a
 * YoStageModelDelta whose flags tell what the parts must redraw.
 */
public class YoStageModel {
    private static final float AIR_DISTANCE = 2000;
    private static final int AIR_COLOR = 0xb0c8e0;

    public String name;
    public String clipDir = "clip";
    public int appRole;
    public Signal onChange = new Signal();
    public MomentModel momentModel;
    public Moment moment;
    public RsSoundManager soundManager;
    public EggHuntModel eggHuntModel = new EggHuntModel();
    public LightModel light = new LightModel(this);
    public NewYearMonitor newYearMonitor;
    /** Frame clock of the stage, ticked while a landscape is on stage. */
    public Ticker ticker = new Ticker();
    private SkyModel mySkyModel = new SkyModel();
    private Landscape myLandscape;
    private boolean myIsPlay;
    private int myAmbientColor;
    private String mySeasonId;
    private long myDateMs;
    private float myWindSpeed;
    private float myTemperature;

    private EventListener onMomentModelChange = new EventListener() {
        public void onEvent(Event e) {
            YoStageModelDelta delta = new YoStageModelDelta();
            delta.momentModelDelta = e instanceof DeltaEvent ? (MomentModelDelta) ((DeltaEvent) e).delta : null;
            delta.all = delta.momentModelDelta != null && delta.momentModelDelta.all;
            int color = light.getAmbientLightColor();
            delta.light = color != myAmbientColor;
            delta.day = !RsUtil.equal(getDay().getSeasonId(), mySeasonId) || moment.createLocalDate().getTime() != myDateMs;
            Weather w = getWeather();
            delta.weather = !same(getWindSpeed2d(), myWindSpeed) || !same(w.temperature.value, myTemperature);
            remember();
            newYearMonitor.update();
            onChange.dispatch(new DeltaEvent("change", delta));
        }
    };

    public YoStageModel(MomentModel momentModel, RsSoundManager soundManager) {
        this.momentModel = momentModel;
        this.soundManager = soundManager;
        moment = momentModel.moment;
        newYearMonitor = new NewYearMonitor(moment);
        remember();
        momentModel.onChange.add(onMomentModelChange);
    }

    private static boolean same(float a, float b) {
        return a == b || Float.isNaN(a) && Float.isNaN(b);
    }

    private void remember() {
        myAmbientColor = light.getAmbientLightColor();
        mySeasonId = getDay().getSeasonId();
        myDateMs = moment.createLocalDate().getTime();
        myWindSpeed = getWindSpeed2d();
        myTemperature = getWeather().temperature.value;
    }

    public void dispose() {
        momentModel.onChange.remove(onMomentModelChange);
    }

    public MomentDay getDay() {
        return momentModel.day;
    }

    public Location getLocation() {
        return momentModel.location;
    }

    public Weather getWeather() {
        return momentModel.weather;
    }

    public SkyModel getSkyModel() {
        return mySkyModel;
    }

    /**
     * Wind across the screen in m/s, positive to the right (a west wind), NaN when unknown; a
     * variable direction counts as a full cross wind.
     */
    public float getWindSpeed2d() {
        float speed = getWeather().wind.speed.value;
        float direction = getWeather().wind.direction.value;
        if (getWeather().wind.direction.variable || Float.isNaN(direction)) return speed;
        return (float) (-speed * Math.sin(Math.toRadians(direction)));
    }

    public boolean haveFun() {
        return appRole != 2 && appRole != 3;
    }

    public void setLandscapeModel(Landscape landscape) {
        myLandscape = landscape;
    }

    public void setPlay(boolean value) {
        myIsPlay = value;
    }

    public void findColorTransform(float[] ct, float distance) {
        findColorTransform(ct, distance, "ground");
    }

    /**
     * Fills ct with the light an object gets at the distance (metres): the ambient colour, or
     * white for a "light" group object in the dark, hazed towards the air colour with distance.
     */
    public void findColorTransform(float[] ct, float distance, String colorGroup) {
        int ambient = light.getAmbientLightColor();
        int color = "light".equals(colorGroup) && light.isDarkForHuman() ? 0xffffff : ambient;
        float k = Float.isNaN(distance) ? 0 : distance / (distance + AIR_DISTANCE);
        int air = LightModel.mix(ambient, AIR_COLOR, 0.5f);
        CtvUtil.colorLightTransform(ct, LightModel.mix(color, air, k));
    }
}
