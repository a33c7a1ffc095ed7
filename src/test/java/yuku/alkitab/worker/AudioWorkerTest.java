package yuku.alkitab.worker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yuku.alkitab.audiobible.player.NotificationService;

/** Job 18: WorkManager asks the worker for its foreground info, then runs it: notification 1111, service started. */
@RunWith(RobolectricTestRunner.class)
public class AudioWorkerTest {
    @Test
    public void foregroundInfoThenWorkStartsNotificationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExecutorService bg = Executors.newSingleThreadExecutor();
        AudioWorker worker = TestWorkerBuilder.from(app, AudioWorker.class, bg).build();

        ForegroundInfo info = worker.getForegroundInfoAsync().get(5, TimeUnit.SECONDS);
        assertEquals(1111, info.getNotificationId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(1111);
        assertEquals("KJV Bible", shadowOf(posted).getContentTitle().toString());
        assertEquals("my_channel_audio", posted.getChannelId());
        assertEquals("Audio Bible", nm.getNotificationChannel("my_channel_audio").getName().toString());

        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.marothiatechs.customnotification.action.startforeground", started.getAction());
        bg.shutdown();
    }
}
