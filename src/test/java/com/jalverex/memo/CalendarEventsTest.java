/*
 * Tests memo/connect_events today against a fake phone calendar. PhoneCalendar.install seeds the
 * provider, and add inserts an instance with an id, title, begin, end and all-day flag.
 * READ_CALENDAR is granted only inside each test, so the no-permission case can run first. Times
 * are built from PhoneCalendar.today plus multiples of MIN.
 */
package com.jalverex.memo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** memo/connect_events today over the phone's calendar (PhoneCalendar). */
public class CalendarEventsTest extends MemoTestBase {
    /**
     * One minute in milliseconds: 540 * MIN is 9:00 after midnight and 1440 * MIN is one day.
     */
    private static final long MIN = 60000;

    @Before
    public void phoneWithCalendar() {
        PhoneCalendar.install();
        startApp();
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
    }

    private List<?> today(String source) {
        return (List<?>) call("memo/connect_events", "today", Map.of("source", source)).value;
    }

    private static List<?> titles(List<?> events) {
        return events.stream().map(e -> ((Map<?, ?>) e).get("title")).toList();
    }

    @Test
    public void todayListsTodaysInstances() {
        long begin = PhoneCalendar.today(false) + 540 * MIN;
        PhoneCalendar.add(7, "Standup", begin, begin + 15 * MIN, false);
        // This instance is exactly one day earlier, so it must be left out.
        PhoneCalendar.add(8, "Yesterday", begin - 1440 * MIN, begin - 1425 * MIN, false);
        grant();
        // The id joins the event id and the instance begin, so event 7 at 9:00 gives "7-" followed
        // by that begin.
        assertEquals(List.of(Map.of("id", "7-" + begin, "title", "Standup", "start", begin,
                "end", begin + 15 * MIN, "allDay", false)), today("calendar"));
    }

    @Test
    public void withoutPermissionOrForAnotherSourceTodayIsEmpty() {
        long begin = PhoneCalendar.today(false) + 540 * MIN;
        PhoneCalendar.add(7, "Standup", begin, begin + 15 * MIN, false);
        // Without READ_CALENDAR the list is empty rather than an error.
        assertEquals(List.of(), today("calendar"));
        grant();
        // Only the calendar source reads the phone calendar; the wechat source gets an empty list
        // here.
        assertEquals(List.of(), today("wechat"));
    }

    @Test
    public void allDayInstancesAreReadInUtc() {
        // West of UTC today's all-day instance (UTC midnight) falls on yesterday in local time.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            long day = PhoneCalendar.today(true);
            PhoneCalendar.add(1, "Holiday", day, day + 1440 * MIN, true);
            grant();
            assertEquals(List.of("Holiday"), titles(today("calendar")));
        } finally {
            // The default zone is restored so later tests run in the original zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void atMostFiftyAndBlankTitlesNeitherListedNorCounted() {
        long midnight = PhoneCalendar.today(false);
        // A space-only title and a null title, both placed before the 55 titled events.
        PhoneCalendar.add(100, " ", midnight + 60 * MIN, midnight + 61 * MIN, false);
        PhoneCalendar.add(101, null, midnight + 61 * MIN, midnight + 62 * MIN, false);
        for (int i = 0; i < 55; i++) {
            PhoneCalendar.add(i, "e" + i, midnight + (120 + i) * MIN, midnight + (121 + i) * MIN, false);
        }
        grant();
        // Blank titles are skipped before the cap applies, so the result is e0 to e49: the first
        // 50 titled events in start order.
        assertEquals(IntStream.range(0, 50).mapToObj(i -> "e" + i).toList(), titles(today("calendar")));
    }
}
