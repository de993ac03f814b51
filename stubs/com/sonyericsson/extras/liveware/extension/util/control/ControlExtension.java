// Stand-in for the watch SDK's control base class, which no registry serves; written from the
// calls of CalendarControl. The host calls the hooks; showBitmap hands a frame back to the host.
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ControlExtension {
	/** Action of the Intent that carries a frame to the host. */
	public static final String ACTION_FRAME = "com.sonyericsson.extras.liveware.extension.util.FRAME";

	/** Extra of that Intent: the frame as PNG bytes. */
	public static final String EXTRA_PNG = "png";

	/** The extension's context. */
	protected final Context mContext;

	/** Package of the host app that shows the frames. */
	private final String hostAppPackageName;

	public ControlExtension(Context context, String hostAppPackageName) {
		mContext = context;
		this.hostAppPackageName = hostAppPackageName;
	}

	/** The host starts or resumes the control. */
	public void onResume() {
	}

	/** The user swipes on the watch in a direction. */
	public void onSwipe(int direction) {
	}

	/** The user touches the watch's screen. */
	public void onTouch(ControlTouchEvent event) {
	}

	/** Sends a frame, PNG-encoded, to the host. */
	protected void showBitmap(Bitmap bitmap) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		mContext.sendBroadcast(new Intent(ACTION_FRAME).setPackage(hostAppPackageName).putExtra(EXTRA_PNG, png.toByteArray()));
	}
}
