/*
 * Keeps one CalendarControl per host package for the service's whole life and turns each start,
 * swipe or touch intent into the matching call on it. The control is created on the first intent
 * from a host, whatever its action. Later intents from that host always reach the same control, so
 * its month and list state carry over from one intent to the next.
 */
package com.sonyericsson.extras.liveware.extension.calendarik;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's start: the host app sends its intents here, and each is forwarded to the
 * CalendarControl kept for that host.
 */
public class ExtensionService extends Service {
	public static final String ACTION_START = "com.sonyericsson.extras.liveware.extension.calendarik.START";
	public static final String ACTION_SWIPE = "com.sonyericsson.extras.liveware.extension.calendarik.SWIPE";
	public static final String ACTION_TOUCH = "com.sonyericsson.extras.liveware.extension.calendarik.TOUCH";

	/** Package of the host app that sent the intent. */
	public static final String EXTRA_HOST_PACKAGE = "host_package";
	/** Swipe direction, as CalendarControl.onSwipe takes it. */
	public static final String EXTRA_DIRECTION = "direction";
	/** Touch action, x and y. */
	public static final String EXTRA_TOUCH_ACTION = "touch_action";
	public static final String EXTRA_X = "x";
	public static final String EXTRA_Y = "y";

	/**
	 * Keyed by the EXTRA_HOST_PACKAGE value. A HashMap takes a null key, so intents that lack that
	 * extra all share one control.
	 */
	private final Map<String, CalendarControl> controls = new HashMap<String, CalendarControl>();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String host = intent.getStringExtra(EXTRA_HOST_PACKAGE);
		CalendarControl control = controls.get(host);

		if (control == null) {
			control = new CalendarControl(this, host);
			controls.put(host, control);
		}

		String action = intent.getAction();

		// Any other action still leaves a control created for the host, but nothing is called on
		// it.
		if (ACTION_START.equals(action))
			control.onResume();
		else if (ACTION_SWIPE.equals(action))
			control.onSwipe(intent.getIntExtra(EXTRA_DIRECTION, 0));
		else if (ACTION_TOUCH.equals(action))
			control.onTouch(new ControlTouchEvent(intent.getIntExtra(EXTRA_TOUCH_ACTION, 0), intent.getIntExtra(EXTRA_X, 0), intent.getIntExtra(EXTRA_Y, 0)));

		// The service is not recreated after the system kills it unless new intents arrive, and
		// the controls and their state go with the process.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered, so clients reach the service only through startService.
		return null;
	}
}
