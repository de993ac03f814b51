/*
 * Registers the calendar provider stub and inserts calendars and events into it. It computes where
 * a day's cell lies in a frame, sends intents to the service as Watch.HOST, and reads back the
 * frames that reached that host. Frames are gathered from every broadcast the application has
 * sent, so each call returns all frames so far, oldest first.
 */
package com.sonyericsson.extras.liveware.extension.calendarik;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.CalendarContract;

import com.android.calendar.CalendarProvider;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What the tests and the example share: the calendar provider stand-in and the host's frames. */
class Watch {
	static final String HOST = "com.example.watchhost";

	static void registerCalendarProvider() {
		// Must run before any insert or query, so that content resolver calls to the calendar URIs
		// reach the stub.
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
	}

	static long addCalendar(String name) {
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
		// The stub returns the URI with the new rowid appended, and that rowid becomes the
		// calendar's id.
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values).getLastPathSegment());
	}

	/**
	 * An event late in the day (month from 0), 23:00 to 23:59; a repeating one has an RRULE and no
	 * end.
	 */
	static void addEvent(long calendarId, String title, int year, int month, int day, String rrule) {
		Calendar start = Calendar.getInstance();
		// set leaves the milliseconds of the current time in place. 3540000 ms is 59 minutes, so
		// the event ends at 23:59.
		start.set(year, month, day, 23, 0, 0);
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
		if (rrule == null)
			values.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + 3540000);
		else
			values.put(CalendarContract.Events.RRULE, rrule);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
	}

	/**
	 * Top left corner of a day's cell in theme 0 without the week column: the grid starts at x 22
	 * and y 44, with cells 25 wide and 22 high, weeks from the locale's first weekday.
	 */
	static int[] cell(int year, int month, int day) {
		Calendar first = Calendar.getInstance();
		first.set(year, month, 1);
		// Example: Sunday is the first weekday and the 1st is a Tuesday. (3 − 1 + 7) % 7 = 2, so
		// day 10 has index 11, which is column 4 and row 1, giving (122, 66).
		int index = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day - 1;
		return new int[] { 22 + 25 * (index % 7), 44 + 22 * (index / 7) };
	}

	/** Sends the service an intent from the host, as the host addresses it. */
	static void send(ExtensionService service, Intent intent) {
		// putExtra changes the caller's intent. The flags are always 0 and startId always 1.
		service.onStartCommand(intent.putExtra(ExtensionService.EXTRA_HOST_PACKAGE, HOST), 0, 1);
	}

	static int[] todayCell() {
		Calendar today = Calendar.getInstance();
		return cell(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	}

	/** The frames sent to the host so far, decoded. */
	static List<Bitmap> frames() {
		List<Bitmap> frames = new ArrayList<Bitmap>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (ControlExtension.ACTION_FRAME.equals(intent.getAction()) && HOST.equals(intent.getPackage())) {
				byte[] png = intent.getByteArrayExtra(ControlExtension.EXTRA_PNG);
				frames.add(BitmapFactory.decodeByteArray(png, 0, png.length));
			}
		}
		return frames;
	}
}
