/*
 * Tests the prayer picture screen: the grid filled from the network answer, a tap opening one
 * picture full screen, leaving with back while loading, the daily reminder alarm and switch, the
 * offline dialog and the parsing of bad answers. setUp clears the screen's static picture list and
 * ads flag, which would otherwise carry over between tests. The list loads asynchronously, so
 * tests poll with Host.waitFor.
 */
package yuku.alkitab.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import yuku.afw.storage.Preferences;
import yuku.alkitab.Host;
import yuku.alkitab.base.ac.ActivityImageDisplayPrayer;
import yuku.alkitab.base.ac.DailyPrayerImageActivity;
import yuku.alkitab.base.ac.Utility;
import yuku.alkitab.debug.R;
import yuku.alkitab.reminder.ac.DailyPrayerNotification;
import yuku.filechooser.Utils;

/** The prayer pictures from the prayers server, one shown full screen, the reminder time and switch. */
@RunWith(RobolectricTestRunner.class)
public class PrayerPicturesTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.useStandInServer();
        // Both fields are static on the screen; resetting them means each test loads the list
        // again with that flag off.
        DailyPrayerImageActivity.isShowPrayerThumbAds = false;
        DailyPrayerImageActivity.listPrayerData = null;
    }

    @Test
    public void picturesGridAndFullPicture() throws Exception {
        DailyPrayerImageActivity a = Robolectric.buildActivity(DailyPrayerImageActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridPrayer);
        assertTrue(Host.waitFor(() -> grid.getAdapter() != null));
        assertEquals(3, grid.getAdapter().getCount());
        // Gives work started by the rows time to run before the grid is clicked.
        Host.settle(300);

        // performItemClick passes position 1 and id 1, and the screen forwards the position as
        // selected_pos.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent show = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityImageDisplayPrayer.class.getName(), show.getComponent().getClassName());
        assertEquals(1, show.getIntExtra("selected_pos", -1));
        // Entry 1 of the static list has the URL the grid opened, so the list keeps the answer's
        // order.
        assertTrue(DailyPrayerImageActivity.listPrayerData.get(1).image.endsWith("/uploads/morning-prayer.png"));

        // The full screen is built from the intent the grid sent; its ImageView holds a bitmap
        // only once the picture has been downloaded and decoded.
        ActivityImageDisplayPrayer full = Robolectric.buildActivity(ActivityImageDisplayPrayer.class, show).setup().get();
        ImageView img = full.findViewById(R.id.imgPrayerDisplay);
        assertTrue(Host.waitFor(() -> img.getDrawable() instanceof BitmapDrawable));
        assertEquals(64, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void leftWithBackBeforeTheAnswer() throws Exception {
        // Only create() runs, so the wait dialog shown when loading starts is still the latest
        // dialog.
        DailyPrayerImageActivity a = Robolectric.buildActivity(DailyPrayerImageActivity.class).create().get();
        Dialog wait = ShadowDialog.getLatestDialog();
        a.onBackPressed();
        // A device removes the windows that a leaving activity leaves open, its wait dialog too.
        if (wait.isShowing()) {
            wait.getWindow().getWindowManager().removeViewImmediate(wait.getWindow().getDecorView());
        }
        GridView grid = a.findViewById(R.id.gridPrayer);
        // Even after back, the load must still finish and set the adapter.
        assertTrue(Host.waitFor(() -> grid.getAdapter() != null));
    }

    @Test
    public void reminderTimeAndSwitch() {
        DailyPrayerImageActivity a = Robolectric.buildActivity(DailyPrayerImageActivity.class).setup().get();
        // The time taken before the click bounds the alarm: it must fall within the next day, with
        // one minute of slack before.
        long before = System.currentTimeMillis();
        a.findViewById(R.id.imgRemainder).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime followed by the positive button delivers 7:30 to the screen's time listener.
        picker.updateTime(7, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > before - 60000 && alarm.getTriggerAtMs() <= before + AlarmManager.INTERVAL_DAY);
        // The alarm repeats once a day and fires a PendingIntent aimed at DailyPrayerNotification.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(DailyPrayerNotification.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The saved reminder time is reported as set.
        assertTrue(Utility.getPrayerNotificationTime(app));

        a.findViewById(R.id.imgPrayerNotification).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Switch sw = d.findViewById(R.id.switchPrayer);
        // The same switch as on the prayers screen: checked by default, and turning it off stores
        // PRAYER_NOTIFICATION as false.
        assertTrue(sw.isChecked());
        sw.performClick();
        assertFalse(Preferences.getBoolean("PRAYER_NOTIFICATION", true));
    }

    @Test
    public void offlineShowsInternetDialog() {
        // With no active network, the screen shows the no_internet alert instead of loading.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(DailyPrayerImageActivity.class).setup();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_internet), shadowOf(d).getMessage().toString());
    }

    @Test
    public void brokenAnswerGivesNoPictures() {
        // An HTML page, an error status, and a success whose data is not an array each give an
        // empty list rather than an exception.
        assertTrue(Utils.getPrayerImagedata("<html>busy</html>").isEmpty());
        assertTrue(Utils.getPrayerImagedata("{\"status\":\"error\"}").isEmpty());
        assertTrue(Utils.getPrayerImagedata("{\"status\":\"success\",\"data\":\"none\"}").isEmpty());
    }
}
