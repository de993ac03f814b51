/*
 * Dialog button listener that cancels whichever dialog reports the click, holding a reference to
 * the PrefActivity that created it.
 */
package com.sonyericsson.extras.liveware.extension.calendarik;

import android.content.DialogInterface;

// Cancels the dialog when a button is clicked
class DialogCancelListener implements DialogInterface.OnClickListener {
    final PrefActivity activity;

    DialogCancelListener(PrefActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
