// Stand-in for the watch SDK's touch event, which no registry serves; written from the calls of
// CalendarControl.
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlTouchEvent {
	private final int action, x, y;

	public ControlTouchEvent(int action, int x, int y) {
		this.action = action;
		this.x = x;
		this.y = y;
	}

	/** Touch action; 2 is a release. */
	public int getAction() {
		return action;
	}

	/** X in frame pixels. */
	public int getX() {
		return x;
	}

	/** Y in frame pixels. */
	public int getY() {
		return y;
	}
}
