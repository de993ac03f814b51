/*
 * Drives a month-calendar screen: onResume reads the display preferences, builds the paints and
 * resets the view to today, then drawMonth loads that month's events through loadMonthEvents and
 * paints the grid into a new bitmap passed to showBitmap. Swipes either step the displayed year or
 * month and redraw, or page through an open event list. A touch on a marked day opens that day's
 * titles as a numbered list, and the next touch returns to the grid. The paints, locale, calendar,
 * eventsByDay and dayHitAreas are shared state created or filled by onResume and drawMonth, so
 * onResume has to run before any swipe or touch handler.
 */
package com.sonyericsson.extras.liveware.extension.calendarik;

import org.joda.time.LocalDate;

import com.google.ical.compat.jodatime.LocalDateIteratorFactory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.provider.CalendarContract;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Renders a month grid and a per-day event list into a fixed 220x176 RGB_565 bitmap and passes
 * each frame to showBitmap. Events are keyed by day of month of the displayed month only.
 */
public class CalendarControl extends ControlExtension {
	/** Bitmap configuration. */
	private static final Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

	/** Calendar query projection. */
	public static final String[] EVENT_PROJECTION = new String[] {
		CalendarContract.Instances.CALENDAR_ID,
		CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
		"calendar_color_index",

		CalendarContract.Instances._ID,
		CalendarContract.Instances.TITLE,
		CalendarContract.Instances.DESCRIPTION,
		CalendarContract.Instances.DTSTART,
		CalendarContract.Instances.DTEND,
		CalendarContract.Instances.RRULE,
		CalendarContract.Instances.RDATE,
	};

	/** Canvas width. */
	int canvasWidth = 220;

	/** Canvas height. */
	int canvasHeight = 176;

	/** Cell width. */
	int cellWidth;

	/** Cell height. */
	int cellHeight;

	/** Bitmap for drawing. */
	private Bitmap bitmap;

	/** Canvas for drawing. */
	Canvas canvas;

	/** Paint for drawing text/backgrounds. */
	Paint titlePaint, dayPaint, todayPaint, weekPaint, eventBgPaint, eventTextPaint, headerPaint, highlightPaint;

	/** Title text size. */
	int titleTextSize = 17;

	/** Header text size. */
	int headerTextSize = 17;

	/** Body text size. */
	int bodyTextSize = 17;

	/** Color theme. */
	int theme;

	/** Calendar for getting dates, etc. */
	Calendar calendar;

	/** Locale. */
	Locale locale;

	/** Days with events. */
	private HashMap<Integer, List<String>> eventsByDay = new HashMap<Integer, List<String>>();

	/** Week number column shown, alternative week numbering. */
	boolean weekColumnShown, altWeekNumbers;

	/** Areas for hit testing. */
	private HashMap<Integer, DayHitArea> dayHitAreas = new HashMap<Integer, DayHitArea>();

	/** Events of the selected day for event list view. */
	List<String> dayEvents;

	/** Current day. */
	int currentDay;

	/** Current month. */
	int currentMonth;

	/** Current year. */
	int currentYear;

	/** Selected day. */
	int selectedDay;

	/** Month to display. */
	int displayMonth;

	/** Year to display. */
	int displayYear;

	/** Month heading (string). */
	String monthTitle;

	/** Day event view mode switch. True for list. */
	boolean eventListMode;

	/** Number of the next event to draw in the event list. */
	int eventListPage;

	/**
	 * Constructor.
	 *
	 * @param ctx
	 *        Application context.
	 * @param hostAppPackageName
	 *        Host application package name.
	 */
	public CalendarControl(Context ctx, String hostAppPackageName) {
		// Holds no state of its own; the paints, locale and calendar stay null until onResume
		// fills them.
		super(ctx, hostAppPackageName);
	}

	/**
	 * Draw calendar month view.
	 */
	private void drawMonth() {
		// Events are reloaded on every draw, so eventsByDay matches displayYear and displayMonth
		// when the grid and its hit areas are built below.
		loadMonthEvents();

		bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmapConfig);
		bitmap.setDensity(160);

		// Create canvas
		canvas = new Canvas(bitmap);

		// Clear background for white theme
		if (theme == 2)
			canvas.drawColor(0xFFFFFFFF);

		// Puts the shared calendar on day 1 of the displayed month; the previous-month fillers at
		// the end leave it on another month or year, and DAY_OF_WEEK below must be that of day 1.
		calendar.set(Calendar.YEAR, displayYear);
		calendar.set(Calendar.MONTH, displayMonth);
		calendar.set(Calendar.DATE, 1);

