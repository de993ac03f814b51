/*
 * Opens PrefActivity under Robolectric against the calendar provider stub and checks the calendar
 * list it builds. It also checks that values set on its preferences come back through the static
 * getters, and that the help entry opens a dialog that its button closes.
 */
package com.sonyericsson.extras.liveware.extension.calendarik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {
	@Before
	public void setUp() {
		// Registered before any activity is built, because onCreate queries the provider to fill
		// the calendar list.
		Watch.registerCalendarProvider();
	}

	@Test
	public void screenListsCalendarsAndChoicesReachTheControl() {
		Watch.addCalendar("Home");
		Watch.addCalendar("Work");
		PrefActivity activity = Robolectric.buildActivity(PrefActivity.class).setup().get();

		ListPreference calendars = (ListPreference)activity.findPreference("calendar");
		assertArrayEquals(new CharSequence[] { "All calendars", "Home", "Work" }, calendars.getEntries());
		// The stub's fresh SQLite table gives the first two calendars rowids 1 and 2, which follow
		// the "0" of All calendars.
		assertArrayEquals(new CharSequence[] { "0", "1", "2" }, calendars.getEntryValues());
		assertEquals(0, PrefActivity.getCalendarId(activity));
		assertEquals(0, PrefActivity.getDisplayTheme(activity));
		assertFalse(PrefActivity.isWeekColumnShown(activity));

		// Setting a value on a preference stores it in the default shared preferences, which the
		// getters below read.
		calendars.setValue("2");
		((ListPreference)activity.findPreference("theme")).setValue("2");
		((ListPreference)activity.findPreference("color_scheme")).setValue("1");
		((CheckBoxPreference)activity.findPreference("week_column")).setChecked(true);
		((CheckBoxPreference)activity.findPreference("alt_week_numbers")).setChecked(true);
		assertEquals(2, PrefActivity.getCalendarId(activity));
		assertEquals(2, PrefActivity.getDisplayTheme(activity));
		assertEquals(1, PrefActivity.getColorScheme(activity));
		assertTrue(PrefActivity.isWeekColumnShown(activity));
		assertTrue(PrefActivity.isAltWeekNumbers(activity));
	}

	@Test
	public void noCalendarsListsOnlyNoCalendars() {
		PrefActivity activity = Robolectric.buildActivity(PrefActivity.class).setup().get();

		ListPreference calendars = (ListPreference)activity.findPreference("calendar");
		assertArrayEquals(new CharSequence[] { "No calendars" }, calendars.getEntries());
		// The only value is "-1", so choosing it makes getCalendarId return -1.
		calendars.setValueIndex(0);
		assertEquals(-1, PrefActivity.getCalendarId(activity));
	}

	@Test
	public void helpEntryOpensDialogThatItsButtonCloses() {
		PrefActivity activity = Robolectric.buildActivity(PrefActivity.class).setup().get();
		ListView list = activity.getListView();
		int help = activity.findPreference("help").getOrder();
		// The help entry's order serves as its position in the list view.
		list.performItemClick(null, help, help);

		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dismissal runs on the main looper, so the looper must be idled before the dialog
		// reads as closed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
