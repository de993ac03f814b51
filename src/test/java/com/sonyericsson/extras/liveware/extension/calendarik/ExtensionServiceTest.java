/*
 * Sends intents through a real ExtensionService built by Robolectric, addressed as the host would
 * send them. It checks that each start or swipe turns into exactly one frame for Watch.HOST.
 */
package com.sonyericsson.extras.liveware.extension.calendarik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtensionServiceTest {
	@Test
	public void startAndSwipeIntentsSendFramesToTheHost() {
		Watch.registerCalendarProvider();
		ExtensionService service = Robolectric.buildService(ExtensionService.class).create().get();

		Watch.send(service, new Intent(ExtensionService.ACTION_START));
		// Direction 2 moves one month ahead, so the second frame shows next month, where today's
		// cell is not highlighted.
		Watch.send(service, new Intent(ExtensionService.ACTION_SWIPE).putExtra(ExtensionService.EXTRA_DIRECTION, 2));

		List<Bitmap> frames = Watch.frames();
		assertEquals(2, frames.size());
		assertEquals(220, frames.get(0).getWidth());
		assertEquals(176, frames.get(0).getHeight());

		// Today is highlighted in this month's frame and not in the next month's.
		int[] cell = Watch.todayCell();
		assertEquals(Color.BLUE, frames.get(0).getPixel(cell[0] + 1, cell[1] + 1));
		assertNotEquals(Color.BLUE, frames.get(1).getPixel(cell[0] + 1, cell[1] + 1));
	}
}