		monthTitle = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);

		// Short weekday names in the current locale, keyed to their DAY_OF_WEEK numbers where
		// Sunday is 1.
		Map<String, Integer> weekdays = calendar.getDisplayNames(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
		int firstDay = calendar.getFirstDayOfWeek();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

		// keySet and values of the same unchanged map iterate in matching order, so
		// weekdaysNames[i] and weekdaysIds[i] belong to the same weekday.
		String[] weekdaysNames = weekdays.keySet().toArray(new String[7]);
		String[] weekdaysNames2 = new String[7];
		Integer[] weekdaysIds = new Integer[7];

		// X position of the week number column
		int weekIndent = 0;
		
		// For Chinese only the last character of each short name is kept.
		if(locale.getLanguage().equals("zh")) {
			for (int i = 0; i < 7; i++)
				weekdaysNames[i] = weekdaysNames[i].substring(weekdaysNames[i].length() - 1);
		}

		weekdaysIds = weekdays.values().toArray(weekdaysIds);

		// Reorders the names by day number, so weekdaysNames2[0] is Sunday and weekdaysNames2[6]
		// is Saturday.
		for (int i = 0; i < 7; i++)
			weekdaysNames2[weekdaysIds[i].intValue() - 1] = weekdaysNames[i];

		// Rows start below the title line: 17 + 5 = 22 pixels with the default size.
		int headerOffset = bodyTextSize + 5; // header
		int cellX = 0;

		// Horizontal inset of the today highlight
		int cellInset;

		// Left edge of the day grid
		int textStart;

		// Theme 0 uses square cells sized from the height: with the week column weekIndent is (220
		// - 176) / 3 = 14 and the grid starts at 14 * 2 + 7 = 35, otherwise at 22, and cellWidth
		// is 176 / 7 = 25.
		if (theme == 0) {
			// Left pad for week column

			// Position grid
			if (weekColumnShown) {
				weekIndent = (canvasWidth - canvasHeight) / 3;

				cellX = weekIndent * 2 + weekIndent / 2;
			} else {
				cellX = (canvasWidth - canvasHeight) / 2;
			}
			cellWidth = canvasHeight / 7;
			cellInset = 0;
			textStart = cellX;
		} else {
			// Other themes span the full width: cellWidth is 220 / 7 = 31 and day text starts at
			// 4, while cellX, 2 + 15 = 17, serves only as the x of the first header label.
			cellX = 2 + canvasWidth / 14;
			cellWidth = canvasWidth / 7;
			cellInset = 2;
			textStart = 4;
		}

		// Seven rows, the weekday header plus six weeks, share the height under the title: (176 -
		// 17 - 5) / 7 = 22.
		cellHeight = (canvasHeight - bodyTextSize - 5) / 7;

		// Column of day 1 counted from the locale's first weekday; for example Monday-first (2)
		// with day 1 on a Sunday (1) gives -1, which wraps to 6, the last column.
		int firstDayOfWeek = dayOfWeek - firstDay;

		if (firstDayOfWeek < 0) firstDayOfWeek += 7;

		// Draw title
		if ((displayYear == currentYear) && (displayMonth == currentMonth)) {
			// The title is centred at half width, shifted right by the week column indent when
			// that column is shown.
			canvas.drawText(currentDay + " " + monthTitle, weekIndent + canvasWidth / 2, titleTextSize, titlePaint);

			// Highlight current day
			int todayX = textStart + cellWidth * ((firstDayOfWeek + currentDay - 1) % 7);
			// Today's cell follows from its index firstDayOfWeek + currentDay - 1; with
			// firstDayOfWeek 6 and day 2 the index is 7, column 0 of the second week row, so
			// todayY is 22 + 22 + 22 = 66 with default sizes.
			int todayY = headerOffset + cellHeight + cellHeight * ((firstDayOfWeek + currentDay - 1) / 7);

			canvas.drawRect(todayX + cellInset, todayY, (todayX + cellWidth) - 1 - cellInset, (todayY + cellHeight) - 1, highlightPaint);
		} else { // Display month and year
			if ((displayYear == currentYear))
				canvas.drawText(monthTitle, weekIndent + canvasWidth / 2, titleTextSize, titlePaint);
			else
				canvas.drawText(monthTitle + " " + displayYear, weekIndent + canvasWidth / 2, titleTextSize, titlePaint);
		}

		// Show week numbers
		if (weekColumnShown && (theme == 0)) {
			// Six numbers, one per week row, counting up from the week that contains day 1.
			for (int week = 1; week < 7; week++) {
				if (altWeekNumbers) { // Alternative week numbering
					boolean nextYear = week > 1;

					// Traced: weekOfYear 10 prints 45 and weekOfYear 20 prints 3; after the first
					// row the limit rises from 18 to 19.
					if (weekOfYear < 18 + (nextYear ? 1 : 0))
						canvas.drawText(String.valueOf(weekOfYear++ + 35), weekIndent, headerOffset + cellHeight * week + (cellHeight - 1) / 2 + bodyTextSize / 2 - 1, weekPaint);
					else
						canvas.drawText(String.valueOf(weekOfYear++ - 17), weekIndent, headerOffset + cellHeight * week + (cellHeight - 1) / 2 + bodyTextSize / 2 - 1, weekPaint);
				} else { // Calendar week number
					// After the year's last week the counter wraps to 1. The first row keeps its
					// number, as January 1 may fall in the previous year's last week.
					if ((week > 1) && (weekOfYear > calendar.getActualMaximum(Calendar.WEEK_OF_YEAR)))
						weekOfYear = 1;

					canvas.drawText(String.valueOf(weekOfYear++), weekIndent, headerOffset + cellHeight * week + (cellHeight - 1) / 2 + bodyTextSize / 2 - 1, weekPaint);
				}
			}
		}

		// Theme 0 draws each weekday initial on a filled cell; the two loops rotate the indexes so
		// columns start at firstDay - 1, e.g. Monday-first runs 1 to 6 and then 0, putting Sunday
		// last.
		if (theme == 0) {
			// Draw table header
			int y1 = headerOffset + cellHeight - 1;
			// Baseline that roughly centres text of bodyTextSize inside a cell of cellHeight; the
			// day rows below use the same form.
			int y2 = headerOffset + (cellHeight - 1) / 2 + bodyTextSize / 2 - 2;

			for (int i = firstDay - 1; i < 7; i++) {
				canvas.drawRect(cellX, headerOffset, cellX + cellWidth - 1, y1, highlightPaint);
				canvas.drawText(weekdaysNames2[i].substring(0, 1), cellX + (cellWidth - 1) / 2, y2, headerPaint);

				cellX += cellWidth;
			}

			for (int i = 0; i < firstDay - 1; i++) {
				canvas.drawRect(cellX, headerOffset, cellX + cellWidth - 1, y1, highlightPaint);
				canvas.drawText(weekdaysNames2[i].substring(0, 1), cellX + (cellWidth - 1) / 2, y2, headerPaint);

				cellX += cellWidth;
			}
		} else { // Header for the other themes
			// Here cellX is the centre of each label, as headerPaint is centre-aligned; Sunday
			// (index 0) gets the accent colour and the other days the theme's text colour.
			int y = headerOffset + (cellHeight - 1) / 2 + bodyTextSize / 2 - 2;

			// Chinese labels show one character, other languages the whole short name.
			if(locale.getLanguage().equals("zh")) {
				for (int i = firstDay - 1; i < 7; i++) {
					if (i == 0) {
						if (theme == 2)
							headerPaint.setARGB(0xFF, 0xE2, 0x67, 0x00);
						else
							headerPaint.setARGB(0xFF, 0xFF, 0xC0, 0x40);
					} else {
						if (theme == 2)
							headerPaint.setColor(0xFF000000);
						else
							headerPaint.setColor(0xFFFFFFFF);
					}
	
					canvas.drawText(weekdaysNames2[i].substring(0, 1), cellX, y, headerPaint);
	
					cellX += cellWidth;
				}
	
				for (int i = 0; i < firstDay - 1; i++) {
					if (i == 0) {
						if (theme == 2)
							headerPaint.setARGB(0xFF, 0xE2, 0x67, 0x00);
						else
							headerPaint.setARGB(0xFF, 0xFF, 0xC0, 0x40);
					} else {
						if (theme == 2)
							headerPaint.setColor(0xFF000000);
						else
							headerPaint.setColor(0xFFFFFFFF);
					}
	
					canvas.drawText(weekdaysNames2[i].substring(0, 1), cellX, y, headerPaint);
	
					cellX += cellWidth;
				}
			} else {
				for (int i = firstDay - 1; i < 7; i++) {
					if (i == 0) {
						if (theme == 2)
							headerPaint.setARGB(0xFF, 0xE2, 0x67, 0x00);
						else
							headerPaint.setARGB(0xFF, 0xFF, 0xC0, 0x40);
					} else {
						if (theme == 2)
							headerPaint.setColor(0xFF000000);
						else
							headerPaint.setColor(0xFFFFFFFF);
					}
	
					canvas.drawText(weekdaysNames2[i], cellX, y, headerPaint);
	
					cellX += cellWidth;
				}
	
				for (int i = 0; i < firstDay - 1; i++) {
					if (i == 0) {
						if (theme == 2)
							headerPaint.setARGB(0xFF, 0xE2, 0x67, 0x00);
						else
							headerPaint.setARGB(0xFF, 0xFF, 0xC0, 0x40);
					} else {
						if (theme == 2)
							headerPaint.setColor(0xFF000000);
						else
							headerPaint.setColor(0xFFFFFFFF);
					}
	
					canvas.drawText(weekdaysNames2[i], cellX, y, headerPaint);
	
					cellX += cellWidth;
				}
	
				// Draw line
				canvas.drawRect(0, y + 4, canvasWidth, y + 5, eventBgPaint);
			}
		}

		// Draw calendar grid
		int x = (firstDayOfWeek) * cellWidth;
		// Day rows start one cell below the weekday header row.
		int gridTop = headerOffset + cellHeight;
		int y = gridTop;

		// The calendar is still on day 1 of the displayed month here, so this is that month's
		// length.
		int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// Hit areas are rebuilt each frame, only for days that have events and are not today.
		dayHitAreas.clear();

		for (int d = 1; d < daysInMonth + 1; d++) {
			// Today is drawn with todayPaint over the highlight and gets neither an event bar nor
			// a hit area.
			if ((displayYear == currentYear) && (displayMonth == currentMonth) && (d == currentDay))
				canvas.drawText(String.valueOf(d), textStart + x + (cellWidth - 1) / 2, y + (cellHeight - 1) / 2 + bodyTextSize / 2 - 1, todayPaint);
			else {
				if (eventsByDay.containsKey(d)) {
					// Event marker: a two-pixel bar along the bottom edge of the cell, inset on
					// non-zero themes.
					canvas.drawRect(textStart + x + 2 + cellInset, y + cellHeight - 2, textStart + x + cellWidth - 3 - cellInset, y + cellHeight, eventBgPaint);

					dayHitAreas.put(d, new DayHitArea(this, textStart + x, y, textStart + x + cellWidth, y + cellHeight));
				}

				if (theme != 0) {
					// Moves the calendar through the month only to test for Sunday; it is set back
					// to day 1 after the loop.
					calendar.set(Calendar.DATE, d);

					if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
						if (theme == 2)
							dayPaint.setARGB(0xFF, 0xE2, 0x67, 0x00);
						else
							dayPaint.setARGB(0xFF, 0xFF, 0xC0, 0x40);
					} else {
						if (theme == 2)
							dayPaint.setColor(0xFF000000);
						else
							dayPaint.setColor(0xFFFFFFFF);
					}
				}

				canvas.drawText(String.valueOf(d), textStart + x + (cellWidth - 1) / 2, y + (cellHeight - 1) / 2 + bodyTextSize / 2 - 1, dayPaint);
			}

			// Move to next column
			x += cellWidth;
			// x wraps to column 0 after the seventh column and y is recomputed from the day count;
			// with firstDayOfWeek 3, day 4 gives (4 + 3) / 7 = 1, so day 5 lands on the second
			// row.
			x %= cellWidth * 7;

			// Move to next row
			y = gridTop + cellHeight * ((d + firstDayOfWeek) / 7);
		}

		// Back to day 1 before MONTH is changed below, since a late date such as 31 would roll
		// over into the following month when a shorter month is set.
		calendar.set(Calendar.DATE, 1);

		// Draw next month fillers
		for (int d = 1; d < 15; d++) {
			// Fourteen following-month numbers continue from the cell after the last day, in the
			// grey week paint; rows past the bitmap's height fall outside the canvas.
			canvas.drawText(String.valueOf(d), textStart + x + (cellWidth - 1) / 2, y + (cellHeight - 1) / 2 + bodyTextSize / 2 - 1, weekPaint);

			// Move to next column
			x += cellWidth;
			x %= cellWidth * 7;

			// Move to next row
			y = gridTop + cellHeight * ((d + firstDayOfWeek + daysInMonth) / 7);
		}

		// Draw previous month fillers
		if (firstDay != dayOfWeek) {
			// Only runs when day 1 is not on the first weekday, i.e. when the first row has empty
			// leading cells.
			int month = displayMonth - 1;
			if (month < 0) {
				month = 0;

				calendar.set(Calendar.YEAR, displayYear - 1);
			}

			calendar.set(Calendar.MONTH, month);

			daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

			x = 0;

			// Fills columns 0 to firstDayOfWeek - 1 of the first row with the last days of the
			// previous month; a 30-day month and firstDayOfWeek 3 give 28, 29 and 30.
			for (int d = daysInMonth - firstDayOfWeek + 1; d < daysInMonth + 1; d++) {
				canvas.drawText(String.valueOf(d), textStart + x + (cellWidth - 1) / 2, gridTop + (cellHeight - 1) / 2 + bodyTextSize / 2 - 1, weekPaint);

				// Move to next column
				x += cellWidth;
				x %= cellWidth * 7;
			}
		}

		// Hands the finished frame to the inherited showBitmap.
		showBitmap(bitmap);
	}

	/**
	 * Query database for month events.
	 */
	private void loadMonthEvents() {
		// Cleared first, so the early return below leaves no day marked.
		eventsByDay.clear();

		int calendarId = PrefActivity.getCalendarId(mContext);

		if (calendarId == -1) // No calendars
		return;

		// Range from midnight on the first day of this month to midnight on the first day of the
		// next
		Calendar myCalendar = Calendar.getInstance(locale);
		myCalendar.setTimeZone(TimeZone.getDefault());
		// Bounds are local midnights in the default time zone; MILLISECOND is zeroed because set()
		// with date and time fields leaves it at the current value, and for December displayMonth
		// + 1 is 12, which the lenient Calendar rolls into January of the next year.
		myCalendar.set(Calendar.MILLISECOND, 0);
		// Set start month
		myCalendar.set(displayYear, displayMonth, 1, 0, 0, 0);

		// Get millis
		long millis1 = myCalendar.getTimeInMillis();

		// Set end month
		myCalendar.set(displayYear, displayMonth + 1, 1, 0, 0, 0);

		// Get millis
		long millis2 = myCalendar.getTimeInMillis();

		// Format to our selection string
		String[] selectionArgs = new String[] { Long.toString(millis1), Long.toString(millis2) };

		long id, start; // Cursor vars
		String title, rrule; // Cursor vars

		ContentResolver cr = mContext.getContentResolver();

		// Non-repeating events
		Cursor cur = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, "((" + CalendarContract.Instances.DTSTART + " >= ?) AND (" + CalendarContract.Instances.DTEND + " < ?))", selectionArgs, null);

		// Only events starting at or after the first midnight and ending before the next month's
		// first midnight are read, so one ending at or after that midnight is left out.
		while (cur.moveToNext()) {
			// Get the properties
			id = cur.getLong(0);
			// A preference of 0 keeps events of every calendar; otherwise rows whose calendar ID,
			// column 0, differs are skipped.
			if ((calendarId != 0) && (calendarId != id)) continue;
			// Column 4 is TITLE and column 6 is DTSTART in EVENT_PROJECTION; rows without a title
			// are ignored.
			title = cur.getString(4);
			start = cur.getLong(6);

			// Add to the events list if we have events for the day
			if (title != null) {
				// The day comes from the start time alone, so an event spanning several days marks
				// only its first day.
				myCalendar.setTimeInMillis(start);

				int day = myCalendar.get(Calendar.DAY_OF_MONTH);

				if (!eventsByDay.containsKey(day))
					eventsByDay.put(day, new ArrayList<String>());

				// Titles are appended in cursor order, and one day may hold the same title more
				// than once.
				eventsByDay.get(day).add(title);
			}
		}

		cur.close();

		// Recurring events
		cur = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, "((" + CalendarContract.Events.RRULE + " is not null))", null, null);

		// Every event with an RRULE is read regardless of date, and its occurrences are expanded
		// here rather than by the query.
		while (cur.moveToNext()) {
			// Get the properties
			id = cur.getLong(0);
			if ((calendarId != 0) && (calendarId != id)) continue;
			title = cur.getString(4);
			start = cur.getLong(6);
			// Column 8 is RRULE; the stored value is given the "RRULE:" prefix for the iterator
			// below.
			rrule = cur.getString(8);

			// Add to the events list if we have events for the day
			if (title != null) {
				// LocalDate months are 1-based, hence displayMonth + 1; for December the end bound
				// is built as January 1 of the next year, since month 13 is not valid for
				// LocalDate.
				LocalDate startRecurDate = new LocalDate(displayYear, (displayMonth + 1), 1);
				LocalDate endRecurDate = new LocalDate((displayMonth == 11) ? (displayYear + 1) : displayYear, (displayMonth == 11) ? 1 : (displayMonth + 2), 1);

				try {
					// Occurrences come in ascending order from the event's start date; those in
					// the range from the first of the month up to, but not including, the first of
					// the next are added by day of month.
					for (LocalDate fd : LocalDateIteratorFactory.createLocalDateIterable("RRULE:" + rrule, new LocalDate(start), true)) {
						if (!fd.isBefore(startRecurDate) && fd.isBefore(endRecurDate)) {
							int day = fd.getDayOfMonth();

							if (!eventsByDay.containsKey(day))
								eventsByDay.put(day, new ArrayList<String>());

							eventsByDay.get(day).add(title);
						}

						// Ends the scan once occurrences pass the month, so later dates of a long
						// or open-ended rule are not walked.
						if (fd.isAfter(endRecurDate)) break;
					}
				} catch (ParseException e) {
					// A rule that fails to parse is logged and only that event is skipped; the
					// remaining events still load.
					Logger.logError("calendarik", e.toString(), e);

					e.printStackTrace();
				}
			}
		}

		cur.close();
	}

	@Override
	public void onResume() {
		// Read preferences
		weekColumnShown = PrefActivity.isWeekColumnShown(mContext);
		// Preferences are read on every resume, so changed settings apply the next time the
		// control is shown.
		altWeekNumbers = PrefActivity.isAltWeekNumbers(mContext);

		theme = PrefActivity.getDisplayTheme(mContext);

		// Sizes are reset before adjusting so repeated resumes don't compound; non-zero themes get
		// 14-pixel headers and a 19-pixel title.
		bodyTextSize = 17;
		headerTextSize = 17;
		titleTextSize = 17;

		if (theme != 0) {
			headerTextSize -= 3;
			titleTextSize += 2;
		}

		titlePaint = new Paint();
		if (theme == 2)
			titlePaint.setColor(0xFF000000);
		else
			titlePaint.setColor(0xFFFFFFFF);

		titlePaint.setAntiAlias(true);
		titlePaint.setStyle(Paint.Style.FILL);
		titlePaint.setTextAlign(Paint.Align.CENTER);
		titlePaint.setTextSize(titleTextSize);
		titlePaint.setTypeface(Typeface.DEFAULT_BOLD);

		dayPaint = new Paint();
		if (theme == 2)
			dayPaint.setColor(0xFF000000);
		else
			dayPaint.setColor(0xFFFFFFFF);

		dayPaint.setAntiAlias(true);
		dayPaint.setStyle(Paint.Style.FILL);
		dayPaint.setTextAlign(Paint.Align.CENTER);
		dayPaint.setTextSize(bodyTextSize);
		dayPaint.setTypeface(Typeface.DEFAULT_BOLD);

		weekPaint = new Paint();
		weekPaint.setColor(0xFF888888);
		weekPaint.setAntiAlias(true);
		weekPaint.setStyle(Paint.Style.FILL);
		weekPaint.setTextAlign(Paint.Align.CENTER);
		weekPaint.setTextSize(bodyTextSize);
		weekPaint.setTypeface(Typeface.DEFAULT);

		highlightPaint = new Paint();
		highlightPaint.setStyle(Paint.Style.FILL);
		highlightPaint.setAntiAlias(true);

		eventBgPaint = new Paint();
		eventBgPaint.setStyle(Paint.Style.FILL);
		eventBgPaint.setAntiAlias(true);

		eventTextPaint = new Paint();
		if (theme == 2)
			eventTextPaint.setColor(0xFF000000);
		else
			eventTextPaint.setColor(0xFFFFFFFF);

		eventTextPaint.setAntiAlias(true);
		eventTextPaint.setStyle(Paint.Style.FILL);
		eventTextPaint.setTextAlign(Paint.Align.LEFT);
		// List text is two pixels smaller than the day numbers, while list rows still advance by
		// bodyTextSize.
		eventTextPaint.setTextSize(bodyTextSize - 2);
		eventTextPaint.setTypeface(Typeface.DEFAULT);

		headerPaint = new Paint();
		headerPaint.setAntiAlias(true);
		headerPaint.setStyle(Paint.Style.FILL);
		headerPaint.setTextAlign(Paint.Align.CENTER);
		headerPaint.setTextSize(headerTextSize);
		headerPaint.setTypeface(Typeface.DEFAULT_BOLD);

		todayPaint = new Paint();
		todayPaint.setAntiAlias(true);
		todayPaint.setStyle(Paint.Style.FILL);
		todayPaint.setTextAlign(Paint.Align.CENTER);
		todayPaint.setTextSize(bodyTextSize);
		todayPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// The colour scheme sets the event bar, highlight, header and today colours, and schemes 1
		// and 2 use darker variants on the white theme (2); any other value leaves these paints as
		// constructed.
		switch (PrefActivity.getColorScheme(mContext)) {
			case 0:
				eventBgPaint.setARGB(0xFF, 0x00, 0xA0, 0xFF);
				highlightPaint.setColor(0xFF0000FF);
				if (theme == 2)
					headerPaint.setColor(0xFF000000);
				else
					headerPaint.setColor(0xFFFFFFFF);
				todayPaint.setColor(0xFFFFFFFF);
				break;
			case 1:
				if (theme == 2) {
					eventBgPaint.setARGB(0xFF, 0x00, 0xA0, 0x00);
					highlightPaint.setARGB(0xFF, 0x00, 0xA0, 0x00);
					todayPaint.setColor(0xFFFFFFFF);
				} else {
					eventBgPaint.setColor(0xFF00FF00);
					highlightPaint.setColor(0xFF00FF00);
					todayPaint.setColor(0xFF444444);
				}

				headerPaint.setColor(0xFF444444);
				break;
			case 2:
				if (theme == 2) {
					eventBgPaint.setARGB(0xFF, 0xFF, 0x96, 0x00);
					highlightPaint.setARGB(0xFF, 0xFF, 0x96, 0x00);
					todayPaint.setColor(0xFFFFFFFF);
				} else {
					eventBgPaint.setColor(0xFFFFFF00);
					highlightPaint.setColor(0xFFFFFF00);
					todayPaint.setColor(0xFF444444);
				}
				headerPaint.setColor(0xFF444444);
				break;
		}

		// Current locale and date
		locale = Locale.getDefault();

		// locale is assigned before the calendar and before drawMonth, which also uses it in
		// loadMonthEvents.
		calendar = Calendar.getInstance(locale);
		calendar.setTimeZone(TimeZone.getDefault());

		// Each resume brings the view back to the current month and records today for the
		// highlight.
		displayYear = currentYear = calendar.get(Calendar.YEAR);
		displayMonth = currentMonth = calendar.get(Calendar.MONTH);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		// Draw calendar
		drawMonth();
	}

	@Override
	public void onSwipe(int direction) {
		// In list mode direction 0 shows the next page and 1 the previous one, and other
		// directions do nothing; in month mode 0 and 1 step the year, 2 and 3 the month.
		if (eventListMode) { // Event list
			switch (direction) {
				case 0:
					// eventListPage holds the number of the next unshown event, so this holds
					// while events remain; with 20 events after the first page, 20 >= 10.
					if (dayEvents.size() >= eventListPage) {
						// Our bitmap containing the list text
						bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmapConfig);
						bitmap.setDensity(160);

						// Create canvas
						canvas = new Canvas(bitmap);

						// Clear background if white theme
						if (theme == 2)
							canvas.drawColor(0xFFFFFFFF);

						// First draw the header
						int y = bodyTextSize;

						// The header shares the list paint, so its alignment and typeface are
						// switched for the header and restored before the items.
						eventTextPaint.setTextAlign(Paint.Align.CENTER);
						eventTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
						canvas.drawText(selectedDay + " " + monthTitle, canvasWidth / 2, y, eventTextPaint);
						eventTextPaint.setTextAlign(Paint.Align.LEFT);
						eventTextPaint.setTypeface(Typeface.DEFAULT);

						// A page fits nine items: y runs 34, 51 and so on to 170, and a tenth row
						// at 187 would exceed 176; eventListPage advances with each printed item.
						for (String item : dayEvents.subList(eventListPage - 1, dayEvents.size())) {
							// Increment y
							y += bodyTextSize;

							if (y > canvasHeight) break;

							canvas.drawText(eventListPage++ + ". " + item, 2, y, eventTextPaint);
						}

						showBitmap(bitmap);
					}

					break;
				case 1:
					// True only past the first page, where the first item shown was number 10 or
					// later.
					if (eventListPage > 10) {
						// Our bitmap containing the list text
						bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmapConfig);
						bitmap.setDensity(160);

						// Create canvas
						canvas = new Canvas(bitmap);

						// Clear background if white theme
						if (theme == 2)
							canvas.drawColor(0xFFFFFFFF);

						// First draw the header
						int y = bodyTextSize;

						eventTextPaint.setTextAlign(Paint.Align.CENTER);
						eventTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
						canvas.drawText(selectedDay + " " + monthTitle, canvasWidth / 2, y, eventTextPaint);
						eventTextPaint.setTextAlign(Paint.Align.LEFT);
						eventTextPaint.setTypeface(Typeface.DEFAULT);

						// Step back to the first event of the previous page
						eventListPage--;
						// From 19, after the second of three full pages, 18 is a multiple of 9 so
						// 17 is subtracted, giving 1; from 21, after a last page showing 19 and
						// 20, 20 % 9 is 2 so 10 is subtracted, giving 10.
						eventListPage -= ((eventListPage % 9 == 0) ? 9 : eventListPage % 9) + 8;

						// Math.max keeps the sublist start from going below index 0.
						for (String item : dayEvents.subList(Math.max(0, eventListPage - 1), dayEvents.size())) {
							// Increment y
							y += bodyTextSize;

							if (y > canvasHeight) break;

							canvas.drawText(eventListPage++ + ". " + item, 2, y, eventTextPaint);
						}

						showBitmap(bitmap);
					}

					break;
			}
		} else { // Calendar
			switch (direction) {
				case 0:
					displayYear--;
					break;
				case 1:
					displayYear++;
					break;
				case 2:
					displayMonth++;

					// Month steps carry into the year: December plus one becomes January of the
					// next year, and January minus one December of the previous.
					if (displayMonth > Calendar.DECEMBER) {
						displayYear++;
						displayMonth = Calendar.JANUARY;
					}

					break;
				case 3:
					displayMonth--;

					if (displayMonth < 0) {
						displayYear--;
						displayMonth = Calendar.DECEMBER;
					}
					break;
			}

			drawMonth();
		}
	}

	@Override
	public void onTouch(ControlTouchEvent event) {
		// Only action code 2 is handled; every other action reaches default and does nothing.
		switch (event.getAction()) {
			case 2:
				if (eventListMode) {
					// While the list is open a touch anywhere returns to the month grid.
					eventListMode = false;
					// Redraw calendar
					drawMonth();
					// drawMonth has already rebuilt eventsByDay with new lists, so this clears
					// only the list held by the closed view.
					dayEvents.clear();
				} else {
					// With no marked days there is nothing to open.
					if (dayHitAreas.size() == 0) break;
					int eventX = event.getX();
					int eventY = event.getY();
					boolean noHit = true;

					for (Map.Entry<Integer, DayHitArea> item : dayHitAreas.entrySet()) {
						DayHitArea hitArea = item.getValue();

						// Strict comparisons exclude the cell edges, and noHit lets only the first
						// matching entry, in HashMap iteration order, open a list.
						if (noHit && (eventX > hitArea.left) && (eventY > hitArea.top) && (eventX < hitArea.right) && (eventY < hitArea.bottom)) {
							noHit = false;
							selectedDay = item.getKey();
							dayEvents = eventsByDay.get(selectedDay);

							// Our bitmap containing the list text
							bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmapConfig);
							bitmap.setDensity(160);

							// Create canvas
							canvas = new Canvas(bitmap);

							// Clear background if white theme
							if (theme == 2)
								canvas.drawColor(0xFFFFFFFF);

							// First event on first page
							eventListPage = 1;

							// First draw the header
							int y = bodyTextSize;

							eventTextPaint.setTextAlign(Paint.Align.CENTER);
							eventTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
							canvas.drawText(selectedDay + " " + monthTitle, canvasWidth / 2, y, eventTextPaint);
							eventTextPaint.setTextAlign(Paint.Align.LEFT);
							eventTextPaint.setTypeface(Typeface.DEFAULT);

							// Same nine-row layout as a swipe page; eventListPage ends one past
							// the last number shown, which onSwipe relies on.
							for (String eventItem : dayEvents) {
								// Increment y
								y += bodyTextSize;

								if (y > canvasHeight) {
									break;
								}

								canvas.drawText(eventListPage++ + ". " + eventItem, 2, y, eventTextPaint);
							}

							showBitmap(bitmap);

							// Set after drawing, so the next touch closes the list and swipes page
							// through it.
							eventListMode = true;
						}
					}

					// No exact hit: retry with areas widened by one cell
					if (noHit) {
						for (Map.Entry<Integer, DayHitArea> item : dayHitAreas.entrySet()) {
							DayHitArea hitArea = item.getValue();

							// The widened box reaches one cell beyond each side, so neighbouring
							// marked days can overlap; the first entry in iteration order wins.
							if (noHit && (eventX > hitArea.left - cellWidth) && (eventY > hitArea.top - cellHeight) && (eventX < hitArea.right + cellWidth) && (eventY < hitArea.bottom + cellHeight)) {
								noHit = false;
								selectedDay = item.getKey();
								dayEvents = eventsByDay.get(selectedDay);

								// Our bitmap containing the list text
								bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, bitmapConfig);
								bitmap.setDensity(160);

								// Create canvas
								canvas = new Canvas(bitmap);

								// Clear background if white theme
								if (theme == 2)
									canvas.drawColor(0xFFFFFFFF);

								// First event on first page
								eventListPage = 1;

								// First draw the header
								int y = bodyTextSize;

								eventTextPaint.setTextAlign(Paint.Align.CENTER);
								eventTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
								canvas.drawText(selectedDay + " " + monthTitle, canvasWidth / 2, y, eventTextPaint);
								eventTextPaint.setTextAlign(Paint.Align.LEFT);
								eventTextPaint.setTypeface(Typeface.DEFAULT);

								for (String eventItem : dayEvents) {
									// Increment y
									y += bodyTextSize;

									if (y > canvasHeight) {
										break;
									}

									canvas.drawText(eventListPage++ + ". " + eventItem, 2, y, eventTextPaint);
								}

								showBitmap(bitmap);

								eventListMode = true;
							}
						}
					}
				}
			default:
				break;
		}
	}
}
