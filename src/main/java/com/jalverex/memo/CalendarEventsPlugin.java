/*
 * Answers the Flutter channel `memo/connect_events` with the device calendar's event occurrences
 * for the current local day. A `today` call is routed by onMethodCall. When the source is the
 * calendar, a new thread runs queryToday, which checks the read permission, queries the Instances
 * provider over a three-day window and keeps only rows that isToday places on today's date. The
 * resulting list, or null, goes back to the caller from the activity's UI thread.
 */
package com.jalverex.memo;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import channel.MethodCall;
import channel.MethodChannel;
import channel.Result;

import kotlin.io.CloseableKt;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import engine.FlutterEngine;

public final class CalendarEventsPlugin {

  private static final String channelName = "memo/connect_events";
  /**
   * Shared instance through which the static entry points reach queryToday and isToday.
   */
  public static final CalendarEventsPlugin INSTANCE = new CalendarEventsPlugin();

  private CalendarEventsPlugin() {
  }

  /** The single entry point — registers the `memo/connect_events` channel. */
  public void register(MainActivity activity, FlutterEngine engine) {
    // The Dart side must open a channel with this exact name for its calls to arrive here.
    MethodChannel channel = new MethodChannel(
        engine.dartExecutor.binaryMessenger, channelName);
    channel.setMethodCallHandler((call, result) ->
        onMethodCall(activity, call, result));
  }

  private static void onMethodCall(MainActivity activity, MethodCall call, Result result) {
      // Every method name other than `today` gets notImplemented.
      if (!Intrinsics.areEqual(call.method, "today")) {
          result.notImplemented();
          return;
      }
      // A missing source argument counts as `calendar`; any other source value gets an empty list
      // and the provider is never queried.
      String source = (String) call.argument("source");
      if (source == null) {
          source = "calendar";
      }
      if (!source.equals("calendar")) {
          result.success(CollectionsKt.emptyList());
      } else {
          // The provider query runs off the UI thread, and each call starts its own thread.
          new Thread(() -> fetchTodayEvents(activity, result)).start();
      }
  }

  static void handleMethodCall(MainActivity activity, MethodCall call, Result result) {
      onMethodCall(activity, call, result);
  }

  static void completeResult(MainActivity activity, Result result) {
      fetchTodayEvents(activity, result);
  }

  private static final void fetchTodayEvents(MainActivity activity, Result result) {
      List<Map<String, Object>> events = INSTANCE.queryToday(activity);
      // The reply is posted back to the activity's UI thread; events is null when the provider
      // threw SecurityException.
      activity.runOnUiThread(() -> replyWithEvents(events, result));
  }

  /**
   * All-day instances are read in UTC, so their date is not shifted by the local offset, while
   * timed ones use the default zone. For example, an all-day start at UTC midnight would read as
   * the previous evening in a UTC−5 zone.
   */
  private final boolean isToday(long startTimestamp, boolean allDay, Calendar today) {
      Calendar cal = allDay ? Calendar.getInstance(TimeZone.getTimeZone("UTC")) : Calendar.getInstance();
      cal.setTimeInMillis(startTimestamp);
      // Only the calendar date is compared.
      return cal.get(Calendar.YEAR) == today.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
  }

  private final List<Map<String, Object>> queryToday(MainActivity activity) {
      Closeable closeable;
              // Without READ_CALENDAR the reply is an empty list, not null.
              if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
                  return CollectionsKt.emptyList();
              }
              Calendar today = Calendar.getInstance();
              // Hour, minute, second and millisecond are zeroed, leaving local midnight of today.
              today.set(Calendar.HOUR_OF_DAY, 0);
              today.set(Calendar.MINUTE, 0);
              today.set(Calendar.SECOND, 0);
              today.set(Calendar.MILLISECOND, 0);
              long startOfDay = today.getTimeInMillis();
              Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
              // 86400000 ms is one day and 172800000 ms is two. For local midnight M the window
              // runs from M minus one day to M plus two days, covering yesterday, today and
              // tomorrow. isToday narrows the rows to today.
              ContentUris.appendId(builder, startOfDay - 86400000);
              ContentUris.appendId(builder, startOfDay + 172800000);
              Uri uri = builder.build();
              String[] projection = {"event_id", "title", "begin", "end", "allDay"};
              try {
                  closeable = activity.getContentResolver().query(uri, projection, null, null, "begin ASC");
              } catch (SecurityException e) {
                  // A SecurityException yields null, which reaches Dart as a null result rather
                  // than an empty list.
                  return null;
              }
              if (closeable == null) {
                  return CollectionsKt.emptyList();
              }
              try {
                  Cursor cursor = (Cursor) closeable;
                  List<Map<String, Object>> result = new ArrayList<>();
                  try {
                      int idIdx = cursor.getColumnIndex("event_id");
                      int titleIdx = cursor.getColumnIndex("title");
                      int beginIdx = cursor.getColumnIndex("begin");
                      int endIdx = cursor.getColumnIndex("end");
                      int allDayIdx = cursor.getColumnIndex("allDay");
                      while (cursor.moveToNext()) {
                          // The cap is tested before each row, so at most 50 events are returned.
                          // Rows skipped for a blank title or another day do not count toward it.
                          if (result.size() >= 50) {
                              break;
                          }
                          String title = titleIdx >= 0 ? cursor.getString(titleIdx) : "";
                          // A null title becomes empty and titles are trimmed. A blank title, or a
                          // missing begin or event_id column, skips the row.
                          title = title == null ? "" : StringsKt.trim((CharSequence) title).toString();
                          if (title.length() != 0 && beginIdx >= 0 && idIdx >= 0) {
                              long begin = cursor.getLong(beginIdx);
                              long eventId = cursor.getLong(idIdx);
                              // allDay is true only when the column exists and holds 1.
                              boolean allDay = allDayIdx >= 0 && cursor.getInt(allDayIdx) == 1;
                              if (!INSTANCE.isToday(begin, allDay, today)) {
                                  continue;
                              } else {
                                  // Without an end column, end equals begin.
                                  long end = endIdx >= 0 ? cursor.getLong(endIdx) : begin;
                                  // The id joins event id and occurrence start, keeping
                                  // occurrences of one repeating event distinct; event 42
                                  // beginning at 1000 gives "42-1000".
                                  result.add(MapsKt.mapOf(
                                          new Pair("id", eventId + "-" + begin),
                                          new Pair("title", title),
                                          new Pair("start", Long.valueOf(begin)),
                                          new Pair("end", Long.valueOf(end)),
                                          new Pair("allDay", Boolean.valueOf(allDay))
                                  ));
                              }
                          }
                      }
                  } catch (Throwable th) {
                      // Close the cursor while keeping the original failure, then rethrow it.
                      CloseableKt.closeFinally(closeable, th);
                      throw th;
                  }
                  // On the normal path the cursor is closed here; on failure it is closed before
                  // the rethrow.
                  cursor.close();
                  return result;
              } catch (SecurityException e) {
                  return null;
              }
  }

  private static final void replyWithEvents(List events, Result result) {
      if (events == null) {
          result.success(null);
      } else {
          result.success(events);
      }
  }
}
