package rs.lib.time;

import java.util.Date;

import rs.lib.event.Event;
import rs.lib.event.Signal;
import rs.lib.util.RsUtil;

/**
 * A point in time at a place with a time zone (hours). Live, it follows the clock; else it holds a
 * GMT time. Day part "day" marks a moment picked as a whole day (setLocalDay). Changes are
 * announced through onChange by apply(); assign() copies and applies at once.
 */
public class Moment {
    public Signal onChange = new Signal();
    private float myTimeZone;
    private boolean myIsLive = true;
    private Date myGmt = new Date();
    private String myDayPart;
    private boolean myIsInvalid;
    private final Date myTempLocalTime = new Date();
    private final Date myTempTodayDate = new Date();

    public float getTimeZone() {
        return myTimeZone;
    }

    public void setTimeZone(float timeZone) {
        if (myTimeZone == timeZone) return;
        myTimeZone = timeZone;
        myIsInvalid = true;
    }

    public boolean isLive() {
        return myIsLive;
    }

    public void goLive() {
        myIsLive = true;
        myDayPart = null;
        myIsInvalid = true;
    }

    public String getDayPart() {
        return myDayPart;
    }

    /**
     * A new Date on the GMT clock.
     */
    public Date getGmt() {
        return myIsLive ? TimeUtil.createGmt() : TimeUtil.clone(myGmt);
    }

    public void setGmt(Date gmt) {
        myIsLive = false;
        myDayPart = null;
        myGmt.setTime(gmt.getTime());
        myIsInvalid = true;
    }

    public void setLocalTime(Date local) {
        setGmt(TimeUtil.toGmt(TimeUtil.clone(local), myTimeZone));
    }

    /**
     * Noon of the local day, with day part "day".
     */
    public void setLocalDay(Date localDay) {
        Date d = TimeUtil.clone(localDay);
        TimeUtil.setRealHour(d, 12);
        setLocalTime(d);
        myDayPart = "day";
    }

    public void setLocalRealHour(float hour) {
        Date d = createLocalTime();
        TimeUtil.setRealHour(d, hour);
        setLocalTime(d);
    }

    public Date createLocalTime() {
        Date d = getGmt();
        d.setTime(d.getTime() + (long) (myTimeZone * 3600000));
        return d;
    }

    /**
     * The local time in a Date owned by the moment (valid until the next call).
     */
    public Date requestLocalTime() {
        myTempLocalTime.setTime(createLocalTime().getTime());
        return myTempLocalTime;
    }

    public Date getLocalTime() {
        return requestLocalTime();
    }

    public long getLocalTimeMs() {
        return createLocalTime().getTime();
    }

    /**
     * The start of the moment's local day, new Date.
     */
    public Date createLocalDate() {
        Date d = createLocalTime();
        TimeUtil.floorToDate(d);
        return d;
    }

    /**
     * The start of today at the place, in a Date owned by the moment.
     */
    public Date requestTodayDate() {
        myTempTodayDate.setTime(TimeUtil.getDateMs(TimeUtil.createLocalTime(myTimeZone)));
        return myTempTodayDate;
    }

    public boolean isToday() {
        return TimeUtil.getDayDelta(createLocalTime(), TimeUtil.createLocalTime(myTimeZone)) == 0;
    }

    public float getLocalRealHour() {
        return TimeUtil.getRealHour(createLocalTime());
    }

    public void assign(Moment m) {
        myTimeZone = m.myTimeZone;
        myIsLive = m.myIsLive;
        myGmt.setTime(m.myGmt.getTime());
        myDayPart = m.myDayPart;
        myIsInvalid = true;
        apply();
    }

    public void invalidate() {
        myIsInvalid = true;
    }

    public void apply() {
        if (!myIsInvalid) return;
        myIsInvalid = false;
        onChange.dispatch(new Event("change"));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Moment)) return false;
        Moment m = (Moment) o;
        return myTimeZone == m.myTimeZone && myIsLive == m.myIsLive && RsUtil.equal(myDayPart, m.myDayPart)
                && (myIsLive || myGmt.getTime() == m.myGmt.getTime());
    }

    @Override
    public int hashCode() {
        return myIsLive ? 1 : (int) (myGmt.getTime() ^ (myGmt.getTime() >>> 32));
    }
}
