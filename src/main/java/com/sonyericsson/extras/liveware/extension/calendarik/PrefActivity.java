/*
 * Shows the preferences declared in R.xml.preferences and fills the calendar list from the phone's
 * calendar provider each time the screen is created. It answers dialog id 1 with the help text.
 * Every choice is stored as a string or boolean in the default shared preferences. The static
 * getters read the choices back from there, parse list values to int and fall back to defaults
 * when nothing has been chosen yet.
 */
package com.sonyericsson.extras.liveware.extension.calendarik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen: what the watch control draws. CalendarControl reads the choices through the
 * static getters.
 */
public class PrefActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		fillCalendars((ListPreference)findPreference("calendar"));

		findPreference("help").setOnPreferenceClickListener(new SettingsClickListener(this));
	}

	/**
	 * Lists "All calendars" (0) and the phone's calendars by id, or only "No calendars" (-1) when
	 * the phone has none.
	 */
	private void fillCalendars(ListPreference list) {
		List<String> names = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();

		// Column 0 is the id and column 1 the display name. A null cursor is treated the same as a
		// phone with no calendars.
		Cursor cur = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[] { CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME }, null, null, null);

		if (cur != null) {
			while (cur.moveToNext()) {
				ids.add(cur.getString(0));
				names.add(cur.getString(1));
			}

			cur.close();
		}

		// With calendars Home (id 1) and Work (id 2), the entries become All calendars, Home, Work
		// and the values 0, 1, 2. The values stay strings because ListPreference stores strings.
		if (ids.isEmpty()) {
			names.add(getString(R.string.no_calendars));
			ids.add("-1");
		} else {
			names.add(0, getString(R.string.all_calendars));
			ids.add(0, "0");
		}

		list.setEntries(names.toArray(new String[0]));
		list.setEntryValues(ids.toArray(new String[0]));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1, the help dialog, is built here; any other id gets the default handling.
		if (id != 1)
			return super.onCreateDialog(id);

		return new AlertDialog.Builder(this)
			.setTitle(R.string.help_title)
			.setMessage(R.string.help_text)
			.setPositiveButton(android.R.string.ok, new DialogCancelListener(this))
			.create();
	}

	private static SharedPreferences prefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/** Calendar to show: 0 for all, -1 for none to read. */
	public static int getCalendarId(Context ctx) {
		// Parses the stored list value, so "-1" from the no-calendars entry gives -1 and a
		// preference that was never set gives 0.
		return Integer.parseInt(prefs(ctx).getString("calendar", "0"));
	}

	/** Display theme: 0 with the grid header and week column, 1, or 2 for white. */
	public static int getDisplayTheme(Context ctx) {
		return Integer.parseInt(prefs(ctx).getString("theme", "0"));
	}

	/** Colour scheme: 0 blue, 1 green, 2 yellow. */
	public static int getColorScheme(Context ctx) {
		return Integer.parseInt(prefs(ctx).getString("color_scheme", "0"));
	}

	public static boolean isWeekColumnShown(Context ctx) {
		return prefs(ctx).getBoolean("week_column", false);
	}

	public static boolean isAltWeekNumbers(Context ctx) {
		return prefs(ctx).getBoolean("alt_week_numbers", false);
	}
}
