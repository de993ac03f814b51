/*
 * Plays a short session against a real ExtensionService: a start, a release on the marked day to
 * open its event list, and a release at (0, 0) to go back. Then come swipe 2 and swipe 1, and
 * every frame sent to the host is saved as a numbered PNG. Last, it builds the settings activity
 * as the launcher would and saves a picture of its whole window beside the frames.
 */
package com.sonyericsson.extras.liveware.extension.calendarik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * The example: plays the host app and the watch, and writes what they would show to
 * target/frames. Not a test, so surefire's default run skips it: mvn -B test -Dtest=WatchHost.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchHost {
	private ExtensionService service;

	@Test
	public void run() throws IOException {
		Watch.registerCalendarProvider();
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH);
		// Today's cell takes no taps, so the marked day is another one.
		int day = now.get(Calendar.DAY_OF_MONTH) == 10 ? 12 : 10;
		long home = Watch.addCalendar("Home");
		Watch.addEvent(home, "Dentist", year, month, day, null);
		Watch.addEvent(home, "Call the garage", year, month, day, null);
		// Weekly on Mondays and Thursdays from the 1st with no end, so it also marks days in the
		// months that the later swipes show.
		Watch.addEvent(home, "Gym", year, month, 1, "FREQ=WEEKLY;BYDAY=MO,TH");

		service = Robolectric.buildService(ExtensionService.class).create().get();
		send(new Intent(ExtensionService.ACTION_START));
		int[] cell = Watch.cell(year, month, day);
		// Offsets 12 and 11 land inside the 25 by 22 cell of the marked day.
		touch(cell[0] + 12, cell[1] + 11);
		touch(0, 0);
		send(new Intent(ExtensionService.ACTION_SWIPE).putExtra(ExtensionService.EXTRA_DIRECTION, 2));
		send(new Intent(ExtensionService.ACTION_SWIPE).putExtra(ExtensionService.EXTRA_DIRECTION, 1));

		File dir = new File("target/frames");
		dir.mkdirs();
		List<Bitmap> frames = Watch.frames();
		for (int i = 0; i < frames.size(); i++)
			write(frames.get(i), new File(dir, String.format("%02d.png", i + 1)));

		// The settings screen, opened as the launcher opens it.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup takes the activity through create, start and resume and makes it visible, so its
		// decor view has a size to draw.
		View screen = Robolectric.buildActivity(PrefActivity.class, launch).setup().get().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		write(picture, new File(dir, "settings.png"));
	}

	private void send(Intent intent) {
		Watch.send(service, intent);
	}

	/** A touch released at x, y. */
	private void touch(int x, int y) {
		send(new Intent(ExtensionService.ACTION_TOUCH).putExtra(ExtensionService.EXTRA_TOUCH_ACTION, 2).putExtra(ExtensionService.EXTRA_X, x).putExtra(ExtensionService.EXTRA_Y, y));
	}

	private static void write(Bitmap bitmap, File file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
