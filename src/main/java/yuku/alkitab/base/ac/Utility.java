/*
 * Shared app state and preference helpers. Static fields carry choices between screens: the picked
 * language's volumes, a pending chapter action and the audio-screen flag. Counters and settings
 * live in a private SharedPreferences file named "utility". The sleep timer pairs a stored minute
 * value with a main-thread Handler that pauses playback through NotificationService.
 */
package yuku.alkitab.base.ac;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

import yuku.alkitab.audiobible.bean.VolumeBean;
import yuku.alkitab.audiobible.player.NotificationService;
import yuku.alkitab.dbt4.CommonUtils;

public class Utility {
    public static final String AUDIO_BASE_URL = CommonUtils.AUDIO_BASE_URL;
    public static final String AUDIO_URL = CommonUtils.AUDIO_URL;
    public static final String AUDIO_URL_SYNC = CommonUtils.AUDIO_URL_SYNC;

    /** Volumes of the language picked last, read from its volume file. */
    public static ArrayList<VolumeBean> bookListComman;

    /** What a chapter row's tap asked for, while its audio URL is looked up. */
    public static int CLICK_ON_AUDIO_FUNCTION;
    /**
     * Values for CLICK_ON_AUDIO_FUNCTION.
     */
    public static final int CLICK_ON_AUDIO_DOWNLOAD = 1;
    public static final int CLICK_ON_AUDIO_PLAYLIST = 2;
    public static final int CLICK_ON_SHARE_AUDIO = 3;

    /**
     * Keys for getStringPrefs and setStringPrefs.
     */
    public static final String PREF_KEY_FILE_NAME = "file_name";
    public static final String PREF_KEY_LANGUAGE_NAME = "language_name";
    public static final String PREF_KEY_VOLUME_TITLE = "volume_title";
    public static final String PREF_KEY_VOLUME_POSITION = "volume_position";

    public static boolean isShowInterstitialAdsForLanguage = false;
    /** Set by the splash screen: the home screen opens the audio Bible. */
    public static boolean isOpenAudioScreen = false;

    private static final String PREF_INTERSTITIAL = "interstitial_count";
    private static final String PREF_INTERSTITIAL_DRAWER = "interstitial_count_drawer";
    private static final String PREF_TIMER = "timer_minutes";
    private static final String PREF_PRAYER_TIME = "prayer_notification_time";

    /**
     * Bound to the main looper, so stopPlayer runs on the UI thread whichever thread started the
     * timer.
     */
    private static final Handler timerHandler = new Handler(Looper.getMainLooper());
    private static final Runnable stopPlayer = new Runnable() {
        @Override
        public void run() {
            // The timer pauses only when a player exists and is playing, so it never acts on an
            // absent or idle player.
            if (NotificationService.player != null && NotificationService.player.isPlaying()) {
                NotificationService.playPauseSong();
            }
        }
    };

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("utility", Context.MODE_PRIVATE);
    }

    public static String getStringPrefs(Context context, String key) {
        // An unset key reads as the empty string, not null.
        return prefs(context).getString(key, "");
    }

    public static void setStringPrefs(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void addNumberinInterstitialAdd(Context context) {
        // apply writes to disk asynchronously but updates the in-memory values at once, so the
        // next get already sees the new count.
        prefs(context).edit().putInt(PREF_INTERSTITIAL, getNumberinInterstitialAdd(context) + 1).apply();
    }

    public static int getNumberinInterstitialAdd(Context context) {
        return prefs(context).getInt(PREF_INTERSTITIAL, 0);
    }

    public static void resetInterstitialAddNumber(Context context) {
        prefs(context).edit().putInt(PREF_INTERSTITIAL, 0).apply();
    }

    public static void resetInterstitialAddNumberDrawer(Context context) {
        // The drawer counter is stored under its own key, separate from the main interstitial
        // counter.
        prefs(context).edit().putInt(PREF_INTERSTITIAL_DRAWER, 0).apply();
    }

    public static void printLog(String message) {
        Log.d("Utility", message);
    }

    /** Sleep timer in minutes; 0 is off. */
    public static void setTimerValue(Context context, int minutes) {
        prefs(context).edit().putInt(PREF_TIMER, minutes).apply();
    }

    /**
     * Returns the sleep timer's minutes and starts it again from now: playback pauses when they
     * run out. 0 cancels it.
     */
    public static int getTimerPlayerValue(Context context) {
        int minutes = prefs(context).getInt(PREF_TIMER, 0);
        // Any pending pause is removed first, so this method never leaves more than one queued.
        // Calling it again restarts the countdown instead of adding a second timer.
        timerHandler.removeCallbacks(stopPlayer);
        if (minutes > 0) {
            // For example, 30 minutes posts the pause 1,800,000 ms from now. The 1000L factor
            // makes the final multiplication use long arithmetic.
            timerHandler.postDelayed(stopPlayer, minutes * 60 * 1000L);
        }
        return minutes;
    }

    /** True once the user picked a time for the daily prayer reminder. */
    public static boolean getPrayerNotificationTime(Context context) {
        // Only a flag is stored here, not the chosen time.
        return prefs(context).getBoolean(PREF_PRAYER_TIME, false);
    }

    public static void setPrayerNotificationTime(Context context) {
        prefs(context).edit().putBoolean(PREF_PRAYER_TIME, true).apply();
    }
}
