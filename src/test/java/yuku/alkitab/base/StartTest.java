/*
 * Exercises the launch path. SplashScreen schedules the daily prayer alarm, resets the ad counters
 * and, after a delay, opens IsiActivity, which opens the audio language list once.
 * SplashScreenNotification routes to a daily screen chosen by CommonUtils.dailyNotifcation.
 * DailyPrayerNotification posts the reminder, and tapping it leads back through
 * SplashScreenNotification. The screens pass state through static fields in Utility and
 * CommonUtils, so setUp resets them before each test. startedAfter8s reads the next activity an
 * activity started once Host.idle has covered the splash delay.
 */
package yuku.alkitab.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import yuku.afw.storage.Preferences;
import yuku.alkitab.Host;
import yuku.alkitab.audiobible.activity.AudioLanguageListActivity;
import yuku.alkitab.base.ac.DailyePrayerActivity;
import yuku.alkitab.base.ac.DailyeVerseNewActivity;
import yuku.alkitab.base.ac.DailyeWisdomActivity;
import yuku.alkitab.base.ac.SplashScreen;
import yuku.alkitab.base.ac.SplashScreenNotification;
import yuku.alkitab.base.ac.Utility;
import yuku.alkitab.base.util.AdmobClickUtils;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;
import yuku.alkitab.reminder.ac.DailyPrayerNotification;

