/*
 * Runs AudioWorker the way WorkManager would: it first asks for the foreground info and then calls
 * doWork. The context refuses startService, as the system does for a background app from API 26.
 * The foreground info must post notification 1111 on channel my_channel_audio, and doWork must
 * still succeed and start NotificationService with the start-foreground action. The recorded
 * intent is then given to a built service to confirm it goes foreground.
 */
package yuku.alkitab.worker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestWorkerBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import yuku.alkitab.audiobible.player.NotificationService;

/** WorkManager asks the worker for its foreground info, then runs it: notification 1111, service started. */
@RunWith(RobolectricTestRunner.class)
public class AudioWorkerTest {
    @Test
    public void foregroundInfoThenWorkStartsNotificationService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A single background thread for the worker's executor.
        ExecutorService bg = Executors.newSingleThreadExecutor();
        // the host from API 26, with the app in the background: a plain service start is refused
        Context background = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
        // The worker is built on the refusing context, so any plain startService through it
        // throws.
        AudioWorker worker = TestWorkerBuilder.from(background, AudioWorker.class, bg).build();

        ForegroundInfo info = worker.getForegroundInfoAsync().get(5, TimeUnit.SECONDS);
        assertEquals(1111, info.getNotificationId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must already be posted once the info resolves; it is read back by its
        // id.
        Notification posted = shadowOf(nm).getNotification(1111);
        assertEquals("KJV Bible", shadowOf(posted).getContentTitle().toString());
        assertEquals("my_channel_audio", posted.getChannelId());
        assertEquals("Audio Bible", nm.getNotificationChannel("my_channel_audio").getName().toString());

        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        // Only startService is overridden in the wrapper, so a startForegroundService call passes
        // through to app and is recorded on its shadow.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.marothiatechs.customnotification.action.startforeground", started.getAction());
        // a foreground start: the service goes foreground with its notification
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        // Given this action, the service must call startForeground with its own id, 101, which is
        // separate from the worker's 1111.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        bg.shutdown();
    }
}
