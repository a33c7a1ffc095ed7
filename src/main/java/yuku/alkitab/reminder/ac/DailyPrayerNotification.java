package yuku.alkitab.reminder.ac;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import yuku.afw.storage.Preferences;
import yuku.alkitab.base.ac.SplashScreenNotification;
import yuku.alkitab.base.bean.DailyPrayerBean;
import yuku.alkitab.base.db.DailyVersePrayerWisdomDatabase;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

/**
 * Target of the daily prayer alarm. When the prayer notification switch is on, it posts today's
 * prayer (the one DailyePrayerActivity shows at the top); a tap opens SplashScreenNotification,
 * which routes to the daily prayers on "prayers".
 */
public class DailyPrayerNotification extends BroadcastReceiver {
    private static final String CHANNEL_ID = "daily_prayer";
    private static final int NOTIFICATION_ID = 2001;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Preferences.getBoolean("PRAYER_NOTIFICATION", true)) {
            return;
        }
        DailyVersePrayerWisdomDatabase dbHelper = new DailyVersePrayerWisdomDatabase(context);
        dbHelper.openDataBase();
        int day = Integer.parseInt(CommonUtils.getDaysDiff(context)) + 1;
        DailyPrayerBean prayer = dbHelper.getAllDailyPrayerList().get(day);
        dbHelper.close();
        String text = prayer.describe + " " + prayer.book_name + prayer.chapter_id + ":" + prayer.verse_id;

        // SplashScreenNotification routes by this static; it lives as long as the process does.
        // The extra carries the same value for a tap that comes after the process was restarted.
        CommonUtils.dailyNotifcation = "prayers";
        Intent open = new Intent(context, SplashScreenNotification.class);
        open.putExtra("dailyNotifcation", "prayers");
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, flags);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_prayer_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.daily_prayer_notification_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
