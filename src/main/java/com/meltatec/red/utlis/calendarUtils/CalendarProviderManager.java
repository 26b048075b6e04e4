/*
 * Inserts a CalendarEvent into the first calendar the provider lists, then adds one alert reminder
 * for it. addCalendarEvent checks both calendar permissions and gets a calendar id from
 * firstCalendarId. It then inserts the event row, reads the new row's id from the returned URI and
 * links the reminder row to that id. A failed step stops the chain and returns a negative code.
 */
package com.meltatec.red.utlis.calendarUtils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.content.ContextCompat;

import java.util.TimeZone;

/**
 * Writes events into the phone's calendar.
 */
public class CalendarProviderManager {

    /** 0 when written, -1 when the calendar refused it, -2 without the calendar permissions. */
    public static int addCalendarEvent(Context context, CalendarEvent event) {
        // Read and write are both required. Missing either one returns -2 before the provider is
        // queried.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return -2;
        }
        ContentResolver resolver = context.getContentResolver();
        long calendarId = firstCalendarId(resolver);
        // firstCalendarId gives -1 when no calendar exists to write into.
        if (calendarId < 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.DESCRIPTION, event.description);
        values.put(CalendarContract.Events.EVENT_LOCATION, event.eventLocation);
        values.put(CalendarContract.Events.DTSTART, event.start);
        values.put(CalendarContract.Events.DTEND, event.end);
        // The event is tied to the device's current default time zone.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        // Without RRULE the event happens once.
        if (event.rRule != null) {
            values.put(CalendarContract.Events.RRULE, event.rRule);
        }
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
        if (eventUri == null) {
            return -1;
        }
        ContentValues reminder = new ContentValues();
        // The inserted event's URI ends in its row id, and the reminder row must reference that
        // id.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.MINUTES, event.advanceTime);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // A -1 here still leaves the event row written, only without its reminder.
        return resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null ? -1 : 0;
    }

    private static long firstCalendarId(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            // A null cursor and an empty result both give -1. Try-with-resources skips closing a
            // null resource.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }
}
