/*
 * Holds one calendar event as public final fields, which CalendarProviderManager.addCalendarEvent
 * copies into the system calendar's event row and reminder row.
 */
package com.meltatec.red.utlis.calendarUtils;

/**
 * One calendar event: its text, its time span, minutes of warning before it, and a repeat rule.
 */
public class CalendarEvent {

    public final String title;
    public final String description;
    public final String eventLocation;
    /**
     * Start and end go to DTSTART and DTEND, which the calendar provider reads as milliseconds
     * since the epoch.
     */
    public final long start;
    public final long end;
    /**
     * Minutes before the start at which the reminder row fires.
     */
    public final int advanceTime;
    /**
     * Null writes the event with no recurrence rule.
     */
    public final String rRule;

    public CalendarEvent(String title, String description, String eventLocation, long start, long end,
                         int advanceTime, String rRule) {
        this.title = title;
        this.description = description;
        this.eventLocation = eventLocation;
        this.start = start;
        this.end = end;
        this.advanceTime = advanceTime;
        this.rRule = rRule;
    }
}
