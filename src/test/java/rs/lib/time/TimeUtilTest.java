/*
 * Tests TimeUtil's ISO parsing and formatting, Moment's local time in a time zone, simple time
 * rules, 12- and 24-hour formatting, and LocalTimeMonitor. Tests that depend on the current time
 * fix it with setDebugGmt, and tearDown clears it afterwards.
 */
package rs.lib.time;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @After
    public void tearDown() {
        // Clearing the debug time keeps a fixed clock from leaking into other tests.
        TimeUtil.setDebugGmt(null);
    }

    @Test
    public void isoParseAndFormat() {
        Date d = TimeUtil.parseIsoDateAndTime("2014-03-08T13:45:10Z");
        assertEquals("2014-03-08T13:45:10", TimeUtil.formatIsoDateAndTime(d));
        // A zone offset of 5.5 hours is written as +05:30, with 0.5 of an hour becoming 30
        // minutes.
        assertEquals("2014-03-08T13:45:10+05:30", TimeUtil.formatIsoDateAndTime(d, 5.5f));
        assertEquals("13:45:10", TimeUtil.formatIsoTime(d));
        assertEquals("2014-03-08", TimeUtil.formatIsoDate(TimeUtil.parseIsoDate("2014-03-08")));
        // A space works as the date/time separator. 13:45 gives 13 + 45/60 = 13.75.
        assertEquals(13.75f, TimeUtil.getRealHour(TimeUtil.parseIsoDateAndTime("2014-03-08 13:45")), 0.01f);
        // Input that is not in ISO form parses to null rather than throwing.
        assertNull(TimeUtil.parseIsoDateAndTime("08.03.2014"));
        assertNull(TimeUtil.parseIsoDate(null));
    }

    @Test
    public void localDayAndRealHourInTimeZone() {
        TimeUtil.setDebugGmt(TimeUtil.parseIsoDateAndTime("2014-01-08T22:30:00"));
        Moment m = new Moment();
        m.setTimeZone(3.5f);
        assertTrue(m.isLive());
        // 22:30 GMT plus 3.5 hours is 26:00, which is 02:00 on the next local day, 2014-01-09.
        assertEquals(2f, m.getLocalRealHour(), 0.001f);
        assertEquals("2014-01-09", TimeUtil.formatIsoDate(m.createLocalDate()));
        assertEquals(1, TimeUtil.getDayDelta(m.createLocalDate(), TimeUtil.createGmt()));

        final int[] changes = {0};
        m.onChange.add(new rs.lib.event.EventListener() {
            @Override
            public void onEvent(rs.lib.event.Event event) {
                changes[0]++;
            }
        });
        m.setLocalDay(TimeUtil.parseIsoDate("2014-01-11"));
        m.apply();
        m.apply();
        // Two apply() calls give one change event; the second apply has nothing new to report.
        assertEquals(1, changes[0]);
        assertEquals("day", m.getDayPart());
        assertFalse(m.isToday());
        // 08:30 GMT plus the 3.5-hour offset is 12:00 local on the chosen day.
        assertEquals("2014-01-11T08:30:00", TimeUtil.formatIsoDateAndTime(m.getGmt()));
        m.setLocalRealHour(23.5f);
        assertEquals(23.5f, m.getLocalRealHour(), 0.001f);
        // At 23:30 local, the moment reports no day part.
        assertNull(m.getDayPart());
        m.goLive();
        assertTrue(m.isToday());
    }

    @Test
    public void timeRules() {
        // The range 22..6 wraps past midnight: 23 and 5 are inside it. The end hour is excluded,
        // so 6 is outside, and 21 is outside 8..21.
        assertTrue(TimeUtil.isTimeInside(23, 22, 6));
        assertTrue(TimeUtil.isTimeInside(5, 22, 6));
        assertFalse(TimeUtil.isTimeInside(6, 22, 6));
        assertFalse(TimeUtil.isTimeInside(21, 8, 21));
        // 2014-01-12 was a Sunday and 2014-01-13 a Monday.
        assertTrue(TimeUtil.isWeekend(TimeUtil.parseIsoDate("2014-01-12")));
        assertFalse(TimeUtil.isWeekend(TimeUtil.parseIsoDate("2014-01-13")));

        TimeFormat f = new TimeFormat(false);
        Date d = TimeUtil.parseIsoDateAndTime("2014-03-08T00:05:00");
        // In 12-hour form, 00:05 shows as 12:05am. The raw hour is "12", and the 24-hour form has
        // no leading zero.
        assertEquals("12:05am", f.format(d, false, true));
        assertEquals("12", f.rawHour(d));
        assertEquals("0:05", new TimeFormat(true).format(d, false, true));
    }

    @Test
    public void localTimeMonitorFollowsSchedule() {
        TimeUtil.setDebugGmt(TimeUtil.parseIsoDateAndTime("2014-03-08T06:00:00"));
        Moment m = new Moment();
        ArrayList<LocalTimeMonitorEvent> events = new ArrayList<LocalTimeMonitorEvent>();
        events.add(new LocalTimeMonitorEvent(7, "on"));
        events.add(new LocalTimeMonitorEvent(9, "off"));
        LocalTimeMonitor monitor = new LocalTimeMonitor();
        monitor.setEvents(events);
        monitor.setMoment(m);
        // The initial state is "off". After the local hour moves to 8, between the 7 "on" and 9
        // "off" events, apply() gives the state "on".
        assertEquals("off", monitor.getState());
        m.setLocalRealHour(8);
        m.apply();
        assertEquals("on", monitor.getState());
    }
}
