/*
 * A ContentProvider registered under the calendar authority that answers every query from a static
 * list of rows. install clears the list and registers the provider, and add appends rows. query
 * reads the window's start and end from the URI path and returns the rows that overlap it, sorted
 * by begin. The list is static, so rows from an earlier test remain until install runs again.
 */
package com.jalverex.memo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.Robolectric;

/**
 * Plays the phone's calendar provider for the example and the tests: answers the Instances query
 * (content://com.android.calendar/instances/when/BEGIN/END) with the added rows that overlap the
 * window, by begin.
 */
public class PhoneCalendar extends ContentProvider {
    /**
     * Each row holds eventId, title, begin, end and allDay as 1 or 0, in the cursor's column
     * order.
     */
    private static final List<Object[]> rows = new ArrayList<>();

    /** Registers an empty calendar for CalendarContract.AUTHORITY. */
    public static void install() {
        rows.clear();
        // The list is cleared before registering, since rows added by a previous test are still
        // there.
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
    }

    public static void add(long eventId, String title, long begin, long end, boolean allDay) {
        rows.add(new Object[] {eventId, title, begin, end, allDay ? 1 : 0});
    }

    /** Today's local midnight; for all-day events the UTC midnight of today's local date. */
    public static long today(boolean allDay) {
        Calendar local = Calendar.getInstance();
        // For all-day events, a UTC calendar is given the local year, month and day, so a zone
        // ahead of UTC still gets its own date at UTC midnight; otherwise it is local midnight.
        Calendar day = allDay ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
        // clear zeroes every field, so only the year, month and day set next remain.
        day.clear();
        day.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return day.getTimeInMillis();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The path segments are instances, when, BEGIN and END, so indexes 2 and 3 hold the
        // window.
        long from = Long.parseLong(uri.getPathSegments().get(2));
        long to = Long.parseLong(uri.getPathSegments().get(3));
        MatrixCursor cursor = new MatrixCursor(new String[] {"event_id", "title", "begin", "end", "allDay"});
        // Overlap includes both ends: a row ending exactly at from or beginning exactly at to is
        // returned; projection, selection and sort order are ignored.
        rows.stream().filter(r -> (long) r[2] <= to && (long) r[3] >= from)
                .sorted(Comparator.comparingLong(r -> (long) r[2])).forEach(cursor::addRow);
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