/** The launcher splash, the home screen, the daily prayer notification and the start from it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive any activity, so each test starts with the audio flag off, no
        // hand-off from the daily verse screen and no notification target.
        Utility.isOpenAudioScreen = false;
        CommonUtils.isFromDailyVerse = 0;
        CommonUtils.dailyNotifcation = "none";
    }

    /**
     * Reads scheduled alarms through Robolectric's shadow of the system AlarmManager.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The first test shows nothing has started by 7000 ms, so this idles 8000 ms before reading
     * the next started activity; null means none was started.
     */
    private Intent startedAfter8s(Activity a) {
        Host.idle(8000);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void splashSchedulesPrayerAlarmResetsCountersAndOpensHome() {
        // Raises the interstitial counter and the three click counters, so the splash's reset of
        // all of them to zero can be seen.
        Utility.addNumberinInterstitialAdd(app);
        AdmobClickUtils.bible = 3;
        AdmobClickUtils.Audiobible = 2;
        AdmobClickUtils.homeOption = 1;
        // Taken before the splash starts, so the alarm time can be bounded: no more than one day
        // ahead, with a second of slack below.
        long before = System.currentTimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The alarm is for 10:00 local time; with the bounds below, that means the next 10:00
        // rather than one more than a day away.
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > before - 1000);
        assertTrue(alarm.getTriggerAtMs() <= before + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The PendingIntent must be a broadcast to DailyPrayerNotification, the receiver checked
        // in the last test.
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(DailyPrayerNotification.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        assertEquals(0, Utility.getNumberinInterstitialAdd(app));
        assertEquals(0, AdmobClickUtils.bible + AdmobClickUtils.Audiobible + AdmobClickUtils.homeOption);

        // Nothing has started at 7 seconds; the home screen comes only within the further 8
        // seconds of startedAfter8s.
        Host.idle(7000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = startedAfter8s(splash);
        assertEquals(IsiActivity.class.getName(), next.getComponent().getClassName());
        // The splash leaves this flag set for IsiActivity, which then opens the audio list once
        // and clears it.
        assertTrue(Utility.isOpenAudioScreen);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashesLeftWithBackOpenNothingAndStopCycling() throws Exception {
        for (Class<? extends Activity> cls : java.util.List.of(SplashScreen.class, SplashScreenNotification.class)) {
            // A target is set so that SplashScreenNotification would route somewhere if its timer
            // still fired.
            CommonUtils.dailyNotifcation = "prayers";
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
            Host.idle(3000);
            // Back is pressed 3 seconds in and the activity is torn down; a pending start must
            // then never happen.
            c.get().onBackPressed();
            c.pause().stop().destroy();
            assertNull(cls.getName(), startedAfter8s(c.get()));
            View main = c.get().findViewById(R.id.layoutMain);
            // The background colour is read now and again after 1.5 real seconds and a main-looper
            // idle; an unchanged colour shows the colour cycling stopped with the screen.
            int color = ((ColorDrawable) main.getBackground()).getColor();
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(cls.getName(), color, ((ColorDrawable) main.getBackground()).getColor());
        }
    }

    @Test
    public void splashKeepsPickedReminderTime() {
        // Once a reminder time has been picked, the splash must leave it alone and schedule no
        // alarm at all.
        Utility.setPrayerNotificationTime(app);
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void homeOpensAudioOnceAndShowsDailyVerse() throws Exception {
        // Set the way the splash leaves it.
        Utility.isOpenAudioScreen = true;
        ActivityController<IsiActivity> c = Robolectric.buildActivity(IsiActivity.class).setup();
        assertEquals(AudioLanguageListActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Utility.isOpenAudioScreen);
        // Pausing and resuming must not reopen the audio list, because the flag was cleared on the
        // first open.
        c.pause().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        Host.useStandInServer();
        String[][] prayers = {{"Matt", "6", "11", "Give us this day our daily bread."},
                {"Phil", "4", "13", "I can do all things through Christ which strengtheneth me."}};
        // Each prayer is set up as a hand-off from the daily verse screen: isFromDailyVerse set to
        // 1 plus the book, chapter and verse ids.
        for (String[] p : prayers) {
            CommonUtils.isFromDailyVerse = 1;
            CommonUtils.dailyBookId = p[0];
            CommonUtils.dailyChapterId = p[1];
            CommonUtils.dailyVerseId = p[2];
            IsiActivity home = Robolectric.buildActivity(IsiActivity.class).setup().get();
            // Home consumes the hand-off by setting the flag back to 0.
            assertEquals(0, CommonUtils.isFromDailyVerse);
            // The reference is shown as "book chapter:verse", for example "Matt 6:11".
            assertEquals(p[0] + " " + p[1] + ":" + p[2], ((TextView) home.findViewById(R.id.txtVerseReference)).getText().toString());
            TextView text = home.findViewById(R.id.txtVerseText);
            // The reference is set at once, but the verse text fills in later, so the test waits
            // until the text is non-empty.
            assertTrue(Host.waitFor(() -> text.getText().length() > 0));
            assertEquals(p[3], text.getText().toString().trim());
        }
    }

    @Test
    public void notificationSplashRoutesByTarget() {
        // Each target string is paired with the screen it must open; "none" falls back to the home
        // screen.
        String[][] routes = {
                {"prayers", DailyePrayerActivity.class.getName()},
                {"Verse", DailyeVerseNewActivity.class.getName()},
                {"wisdom", DailyeWisdomActivity.class.getName()},
                {"none", IsiActivity.class.getName()},
        };
        for (String[] route : routes) {
            CommonUtils.dailyNotifcation = route[0];
            Activity a = Robolectric.buildActivity(SplashScreenNotification.class).setup().get();
            assertEquals(route[0], route[1], startedAfter8s(a).getComponent().getClassName());
            // The splash consumes the target by setting it back to "none", so a later plain start
            // goes home.
            assertEquals("none", CommonUtils.dailyNotifcation);
        }
    }

    @Test
    public void prayerReminderPostsNotificationWhoseTapOpensPrayers() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With the preference off, the receiver must post nothing.
        Preferences.setBoolean("PRAYER_NOTIFICATION", false);
        new DailyPrayerNotification().onReceive(app, new Intent(app, DailyPrayerNotification.class));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        Preferences.setBoolean("PRAYER_NOTIFICATION", true);
        new DailyPrayerNotification().onReceive(app, new Intent(app, DailyPrayerNotification.class));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // The text must start with the day's prayer description and end with its reference, both
        // taken from DailyPrayerTest.todaysPrayer.
        assertTrue(text, text.endsWith(DailyPrayerTest.todaysPrayer(app).get("ref")));
        assertTrue(text, text.startsWith(DailyPrayerTest.todaysPrayer(app).get("describe")));

        // The tap after the process was restarted: the static target is gone, the intent carries it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap must start SplashScreenNotification directly, as an activity.
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(SplashScreenNotification.class.getName(), tap.getComponent().getClassName());
        // Setting "none" here empties the static, so the prayers screen below can only come from
        // the saved intent.
        CommonUtils.dailyNotifcation = "none";
        Activity a = Robolectric.buildActivity(SplashScreenNotification.class, tap).setup().get();
        assertEquals(DailyePrayerActivity.class.getName(), startedAfter8s(a).getComponent().getClassName());
    }
}
