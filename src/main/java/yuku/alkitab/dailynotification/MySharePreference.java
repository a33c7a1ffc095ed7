package yuku.alkitab.dailynotification;

import android.content.Context;

import yuku.afw.storage.Preferences;

public class MySharePreference {

    /**
     * The prayer notification switch, the same value the switch writes under "PRAYER_NOTIFICATION"
     * (on unless it was turned off).
     */
    public static boolean getVerseNotification(Context context) {
        return Preferences.getBoolean("PRAYER_NOTIFICATION", true);
    }
}
