// Stand-in for the phone's calendar provider (authority com.android.calendar): a small ContentProvider
// over an in-memory SQLite database, with the calendars and events columns that the app reads.
// Tests and the example register it with Robolectric.setupContentProvider and insert rows into it.
package com.android.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The database lives in memory, so its rows last only as long as this provider instance,
		// unlike the phone's stored calendars.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, calendar_color_index TEXT)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, rrule TEXT, rdate TEXT)");
		// Events are read with the columns of their calendar, as on the phone.
		db.execSQL("CREATE VIEW events_view AS SELECT events.*, calendar_displayName, calendar_color_index FROM events LEFT JOIN calendars ON calendar_id = calendars._id");
		return true;
	}

	/** The table that the URI's first path segment names. */
	private static String table(Uri uri) {
		String name = uri.getPathSegments().get(0);
		if (!name.equals("events") && !name.equals("calendars"))
			throw new IllegalArgumentException("Unknown URI " + uri);
		return name;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String name = table(uri);
		return db.query(name.equals("events") ? "events_view" : name, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas Android's calendar provider reports a MIME type for its URIs.
		return null;
	}
}
