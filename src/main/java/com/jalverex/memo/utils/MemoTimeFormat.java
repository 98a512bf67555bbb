/*
 * Parses ISO-8601 timestamp strings into Date instants and formats instants back out, both for
 * display and as RFC 3339 text. parse is the single reading path that every other reader uses. It
 * trims the text, drops fractional seconds, then tries stricter patterns before looser ones and
 * returns null when none fits. The display and output methods format in the device's default time
 * zone with Locale.US digits.
 */
package com.jalverex.memo.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 统一处理 ISO 时间与本机展示。
 * <p>解析：ISO → {@link Date}（绝对时刻） → {@link #dateTime(String)} 用系统默认时区展示。</p>
 */
public final class MemoTimeFormat {
    private static final String DISPLAY_DATE_TIME = "yyyy/M/d  HH:mm";
    private static final String DISPLAY_MONTH_DAY = "M/d";

    private MemoTimeFormat() {
    }

    public static long epochMs(String isoDateTime) {
        Date date = parse(isoDateTime);
        // An empty or unparseable string gives 0, the epoch itself, so callers cannot tell it
        // apart from a real timestamp of 0 ms.
        return date == null ? 0L : date.getTime();
    }

    /** 展示用：本机时区，格式 yyyy/M/d  HH:mm；无法解析时原样返回 */
    public static String dateTime(String isoDateTime) {
        Date date = parse(isoDateTime);
        if (date == null) {
            return isoDateTime == null ? "" : isoDateTime;
        }
        // A new SimpleDateFormat is built on each call because that class keeps mutable state and
        // is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE_TIME, Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    public static String monthDay(String isoDateTime) {
        Date date = parse(isoDateTime);
        if (date == null) {
            // Unlike dateTime, an unparseable value gives an empty string here rather than the
            // input.
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(DISPLAY_MONTH_DAY, Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(date);
    }

    /**
     * 秒精度 + 本机偏移。
     */
    public static String rfc3339(long epochMs) {
        // With XXX, a zero offset is written as Z; any other offset is written as +hh:mm or
        // -hh:mm.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(epochMs));
    }

    /** 毫秒精度 + 本机偏移，形如 yyyy-MM-dd'T'HH:mm:ss.SSSXXX */
    public static String rfc3339Capture(long epochMs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(epochMs));
    }

    public static Date parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // Fractional seconds are removed first because none of the patterns below has a
        // millisecond field; for example, …T10:20:30.456+08:00 becomes …T10:20:30+08:00.
        String value = stripFraction(text.trim());

        // XXX accepts Z or an offset with a colon, such as +08:00; the next attempt, XX, accepts
        // the form without a colon, such as +0800.
        Date date = parseWith("yyyy-MM-dd'T'HH:mm:ssXXX", value, null);
        if (date != null) {
            return date;
        }
        date = parseWith("yyyy-MM-dd'T'HH:mm:ssXX", value, null);
        if (date != null) {
            return date;
        }
        // A trailing lowercase z is changed to uppercase so the literal 'Z' pattern matches, and
        // the time is read as UTC.
        if (value.endsWith("Z") || value.endsWith("z")) {
            String withUpperZ = value.substring(0, value.length() - 1) + "Z";
            date = parseWith("yyyy-MM-dd'T'HH:mm:ss'Z'", withUpperZ, TimeZone.getTimeZone("UTC"));
            if (date != null) {
                return date;
            }
        }
        // In this last attempt, any Z or offset suffix is cut off and the remaining time is read
        // as UTC; a string with no zone, such as …T10:20:30, is also read as UTC.
        String bare = stripOffset(value);
        return parseWith("yyyy-MM-dd'T'HH:mm:ss", bare, TimeZone.getTimeZone("UTC"));
    }

    private static Date parseWith(String pattern, String value, TimeZone zone) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            if (zone != null) {
                format.setTimeZone(zone);
            }
            return format.parse(value);
        } catch (Exception ex) {
            return null;
        }
    }

    /** 去掉秒的小数部分，保留时区后缀。 */
    private static String stripFraction(String value) {
        // Only a dot after the T counts, so a dot before the time part is left alone.
        int t = value.indexOf('T');
        int dot = t >= 0 ? value.indexOf('.', t) : -1;
        if (dot < 0) {
            return value;
        }
        int suffix = zoneIndex(value, dot);
        // With no zone suffix, the fraction runs to the end of the string, and everything from the
        // dot onward is dropped.
        if (suffix < 0) {
            return value.substring(0, dot);
        }
        return value.substring(0, dot) + value.substring(suffix);
    }

    private static String stripOffset(String value) {
        if (value.endsWith("Z") || value.endsWith("z")) {
            return value.substring(0, value.length() - 1);
        }
        // Searching from index 10 skips the date's own hyphens; a result of 10 or less, including
        // -1 when no offset is found, leaves the value unchanged.
        int offset = zoneIndex(value, 10);
        if (offset <= 10) {
            return value;
        }
        return value.substring(0, offset);
    }

    private static int zoneIndex(String value, int from) {
        if (value.endsWith("Z") || value.endsWith("z")) {
            return value.length() - 1;
        }
        for (int i = from; i < value.length(); i++) {
            char ch = value.charAt(i);
            // A minus counts as an offset sign only past index 10, which skips the hyphens of a
            // yyyy-MM-dd date; a plus is accepted anywhere from the start index.
            if (ch == '+' || (ch == '-' && i > 10)) {
                return i;
            }
        }
        return -1;
    }
}
