package yuku.alkitab.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import yuku.alkitab.base.db.DailyVersePrayerWisdomDatabase;
import yuku.alkitab.debug.R;

public class CommonUtils {
    /** Download folder, relative to external storage: default/language/volume/book. */
    public static String audioDwonloadPathDefault = "/AudioBible";
    public static String audioDwonloadPathLanguage = "";
    public static String audioDwonloadPathVolumes = "";
    public static String audioDwonloadPathBooks = "";

    public static boolean isSuffle = false;
    /** True while the chapter list shows; false while the chapter text shows. */
    public static boolean isTextAudio = true;

    public static int fontSize = 16;
    /** Title of the read-more card; "none" hides it. */
    public static String title = "none";
    public static String[] fontArrya = {"DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf"};
    public static int[] prayerReadMoreBackground = {R.drawable.prayer_bg1, R.drawable.prayer_bg2, R.drawable.prayer_bg3, R.drawable.prayer_bg4};
    public static int[] prayerReadMoreBackgroundThum = {R.drawable.prayer_bg_thum1, R.drawable.prayer_bg_thum2, R.drawable.prayer_bg_thum3, R.drawable.prayer_bg_thum4};

    /** Which screen a start from a notification opens: "prayers", "verse", "wisdom" or "none". */
    public static String dailyNotifcation = "none";
    public static int isFromNotification = 0;
    /** Set with the daily* ids when a daily prayer asks IsiActivity to show its verse. */
    public static int isFromDailyVerse = 0;
    public static String dailyBookId, dailyChapterId, dailyVerseId;

    /** Seek bar progress (0-100) to a position in milliseconds. */
    public static int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }

    public static int getProgressPercentage(int currentPosition, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentPosition * 100L / totalDuration);
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showInternetDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.no_internet)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Today's day index into the daily prayers. The prayer screen reads index dayNumber+1, so the
     * index runs from 0 to the prayer count - 2 and starts again.
     */
    public static String getDaysDiff(Context context) {
        DailyVersePrayerWisdomDatabase db = new DailyVersePrayerWisdomDatabase(context);
        db.openDataBase();
        int count = db.getAllDailyPrayerList().size();
        db.close();
        Calendar today = Calendar.getInstance();
        long days = TimeUnit.MILLISECONDS.toDays(today.getTimeInMillis() + today.get(Calendar.ZONE_OFFSET) + today.get(Calendar.DST_OFFSET));
        return String.valueOf(days % (count - 1));
    }

    /** A background picked at random. */
    public static int getRandom() {
        return prayerReadMoreBackground[new Random().nextInt(prayerReadMoreBackground.length)];
    }
}
