/*
 * A WorkManager worker whose job is to start the audio playback NotificationService as a
 * foreground service. getForegroundInfoAsync supplies the notification WorkManager asks for when
 * the work runs in the foreground. It creates a low-importance channel on API 26 and up, posts the
 * notification itself and returns a future that is already complete. doWork sends the start intent
 * and reports success immediately.
 */
package yuku.alkitab.worker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import yuku.alkitab.audiobible.player.NotificationService;
import yuku.alkitab.debug.R;

public class AudioWorker extends Worker {
    /**
     * Channel id and notification id are shared by the builder, notify and ForegroundInfo, so all
     * three refer to the same channel and notification.
     */
    String CHANNEL_ID = "my_channel_audio";
    int NOTIFICATION_ID = 1111;
    private Context context;
    public AudioWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context,workerParams);
        this.context = context;
    }

    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        SettableFuture<ForegroundInfo> future =
                SettableFuture.create();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26; on older versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String appName = context.getResources().getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose id already exists does not add a second one, so repeated
            // calls are harmless.
            notificationManager.createNotificationChannel(mChannel);
        }
        Notification notification = new NotificationCompat.Builder(
                context,CHANNEL_ID)
                .setContentTitle("KJV Bible")
                .setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentText("")
                .build();
        notificationManager.notify(NOTIFICATION_ID, notification);
        // The future is completed before it is returned, so callers never wait on it.
        future.set( new ForegroundInfo(NOTIFICATION_ID,notification));
        return future;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // Only starts the service and reports success at once; the worker does not wait for the
        // service to finish. From API 26 an app in the background may start a service only as a
        // foreground service, which the "foreground" extra asks to call startForeground.
        Intent serviceIntent = new Intent(getApplicationContext(), NotificationService.class);
        serviceIntent.setAction("com.marothiatechs.customnotification.action.startforeground");
        serviceIntent.putExtra("foreground", true);
        // On API 26 and up this calls startForegroundService; on older versions it falls back to
        // startService.
        ContextCompat.startForegroundService(context, serviceIntent);
        return ListenableWorker.Result.success();
    }


}
