/*
 * Drives a CalendarControl directly, without the service, and checks the frames it sends by
 * decoding them through Watch and reading single pixels. Each test registers a fresh calendar
 * provider stub, adds calendars and events, and sets preferences. It then calls onResume, onSwipe
 * and onTouch in the order a host would. Pixel positions come from Watch.cell, which assumes theme
 * 0 without the week column.
 */
package com.sonyericsson.extras.liveware.extension.calendarik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarControlTest {
	private Context context;
	private CalendarControl control;

	/** December of next year: never the current month, and the month whose end bound wraps. */
	private final int year = Calendar.getInstance().get(Calendar.YEAR) + 1;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Watch.registerCalendarProvider();
		control = new CalendarControl(context, Watch.HOST);
	}

	/**
	 * onResume shows the current month, swipe 1 moves one year ahead and swipe 2 one month ahead.
	 * The loop therefore ends in December of next year, the year the field names. Each step sends
	 * a frame, so the last frame is December.
	 */
	private void showDecember() {
		control.onResume();
		control.onSwipe(1);
		while (control.displayMonth != 11)
			control.onSwipe(2);
	}

	private Bitmap lastFrame() {
		List<Bitmap> frames = Watch.frames();
		return frames.get(frames.size() - 1);
	}

	/** Whether the day's cell has an event bar along its bottom edge. */
	private boolean marked(Bitmap frame, int day) {
		int[] cell = Watch.cell(year, 11, day);
		// Cells are 22 pixels high, so y offset 20 sits on the bottom edge. Anything but the black
		// background there counts as a bar.
		return frame.getPixel(cell[0] + 12, cell[1] + 20) != Color.BLACK;
	}

	private void touch(int action, int day) {
		int[] cell = Watch.cell(year, 11, day);
		control.onTouch(new ControlTouchEvent(action, cell[0] + 12, cell[1] + 11));
	}

	private void choose(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	@Test
	public void startSendsMonthFrameWithTodayHighlighted() {
		control.onResume();

		List<Bitmap> frames = Watch.frames();
		assertEquals(1, frames.size());
		Bitmap frame = frames.get(0);
		assertEquals(220, frame.getWidth());
		assertEquals(176, frame.getHeight());

		int[] cell = Watch.todayCell();
		assertEquals(Color.BLUE, frame.getPixel(cell[0] + 1, cell[1] + 1));
		// A pixel one cell-height away must stay black, so the highlight fills only today's cell.
		// The probe looks upward for the lower rows, where y is above 100: the fourth row starts
		// at 44 + 3 × 22 = 110. This keeps the probe inside the 176-pixel frame.
		assertEquals(Color.BLACK, frame.getPixel(cell[0] + 1, cell[1] + 1 + (cell[1] > 100 ? -22 : 22)));
	}

	@Test
	public void themeAndWeekColumnMoveTheGrid() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_column", true).commit();
		control.onResume();
		int[] cell = Watch.todayCell();
		// The week column moves the grid 13 pixels right, so the highlight reaches into the next cell.
		assertEquals(Color.BLUE, lastFrame().getPixel(cell[0] + 35, cell[1] + 1));

		// (0, 175) is the bottom-left pixel of the 220 by 176 frame, which theme 2 paints white.
		choose("theme", "2");
		control.onResume();
		assertEquals(Color.WHITE, lastFrame().getPixel(0, 175));
	}

	@Test
	public void eventsMarkTheirDaysAndBadRuleIsSkipped() {
		long home = Watch.addCalendar("Home");
		// An RRULE that cannot be parsed must not stop the other events from drawing; the log
		// check below shows that it was reported.
		Watch.addEvent(home, "Broken", year, 11, 2, "FREQ=SOMETIMES");
		Watch.addEvent(home, "Dentist", year, 11, 10, null);
		// A weekly Monday rule begun two years earlier, with no end, must still mark every Monday
		// of December.
		Watch.addEvent(home, "Gym", year - 2, 0, 1, "FREQ=WEEKLY;BYDAY=MO");
		// Late on the last days of November and December: only the second belongs to December.
		Watch.addEvent(home, "Party", year, 10, 30, null);
		Watch.addEvent(home, "Eve", year, 11, 31, null);

		showDecember();

		Bitmap frame = lastFrame();
		assertTrue(marked(frame, 10));
		assertTrue(marked(frame, 31));
		Calendar day = Calendar.getInstance();
		// Day 31 is left out because Eve marks it. Every other day except the 10th must be marked
		// exactly when it is a Monday, which also shows that Party on November 30 does not spill
		// into December 1.
		for (int d = 1; d <= 30; d++) {
			day.set(year, 11, d);
			if (d != 10)
				assertEquals("day " + d, day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY, marked(frame, d));
		}
		assertTrue(ShadowLog.getLogsForTag("calendarik").size() > 0);
	}

	@Test
	@Config(qualifiers = "en-rEG")
	public void saturdayWeekStartPlacesTheDays() {
		long home = Watch.addCalendar("Home");
		Watch.addEvent(home, "Dentist", year, 11, 10, null);
		showDecember();
		assertTrue(marked(lastFrame(), 10));
	}

	@Test
	public void chosenCalendarFiltersEvents() {
		long home = Watch.addCalendar("Home");
		long work = Watch.addCalendar("Work");
		Watch.addEvent(home, "Dentist", year, 11, 10, null);
		Watch.addEvent(work, "Meeting", year, 11, 3, null);

		choose("calendar", String.valueOf(home));
		showDecember();
		assertTrue(marked(lastFrame(), 10));
		assertFalse(marked(lastFrame(), 3));

		// -1 is the value stored when no calendar exists, and it leaves every day unmarked.
		choose("calendar", "-1");
		showDecember();
		assertFalse(marked(lastFrame(), 10));
	}

	@Test
	public void swipesChangeMonthAndYearWrappingTheYear() {
		control.onResume();
		int month = control.displayMonth;
		int thisYear = control.displayYear;

		control.onSwipe(1);
		assertEquals(thisYear + 1, control.displayYear);
		control.onSwipe(0);
		assertEquals(thisYear, control.displayYear);

		for (int i = 0; i < 12; i++)
			control.onSwipe(2);
		assertEquals(month, control.displayMonth);
		assertEquals(thisYear + 1, control.displayYear);

		for (int i = 0; i < 12; i++)
			control.onSwipe(3);
		assertEquals(month, control.displayMonth);
		assertEquals(thisYear, control.displayYear);
		// 1 frame from onResume, plus 2 year swipes, plus 24 month swipes makes 27, so every swipe
		// sends a frame.
		assertEquals(27, Watch.frames().size());
	}

	@Test
	public void touchReleaseOnMarkedDayShowsItsEvents() {
		long home = Watch.addCalendar("Home");
		Watch.addEvent(home, "Dentist", year, 11, 10, null);
		Watch.addEvent(home, "Gym", year, 11, 17, null);
		Watch.addEvent(home, "Lunch", year, 11, 17, null);
		showDecember();
		int frames = Watch.frames().size();

		// Action 0 is not a release, so no list opens.
		touch(0, 17);
		assertFalse(control.eventListMode);

		// An exact hit wins over the widened area of day 10 above it.
		touch(2, 17);
		assertTrue(control.eventListMode);
		assertEquals(17, control.selectedDay);
		assertEquals(Arrays.asList("Gym", "Lunch"), control.dayEvents);
		assertEquals(frames + 1, Watch.frames().size());

		// Back to the month, then a touch below a marked day finds it by the widened area.
		touch(2, 17);
		// Day 24 is one row below the 17th and has no event, so the release is matched to the 17th
		// above it.
		touch(2, 24);
		assertTrue(control.eventListMode);
		assertEquals(17, control.selectedDay);
	}

	@Test
	public void listPagesForwardAndBack() {
		long home = Watch.addCalendar("Home");
		for (int i = 1; i <= 12; i++)
			Watch.addEvent(home, "Event " + i, year, 11, 10, null);
		showDecember();
		touch(2, 10);
		// The page field reads 10 on opening and 13 after one forward swipe. A second forward
		// swipe sends no frame, and the same holds for a swipe back past 10.
		assertEquals(10, control.eventListPage);
		int frames = Watch.frames().size();

		control.onSwipe(0);
		assertEquals(13, control.eventListPage);
		control.onSwipe(0);
		assertEquals(frames + 1, Watch.frames().size());

		control.onSwipe(1);
		assertEquals(10, control.eventListPage);
		control.onSwipe(1);
		assertEquals(frames + 2, Watch.frames().size());
	}

	@Test
	public void touchInListModeReturnsToMonth() {
		long home = Watch.addCalendar("Home");
		Watch.addEvent(home, "Dentist", year, 11, 10, null);
		showDecember();
		touch(2, 10);
		assertTrue(control.eventListMode);

		// A release at (0, 0), outside any cell, is enough to leave the list.
		control.onTouch(new ControlTouchEvent(2, 0, 0));
		assertFalse(control.eventListMode);
		assertTrue(marked(lastFrame(), 10));
	}
}
