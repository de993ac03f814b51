/*
 * Preference click handler that asks its PrefActivity to show dialog 1 and returns true to mark
 * the click as handled.
 */
package com.sonyericsson.extras.liveware.extension.calendarik;

import android.preference.Preference;

// Opens dialog 1 when the preference is clicked
class SettingsClickListener implements Preference.OnPreferenceClickListener {
    final PrefActivity activity;

    SettingsClickListener(PrefActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showDialog(1);

        return true;
    }
}
