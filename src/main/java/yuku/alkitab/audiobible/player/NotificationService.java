/*
 * Plays Bible chapter audio through one shared MediaPlayer and mirrors playback state into a
 * foreground notification and into static widgets of AudioChapterActivity. Buttons in the
 * notification send intents back to this service, and onStartCommand routes each one to a static
 * next, previous, play/pause or open-screen handler. AudioChapterActivity.isFromAudioList picks
 * one of two modes. In book mode, currentSong is a zero-based chapter index that getAudioPathPlay
 * resolves to a downloaded file or a Dbt stream URL. In playlist mode, currentSong indexes
 * myPlaylistchaptersArryList. Most handlers use views, bigViews, status and context without null
 * checks, so a start command and showNotification must have run first; chapter text is fetched
 * through Dbt and rendered by buildVersesString.
 */
package yuku.alkitab.audiobible.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import dbt.Dbt;
import dbt.callback.AudioLocationCallback;
import dbt.callback.AudioPathCallback;
import dbt.callback.VerseCallback;
import dbt.model.AudioLocation;
import dbt.model.AudioPath;
import dbt.model.Verse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import yuku.alkitab.audiobible.activity.AudioBookActivity;
import yuku.alkitab.audiobible.activity.AudioChapterActivity;
import yuku.alkitab.audiobible.bean.BooksInfoBean;
import yuku.alkitab.audiobible.bean.PathBean;
import yuku.alkitab.audiobible.bean.PlaylistBean;
import yuku.alkitab.audiobible.database.AudioDatabase;
import yuku.alkitab.audiobible.database.AudioSharePreference;
import yuku.alkitab.base.App;
import yuku.alkitab.base.ac.Utility;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

/**
 * The service is its own audio focus listener. onStartCommand requests focus for it and onDestroy
 * abandons it, and onAudioFocusChange pauses and resumes the shared player.
 */
public class NotificationService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Zero-based position of the current item. In book mode it is the chapter number minus one, so
     * 2 gives the label "Chapter 3" and chapter id "3". In playlist mode it is an index into
     * myPlaylistchaptersArryList.
     */
    public static int currentSong;
    /**
     * One player is shared by the service, the notification actions and the chapter screen. Each
     * new source goes through reset and setDataSource on this same object instead of creating
     * another.
     */
    public static MediaPlayer player = new MediaPlayer();
    public static NotificationManager mNotificationManager;
    /**
     * Built by showNotification, with contentView and bigContentView set to views and bigViews.
     * After a handler edits those RemoteViews, calling notify(101, status) redraws the shade
     * entry, and id 101 is used everywhere so each call replaces the same notification.
     */
    public static Notification status;
    /**
     * Set in onStartCommand so static code can call startForeground. It stays null until the
     * service has received its first start command, and showNotification and playListClick skip
     * startForeground while it is null.
     */
    public static NotificationService notificationService;
    /**
     * Application context stored by onStartCommand. showNotification falls back to
     * App.getContext() when a static call arrives before any start.
     */
    public static Context context;
    /**
     * Handler bound to the Looper of the thread that created it. Service lifecycle callbacks run
     * on the main thread, so runnables posted here touch views on that thread.
     */
    static Handler handler;

    /**
     * Progress dialog shown while a stream URL is looked up. showAudioProgress creates it, and
     * dismissAudioDialog dismisses it and sets it back to null.
     */
    public static ProgressDialog dialogAudio;
    public static String audioURL;
    public static AudioDatabase databaseSQL;
    /**
     * False until a play request has loaded a source. While it is false, playPauseSong loads the
     * current item instead of toggling pause. The stopforeground action sets it back to false, so
     * the next play loads the source again.
     */
    public static boolean isFirstTimeOpen;
    public static ArrayList<BooksInfoBean> chaptersArryList = new ArrayList<>();
    public static List<PlaylistBean> myPlaylistchaptersArryList = new ArrayList<>();
    /**
     * Toggles between 0 and 1. playOnComplete advances to the next chapter only when this is
     * already 1. getAudioPathPlay sets it to 1 whenever it starts a chapter.
     */
    public static int onComplete = 0;
    /**
     * Set to 1 when a focus loss paused playback that was running, and cleared on the next focus
     * gain. A later gain therefore resumes only what a focus loss paused, never what the user
     * paused.
     */
    public static int itWasPaly = 0;
    /**
     * Keeps the deleted-download dialog to one at a time. It is set when the dialog is shown and
     * cleared when its OK is pressed.
     */
    public static boolean isCallAudioBibleDeleteDialog = false;
    /**
     * Stops showAudioProgress from stacking dialogs. It is set when a dialog is built and cleared
     * only when dismissAudioDialog finds that dialog showing.
     */
    public static boolean isFetchingAudioFilePath = false;
    /**
     * Compact and expanded notification layouts. Every handler writes the same icon and label into
     * both so they stay in step.
     */
    public static RemoteViews views, bigViews;
    public static AudioManager mAudioManager;
    /**
     * Kept so that installListener registers its receiver at most once per service instance.
     */
    BroadcastReceiver broadcastReceiver;

    /**
     * Creating the handler here ties it to the main Looper before any static helper posts to it.
     */
    public void onCreate() {
        handler = new Handler();
        super.onCreate();
    }

    /**
     * The runnable is always posted, never run inline, so it runs after the current message even
     * when the caller is already on the handler's thread. When no handler exists yet, one is
     * created on the calling thread, which needs a Looper.
     */
    private static void runOnUiThread(Runnable runnable) {
        if (handler == null) {
            handler = new Handler();
        }
        handler.post(runnable);
    }

    /**
     * Only audio focus is released. The static player, notification fields and database helper
     * outlive this instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }
    }

    /**
     * Binding is not supported: null is returned, so the service works only through start commands
     * and static calls.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command refreshes the shared statics, so static methods called afterwards see
        // this instance, its application context and a new database helper.
        handler = new Handler();
        context = getApplicationContext();
        notificationService = this;
        databaseSQL = new AudioDatabase(context);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested on every start command, and later focus changes arrive in
        // onAudioFocusChange.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        try {
            // A start through startForegroundService (AudioWorker) must call startForeground at
            // once, which showNotification does.
            if (intent.getBooleanExtra("foreground", false)) {
                showNotification();
            }
            // The startforeground action needs only the notification shown above. The other
            // actions come from the notification buttons wired in showNotification.
            if (!intent.getAction().equals("com.marothiatechs.customnotification.action.startforeground")) {

                if (intent.getAction().equals("com.marothiatechs.customnotification.action.prev")) {
                    if (player != null && player.isPlaying()) {
                    }
                    previousSong();
                } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.play")) {
                    playPauseSong();
                } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.main")) {
                    notificationClick();
                } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.next")) {
                    if (player != null && player.isPlaying()) {
                    }
                    nextSong();
                } else if (intent.getAction().equals("com.marothiatechs.customnotification.action.stopforeground")) {
                    // Closing clears isFirstTimeOpen so the next play loads its source again. The
                    // notification is cancelled and the service stops itself, but the player is
                    // only paused, not reset, so it keeps its source.
                    isFirstTimeOpen = false;
                    mNotificationManager.cancel(101);
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    stopForeground(true);
                    stopSelf();
                }
            }
        } catch (NullPointerException e) {
        }
        // With START_STICKY the system may restart the service with a null intent. The
        // NullPointerException from reading that intent is caught above, so such a restart only
        // refreshes the statics and requests focus.
        return START_STICKY;
    }

    /**
     * Compares the fully qualified class name of each running service reported by ActivityManager
     * with the given class and stops at the first match.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The upper bound in book mode is the selected book's number_of_chapters, parsed from
     * Utility.bookListComman. With 50 chapters and currentSong 49, only a toast is shown. From 48
     * it moves to 49, which loads "Chapter 50" with id "50". The shuffle choice in playlist mode
     * is made only after the last-index check passes.
     */
    public static void nextSong() {
        if (AudioChapterActivity.isFromAudioList) {
            int numberofChapters = Integer.parseInt(Utility.bookListComman.get(AudioBookActivity.selectedPosition).listBookInfo.get(AudioSharePreference.getBookPosition(context)).number_of_chapters);
            if (currentSong == (numberofChapters - 1)) {
                CommonUtils.showToast(context, context.getResources().getString(R.string.audio_player_msg_next));
            } else {
                // The button shows pause ahead of the switch because the new item starts playing
                // by itself. When the player is already playing, the icon already shows pause.
                if (!player.isPlaying()) {
                    views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                    bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                    AudioChapterActivity.imgPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_pause));
                }

                currentSong = currentSong + 1;
                String stringChapterName = "Chapter " + (currentSong + 1);
                String chapterIDs = (currentSong + 1) + "";
                // getAudioPathPlay may finish asynchronously, but the labels below are updated at
                // once to the new chapter name.
                getAudioPathPlay(AudioSharePreference.getDamID(context), AudioSharePreference.getBookID(context), chapterIDs, stringChapterName);
                AudioChapterActivity.txtChapterName.setText(stringChapterName);
                views.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
                bigViews.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
                mNotificationManager.notify(101, status);

            }
        } else {
            if (currentSong == (myPlaylistchaptersArryList.size() - 1)) {
                CommonUtils.showToast(context, context.getResources().getString(R.string.audio_player_msg_next));
            } else {
                if (!player.isPlaying()) {
                    views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                    bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                    AudioChapterActivity.imgPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_pause));
                }

                // In shuffle mode, getShuffle may return the current index again, and that item
                // then restarts.
                if (CommonUtils.isSuffle) {
                    currentSong = getShuffle();
                } else {
                    currentSong = currentSong + 1;
                }

                // Audio and text load independently: playSong starts the item's URL, and the
                // chapter text is fetched with the item's own text ids.
                playSong(myPlaylistchaptersArryList.get(currentSong).playlist_item_url);
                getChapterTextPlaylist(myPlaylistchaptersArryList.get(currentSong).playlist_txtdamid, myPlaylistchaptersArryList.get(currentSong).playlist_txtbookid, myPlaylistchaptersArryList.get(currentSong).playlist_txtchapterid);
                AudioChapterActivity.txtChapterName.setText(myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
                views.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
                bigViews.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
                mNotificationManager.notify(101, status);
            }
        }
    }

    /**
     * Any URL containing "http" is streamed with prepareAsync; anything else is treated as a local
     * path and prepared synchronously on the calling thread. Offline, a stream request only shows
     * the internet dialog and the player is left untouched. Exceptions in either branch are
     * swallowed, which can leave the player reset with no source.
     */
    public static void playSong(String url) {
        if (url.contains("http")) {
            if (CommonUtils.isConnectingToInternet(context)) {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Dismisses a progress dialog left from the URL lookup.
                            // dismissAudioDialog itself waits 1500 ms before it dismisses.
                            dismissAudioDialog();
                        }
                    });
                    AudioChapterActivity.seekBar1.setProgress(0);
                    AudioChapterActivity.seekBar1.setMax(100);

                    // reset returns the player to its idle state, which setDataSource needs
                    // whatever the player was doing before.
                    player.reset();
                    player.setDataSource(url);
                    // prepareAsync() buffers the stream without blocking the calling thread, and
                    // the player starts once prepared. The seek bar's task waits until then, as
                    // the player has no duration while it prepares. A failure to prepare is
                    // reported, not taken as the chapter's end.
                    AudioChapterActivity.mHandler.removeCallbacks(AudioChapterActivity.mUpdateTimeTask);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Both listeners are cleared once preparation succeeds, so they stay
                            // attached to the shared player only for this one source.
                            mp.setOnPreparedListener(null);
                            mp.setOnErrorListener(null);
                            mp.start();

                            AudioChapterActivity.imgPlayPause.setClickable(true);
                            AudioChapterActivity.updateProgressBar();
                        }
                    });
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            // Every prepare error is shown as the no-internet message, whatever
                            // its cause.
                            CommonUtils.showToast(context, context.getResources().getString(R.string.no_internet));
                            return true;
                        }
                    });
                    player.prepareAsync();
                } catch (Exception e) {
                }
            } else {
                CommonUtils.showInternetDialog(AudioChapterActivity.ChapterActivity);
            }
        } else {
            // In the local branch, the file is prepared on the calling thread and playback starts
            // as soon as prepare returns; no listener is involved.
            try {
                AudioChapterActivity.seekBar1.setProgress(0);
                AudioChapterActivity.seekBar1.setMax(100);

                player.stop();
                player.reset();
                player.setDataSource(url);
                player.prepare();
                player.start();

                AudioChapterActivity.imgPlayPause.setClickable(true);
                AudioChapterActivity.updateProgressBar();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Re-syncs the play/pause icon and the label with the player's actual state without changing
     * playback. Unlike the button handlers, it shows pause while playing and play while stopped.
     * It then reposts the notification.
     */
    public static void updateNotification() {
        if (AudioChapterActivity.isFromAudioList) {
            if (player.isPlaying()) {
                views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
            } else {
                views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);
            }
            String stringChapterName = "Chapter " + (currentSong + 1);
            AudioChapterActivity.txtChapterName.setText(stringChapterName);
            views.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
            bigViews.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
        } else {
            if (player.isPlaying()) {
                views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
            } else {
                views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);
            }
            AudioChapterActivity.txtChapterName.setText(myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
            views.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
            bigViews.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
        }
        mNotificationManager.notify(101, status);

    }

    /**
     * Opens the chapter screen in a new task that replaces any existing one, tagged with isFrom
     * "notification". It then broadcasts ACTION_CLOSE_SYSTEM_DIALOGS so the notification shade
     * collapses.
     */
    public static void notificationClick() {
        Intent backToChapterActivity = new Intent(context, AudioChapterActivity.class);
        backToChapterActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        backToChapterActivity.putExtra("isFrom", "notification");
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.startActivity(backToChapterActivity);
        context.sendBroadcast(closeDialog);
    }

    /**
     * The icon is chosen from the state before the toggle: a stopped player shows pause because it
     * is about to play. On the first request the current item is loaded; the book mode does this
     * through getAudioPathPlay and the playlist mode through playSong plus a text fetch. Later
     * requests just pause or start the existing source.
     */
    public static void playPauseSong() {
        if (AudioChapterActivity.isFromAudioList) {
            if (!player.isPlaying()) {
                views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                AudioChapterActivity.imgPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_pause));
            } else {
                views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);
                AudioChapterActivity.imgPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_play));
            }
            if (!isFirstTimeOpen) {
                isFirstTimeOpen = true;
                String stringChapterName = "Chapter " + (currentSong + 1);
                String chapterIDs = (currentSong + 1) + "";
                getAudioPathPlay(AudioSharePreference.getDamID(context), AudioSharePreference.getBookID(context), chapterIDs, stringChapterName);
            } else {
                // Toggles the source that is already loaded: pause when playing, otherwise start
                // from the current position.
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
            // The label is rebuilt from currentSong on every press, so it reflects any index
            // change made before the toggle.
            String stringChapterName = "Chapter " + (currentSong + 1);
            AudioChapterActivity.txtChapterName.setText(stringChapterName);
            views.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
            bigViews.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
        } else {
            if (!player.isPlaying()) {
                views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                AudioChapterActivity.imgPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_pause));
            } else {
                views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);
                AudioChapterActivity.imgPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_play));
            }
            if (!isFirstTimeOpen) {
                isFirstTimeOpen = true;
                playSong(myPlaylistchaptersArryList.get(currentSong).playlist_item_url);
                getChapterTextPlaylist(myPlaylistchaptersArryList.get(currentSong).playlist_txtdamid, myPlaylistchaptersArryList.get(currentSong).playlist_txtbookid, myPlaylistchaptersArryList.get(currentSong).playlist_txtchapterid);
            } else {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
            AudioChapterActivity.txtChapterName.setText(myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
            views.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
            bigViews.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
        }
        mNotificationManager.notify(101, status);
    }

    /**
     * The lower bound is index 0 in both modes, and there a toast replaces navigation. For
     * example, currentSong 3 becomes 2, which loads "Chapter 3" with id "3". As in nextSong, the
     * shuffle choice is made only after the bound check.
     */
    public static void previousSong() {
        if (AudioChapterActivity.isFromAudioList) {
            if (currentSong == 0) {
                CommonUtils.showToast(context, context.getResources().getString(R.string.audio_player_msg_pri));
            } else {
                if (!player.isPlaying()) {
                    views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                    bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                    AudioChapterActivity.imgPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_pause));
                }
                currentSong = currentSong - 1;
                String stringChapterName = "Chapter " + (currentSong + 1);
                String chapterIDs = (currentSong + 1) + "";
                getAudioPathPlay(AudioSharePreference.getDamID(context), AudioSharePreference.getBookID(context), chapterIDs, stringChapterName);
                AudioChapterActivity.txtChapterName.setText(stringChapterName);
                views.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
                bigViews.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
                mNotificationManager.notify(101, status);

            }
        } else {
            if (currentSong == 0) {
                CommonUtils.showToast(context, context.getResources().getString(R.string.audio_player_msg_pri));

            } else {
                if (!player.isPlaying()) {
                    views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                    bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                    AudioChapterActivity.imgPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_pause));
                }

                if (CommonUtils.isSuffle) {
                    currentSong = getShuffle();
                } else {
                    currentSong = currentSong - 1;
                }

                playSong(myPlaylistchaptersArryList.get(currentSong).playlist_item_url);
                getChapterTextPlaylist(myPlaylistchaptersArryList.get(currentSong).playlist_txtdamid, myPlaylistchaptersArryList.get(currentSong).playlist_txtbookid, myPlaylistchaptersArryList.get(currentSong).playlist_txtchapterid);
                AudioChapterActivity.txtChapterName.setText(myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
                views.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
                bigViews.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
                mNotificationManager.notify(101, status);

            }
        }
    }

    /**
     * Jumps straight to the tapped index. isFirstTimeOpen is set first, so a later play/pause
     * press toggles this source instead of reloading it. At the end startForeground is called
     * again with status, which reposts the notification and keeps the service in the foreground.
     */
    public static void playListClick(int position) {
        System.out.println("==== AudioChapterActivity.isFromAudioList : " + AudioChapterActivity.isFromAudioList);
        System.out.println("==== playListClick : " + position);
        if (AudioChapterActivity.isFromAudioList) {
            if (!player.isPlaying()) {
                views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                AudioChapterActivity.imgPlayPause.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_pause));
            }
            if (!isFirstTimeOpen) {
                isFirstTimeOpen = true;
            }
            currentSong = position;
            // chapterIDs is the one-based chapter number as text: position 0 requests chapter "1".
            String stringChapterName = "Chapter " + (NotificationService.currentSong + 1);
            String chapterIDs = (NotificationService.currentSong + 1) + "";
            getAudioPathPlay(AudioSharePreference.getDamID(context), AudioSharePreference.getBookID(context), chapterIDs, stringChapterName);
            AudioChapterActivity.txtChapterName.setText(stringChapterName);
            try {
                if (views != null && bigViews != null) {
                    views.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
                    bigViews.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
                }
            } catch (Exception e) {
            }
        } else {
            if (!player.isPlaying()) {
                views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
            }
            if (!isFirstTimeOpen) {
                isFirstTimeOpen = true;
            }

            currentSong = position;

            // The connectivity check here means that, when offline, only the internet dialog is
            // shown and playSong is never reached.
            if (myPlaylistchaptersArryList.get(position).playlist_item_url.contains("http")) {
                if (CommonUtils.isConnectingToInternet(context)) {
                    playSong(myPlaylistchaptersArryList.get(currentSong).playlist_item_url);
                } else {
                    CommonUtils.showInternetDialog(AudioChapterActivity.ChapterActivity);
                }
            } else {
                // A local playlist item whose file is gone leads to the delete dialog instead of
                // playback. The chapter text below is still fetched.
                File f = new File(myPlaylistchaptersArryList.get(currentSong).playlist_item_url);
                if (f.exists()) {
                    playSong(myPlaylistchaptersArryList.get(currentSong).playlist_item_url);
                } else {
                    showPlayListDeleteMessgae(AudioChapterActivity.ChapterActivity, myPlaylistchaptersArryList.get(currentSong).playlist_item_url);
                }
            }
            getChapterTextPlaylist(myPlaylistchaptersArryList.get(currentSong).playlist_txtdamid, myPlaylistchaptersArryList.get(currentSong).playlist_txtbookid, myPlaylistchaptersArryList.get(currentSong).playlist_txtchapterid);
            AudioChapterActivity.txtChapterName.setText(myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
            views.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
            bigViews.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
        }
        if (status != null && notificationService != null) {
            notificationService.startForeground(101, status);
        }
    }

    /**
     * position is normally the index that just finished. In book mode the onComplete toggle
     * decides the next chapter. When the flag is 1, as it is after getAudioPathPlay started a
     * chapter, it moves to position + 1: position 4 loads "Chapter 6" with id "6". When the flag
     * is 0, the flag is set to 1 and the current chapter loads again. Playlist mode ignores the
     * flag and uses either shuffle or position + 1.
     */
    public static void playOnComplete(int position) {
        if (AudioChapterActivity.isFromAudioList) {
            if (!player.isPlaying()) {
                if (views != null && bigViews != null) {
                    views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                    bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                }
            }
            if (onComplete == 0) {
                onComplete = 1;
            } else {
                onComplete = 0;
                currentSong = position + 1;
            }
            String stringChapterName = "Chapter " + (currentSong + 1);
            String chapterIDs = (currentSong + 1) + "";

            getAudioPathPlay(AudioSharePreference.getDamID(context), AudioSharePreference.getBookID(context), chapterIDs, stringChapterName);
            AudioChapterActivity.txtChapterName.setText(stringChapterName);
            if (views != null && bigViews != null) {
                views.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
                bigViews.setTextViewText(R.id.status_bar_artist_name, stringChapterName);
            }
        } else {
            if (views != null && bigViews != null) {
                if (!player.isPlaying()) {
                    views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                    bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                }
            }

            if (CommonUtils.isSuffle) {
                currentSong = getShuffle();
            } else {
                currentSong = position + 1;
            }

            playSong(myPlaylistchaptersArryList.get(currentSong).playlist_item_url);
            getChapterTextPlaylist(myPlaylistchaptersArryList.get(currentSong).playlist_txtdamid, myPlaylistchaptersArryList.get(currentSong).playlist_txtbookid, myPlaylistchaptersArryList.get(currentSong).playlist_txtchapterid);
            AudioChapterActivity.txtChapterName.setText(myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
            if (views != null && bigViews != null) {
                views.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
                bigViews.setTextViewText(R.id.status_bar_artist_name, myPlaylistchaptersArryList.get(currentSong).playlist_item_name);
            }
        }
        // This method can run before any notification exists, so the manager is checked for null
        // before reposting.
        if (mNotificationManager != null) {
            mNotificationManager.notify(101, status);
        }
    }

    /**
     * Rebuilds both layouts and the notification from scratch on each call, which resets the icon
     * to play and the labels to placeholders. All five PendingIntents use request code 0 and
     * target this service. They stay distinct only because each intent has its own action, and
     * intents differing in action are never treated as equal.
     */
    public static void showNotification() {
        if (context == null) {
            context = App.getContext();
        }
        mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        views = new RemoteViews(context.getPackageName(), R.layout.status_bar);
        bigViews = new RemoteViews(context.getPackageName(), R.layout.status_bar_expanded);
        views.setViewVisibility(R.id.status_bar_album_art, View.VISIBLE);
        // Only the expanded layout gets the default album art bitmap; the compact one only has the
        // view made visible.
        bigViews.setImageViewBitmap(R.id.status_bar_album_art, Constants.getDefaultAlbumArt(context));

        Intent notificationIntent = new Intent(context, NotificationService.class);
        notificationIntent.setAction("com.marothiatechs.customnotification.action.main");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, notificationIntent, 0);

        Intent previousIntent = new Intent(context, NotificationService.class);
        previousIntent.setAction("com.marothiatechs.customnotification.action.prev");
        PendingIntent ppreviousIntent = PendingIntent.getService(context, 0, previousIntent, 0);

        Intent playIntent = new Intent(context, NotificationService.class);
        playIntent.setAction("com.marothiatechs.customnotification.action.play");
        PendingIntent pplayIntent = PendingIntent.getService(context, 0, playIntent, 0);

        Intent nextIntent = new Intent(context, NotificationService.class);
        nextIntent.setAction("com.marothiatechs.customnotification.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(context, 0, nextIntent, 0);

        Intent closeIntent = new Intent(context, NotificationService.class);
        closeIntent.setAction("com.marothiatechs.customnotification.action.stopforeground");
        PendingIntent pcloseIntent = PendingIntent.getService(context, 0, closeIntent, 0);

        views.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, pplayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next, pnextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev, ppreviousIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse, pcloseIntent);

        views.setOnClickPendingIntent(R.id.status_bar_album_art, pendingIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_album_art, pendingIntent);

        views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);
        bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);

        // Placeholder text remains until a handler writes the chapter or playlist item name.
        views.setTextViewText(R.id.status_bar_artist_name, "Artist Name");
        bigViews.setTextViewText(R.id.status_bar_artist_name, "Artist Name");

        bigViews.setTextViewText(R.id.status_bar_album_name, "Album Name");

        // This id must match the channel created below on Android O and later, or the notification
        // cannot be posted there.
        String CHANNEL_ONE_ID = "my_channel_01";
        String strAppName = context.getResources().getString(R.string.app_name);
        status = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(strAppName).setChannelId(CHANNEL_ONE_ID).build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_ONE_NAME = context.getResources().getString(R.string.app_name);
            // Creating a channel whose id already exists is allowed and only updates its name, so
            // repeated calls are harmless.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The layouts are assigned to the built notification directly, so they override whatever
        // content the builder set up.
        status.contentView = views;
        // Only an "Ice Cream Sandwich" build gets the compact view alone; release builds, whose
        // codename is "REL", get the expanded layout too.
        if (Build.VERSION.CODENAME.equalsIgnoreCase("Ice Cream Sandwich")) {
        } else {
            Log.i("ics", Build.VERSION.CODENAME);
            status.bigContentView = bigViews;
        }
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away. Plain assignment
        // replaces any flags the builder had set.
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.ic_launcher;
        // Called statically before the service has started, the notification is built but not
        // posted; a later notify call is what shows it.
        if (status != null && notificationService != null) {
            notificationService.startForeground(101, status);
        }
    }


    /**
     * Resolution order is: a download record matching chapterName, such as "Chapter 3", under the
     * current download path; then the local file; then, when a record exists but its file is gone,
     * onlinePlayOrDelete. Without a record, a Dbt location and path lookup builds a stream URL,
     * and generateUrlFroDownloadAndPlayAudio is used if the lookup fails. onComplete is set to 1
     * just before each playSong, so the next completion advances.
     */
    public static void getAudioPathPlay(final String dam_id, final String bookID, final String chapterID, String chapterName) {
        if (databaseSQL == null) {
            databaseSQL = new AudioDatabase(App.getContext());
        }
        databaseSQL.openDataBase();
        // A count of one or more matching rows means the chapter was recorded as downloaded to
        // this path.
        if (databaseSQL.isFileAvalible2(AudioSharePreference.getAudioDownloadPath(context), chapterName) >= 1) {
            PathBean finalBean = new PathBean();
            finalBean = databaseSQL.getFile(AudioSharePreference.getAudioDownloadPath(context), chapterName);
            Utility.printLog("==== getAudioPathPlay : " + finalBean);
            if (finalBean != null) {
                // From Android Q the file is found through MediaStore by display name, and the
                // first matching row wins. If no row matches, nothing plays. This branch does not
                // load chapter text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    ContentResolver contentResolver = App.getContext().getContentResolver();
                    Cursor cursor = contentResolver.query(collection, null, MediaStore.Files.FileColumns.DISPLAY_NAME + " = ?", new String[]{finalBean.filename}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        onComplete = 1;
                        playSong(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    // The saved download path is used as a public directory type under external
                    // storage, and the recorded filename inside it is checked.
                    File root = Environment.getExternalStoragePublicDirectory(AudioSharePreference.getAudioDownloadPath(context));
                    File file = new File(root, finalBean.filename);
                    if (file.exists()) {
                        // The text DAM id is stored before getChapterText because getChapterText
                        // reads it from preferences. This way the text matches the volume that was
                        // recorded at download time.
                        AudioSharePreference.setTextDAMID(context, finalBean.txtdamid);
                        getChapterText(finalBean.txtbookid, finalBean.txtchapterid);
                        onComplete = 1;
                        playSong(file.toString());
                        databaseSQL.close();
                    } else {
                        onlinePlayOrDelete(finalBean, dam_id, bookID, chapterID);
                    }
                }
            }
        } else {
            // Offline, any current playback is stopped and the internet dialog is shown. Online, a
            // progress dialog stays up until playSong dismisses it.
            if (CommonUtils.isConnectingToInternet(context)) {
                showAudioProgress(AudioChapterActivity.ChapterActivity);
                Dbt.getAudioLocation(new AudioLocationCallback() {
                    @Override
                    public void success(List<AudioLocation> list) {
                        // Only the first location is used. A null or empty list ends the lookup
                        // with nothing played.
                        if (list != null && !list.isEmpty()) {
                            final AudioLocation audioLocation = list.get(0);
                            Dbt.getAudioPath(dam_id, bookID, chapterID, new AudioPathCallback() {
                                @Override
                                public void success(List<AudioPath> list) {
                                    if (list != null && !list.isEmpty()) {
                                        AudioPath audioPath = list.get(0);
                                        StringBuilder urlAudioPath = new StringBuilder("http://").append(audioLocation.getBaseUrl()).append("/").append(audioPath.getPath());
                                        audioURL = urlAudioPath.toString();
                                        // getChapterText reads the text DAM id left in preferences
                                        // by an earlier call, because this branch does not set it.
                                        getChapterText(bookID, chapterID);
                                        onComplete = 1;
                                        playSong(audioURL);
                                    }
                                }

                                @Override
                                public void failure(Exception e) {
                                    // A failed path lookup falls back to the sync URL. The
                                    // fallback is posted to the handler, while a failed location
                                    // lookup below calls it directly.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            generateUrlFroDownloadAndPlayAudio(dam_id, bookID, chapterID);
                                            dismissAudioDialog();
                                        }
                                    });
                                }
                            }, context);
                        }
                    }

                    @Override
                    public void failure(Exception e) {
                        generateUrlFroDownloadAndPlayAudio(dam_id, bookID, chapterID);
                    }
                }, context);
            } else {
                if (player.isPlaying()) {
                    player.stop();
                }
                CommonUtils.showInternetDialog(AudioChapterActivity.ChapterActivity);
            }
        }
    }

    /**
     * Handles a download record whose file no longer exists. Online, it streams the chapter the
     * same way as getAudioPathPlay's online branch. Offline, it offers to remove the stale record
     * through showAudioFileDeleteMessage.
     */
    private static void onlinePlayOrDelete(PathBean finalBean, final String dam_id, final String bookID, final String chapterID) {
        if (CommonUtils.isConnectingToInternet(context)) {
            showAudioProgress(AudioChapterActivity.ChapterActivity);
            Dbt.getAudioLocation(new AudioLocationCallback() {
                @Override
                public void success(List<AudioLocation> list) {
                    if (list != null && !list.isEmpty()) {
                        final AudioLocation audioLocation = list.get(0);
                        Dbt.getAudioPath(dam_id, bookID, chapterID, new AudioPathCallback() {
                            @Override
                            public void success(List<AudioPath> list) {
                                if (list != null && !list.isEmpty()) {
                                    AudioPath audioPath = list.get(0);

                                    StringBuilder urlAudioPath = new StringBuilder("http://").append(audioLocation.getBaseUrl()).append("/").append(audioPath.getPath());
                                    audioURL = urlAudioPath.toString();

                                    getChapterText(bookID, chapterID);
                                    onComplete = 1;
                                    playSong(audioURL);
                                }
                            }

                            @Override
                            public void failure(Exception e) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        dismissAudioDialog();
                                        generateUrlFroDownloadAndPlayAudio(dam_id, bookID, chapterID);
                                    }
                                });
                                // The play button is made clickable again so the user can retry
                                // after the fallback and the internet dialog.
                                AudioChapterActivity.imgPlayPause.setClickable(true);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        CommonUtils.showInternetDialog(AudioChapterActivity.ChapterActivity);
                                    }
                                });
                            }
                        }, context);
                    }
                }

                @Override
                public void failure(Exception e) {
                    AudioChapterActivity.imgPlayPause.setClickable(true);
                    generateUrlFroDownloadAndPlayAudio(dam_id, bookID, chapterID);
                }
            }, context);
        } else {
            showAudioFileDeleteMessage(AudioChapterActivity.ChapterActivity, finalBean);
        }
    }

    /**
     * Builds Utility.AUDIO_URL_SYNC followed by the dam_id, book_id and chapter_id parameters; ids
     * "X", "B" and "3" give "...dam_id=X&book_id=B&chapter_id=3". It requests that URL in the
     * background and uses only the status code. On 200 or 400 it plays Utility.AUDIO_URL with the
     * same parameters. Any other code, or a failed connection that leaves statusCode at 0, plays
     * nothing.
     */
    private static void generateUrlFroDownloadAndPlayAudio(String dam_id, String bookID, String chapterID) {
        StringBuilder urlAudioChapter = new StringBuilder(Utility.AUDIO_URL_SYNC).append("dam_id=").append(dam_id).append("&book_id=").append(bookID).append("&chapter_id=").append(chapterID);
        final String strAudioUrl_sync = urlAudioChapter.toString();
        System.out.println("=== generateUrlFroDownloadAndPlayAudio : " + strAudioUrl_sync);
        new AsyncTask<Void, Void, Void>() {
            String result = null;
            int statusCode;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    URL url = new URL(strAudioUrl_sync);
                    HttpURLConnection connecter = (HttpURLConnection) url.openConnection();
                    connecter.setDoInput(true);
                    connecter.connect();
                    // The status code is read before the body, so it is kept even when the body
                    // cannot be read. For a 400 response getInputStream throws, the inner catch
                    // sets result to null, and statusCode stays 400.
                    statusCode = connecter.getResponseCode();

                    StringBuffer buffer = new StringBuffer();
                    InputStream is = null;
                    try {
                        is = new BufferedInputStream(connecter.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        String inputLine = "";
                        while ((inputLine = reader.readLine()) != null) {
                            buffer.append(inputLine);
                        }
                        result = buffer.toString();
                        System.out.println("==== result : " + result);
                    } catch (Exception e) {
                        Log.i("==== ", "Error reading InputStream");
                        result = null;
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.i("==== ", "Error closing InputStream");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                System.out.println("==== statusCode : " + statusCode);
                // onPostExecute already runs on the main thread. The runnable is posted anyway, so
                // playback starts after the current message.
                if (statusCode == 200 || statusCode == 400) {
                    StringBuilder urlAudioChapter = new StringBuilder(Utility.AUDIO_URL).append("dam_id=").append(dam_id).append("&book_id=").append(bookID).append("&chapter_id=").append(chapterID);
                    String strAudioUrl = urlAudioChapter.toString();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            onComplete = 1;
                            NotificationService.playSong(strAudioUrl);
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * A new Handler is made on the calling thread, so the caller needs a Looper. After 1500 ms the
     * dialog is dismissed only if it is showing, and only then are isFetchingAudioFilePath cleared
     * and dialogAudio set to null.
     */
    public static void dismissAudioDialog() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialogAudio != null && dialogAudio.isShowing()) {
                    isFetchingAudioFilePath = false;
                    try {
                        dialogAudio.dismiss();
                    } catch (Exception e) {
                    } finally {
                        dialogAudio = null;
                    }
                }
            }
        }, 1500);
    }

    /**
     * The dialog is built only when no fetch is marked as running. The flag is set even if the
     * activity is finishing and the dialog is therefore not shown.
     */
    public static void showAudioProgress(Activity activity) {
        if (!isFetchingAudioFilePath) {
            isFetchingAudioFilePath = true;
            dialogAudio = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
            dialogAudio.setCancelable(false);
            dialogAudio.setCanceledOnTouchOutside(false);
            dialogAudio.setMessage(activity.getResources().getString(R.string.wait_msg));
            if (!activity.isFinishing()) {
                dialogAudio.show();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK removes the database row for
     * the file when one exists and refreshes the chapter list adapter. Through
     * isCallAudioBibleDeleteDialog, a second call is ignored while a dialog from an earlier call
     * is still waiting.
     */
    private static void showAudioFileDeleteMessage(Activity activity, final PathBean finalBean) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete_file);
        TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
        TextView txtDialogText = (TextView) dialog.findViewById(R.id.txtMessage);
        txtDialogText.setText(activity.getResources().getString(R.string.deleted_file_message_audio_bible));
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                isCallAudioBibleDeleteDialog = false;
                if (databaseSQL == null) {
                    databaseSQL = new AudioDatabase(App.getContext());
                }
                databaseSQL.openDataBase();
                if (databaseSQL.getDeletedFileInfo(finalBean.filename) > 0) {
                    databaseSQL.deletedFile(finalBean.filename);
                    AudioChapterActivity.adpterChapterService.notifyDataSetChanged();
                }
                databaseSQL.close();
            }
        });
        if (!isCallAudioBibleDeleteDialog) {
            if (!activity.isFinishing()) {
                dialog.show();
                isCallAudioBibleDeleteDialog = true;
            }
        }
    }

    /**
     * The filename is the last "/" segment of the URL: "/storage/dir/file.mp3" gives "file.mp3".
     * OK removes any record with that name. This dialog keeps the default cancel behaviour,
     * refreshes no adapter and has no single-instance guard.
     */
    public static void showPlayListDeleteMessgae(Activity activity, final String audioURL) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_delete_file);
        TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                String[] aurl = audioURL.split("/");
                String filename = aurl[aurl.length - 1];
                if (databaseSQL == null) {
                    databaseSQL = new AudioDatabase(App.getContext());
                }
                databaseSQL.openDataBase();
                if (databaseSQL.getDeletedFileInfo(filename) > 0) {
                    databaseSQL.deletedFile(filename);
                }
                databaseSQL.close();
            }
        });
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Takes the text DAM id from preferences and fetches the whole chapter with no verse range. On
     * failure the previous chapter text stays on screen.
     */
    public static void getChapterText(String bookId, String chapterId) {
        Dbt.getTextVerse(AudioSharePreference.getTextDAMID(context), bookId, chapterId, null, null, new VerseCallback() {
            @Override
            public void success(List<Verse> list) {
                buildVersesString(list);
            }

            @Override
            public void failure(Exception e) {

            }
        }, context);
    }

    /**
     * Same as getChapterText, except that the DAM id comes from the playlist item instead of
     * preferences.
     */
    public static void getChapterTextPlaylist(String dam_id, String bookId, String chapterId) {
        Dbt.getTextVerse(dam_id, bookId, chapterId, null, null, new VerseCallback() {
            @Override
            public void success(List<Verse> list) {
                buildVersesString(list);
            }

            @Override
            public void failure(Exception e) {

            }
        }, context);
    }

    public static void downloadSong(String url, String chapter, String txtdamid, String txtchapterid, String txtbookid) {
        Uri uri = Uri.parse(url);
        String filename = url.substring(url.lastIndexOf('/') + 1);
        databaseSQL.openDataBase();
        PathBean bean = new PathBean();
        bean.chapter = chapter;
        bean.bookname = CommonUtils.audioDwonloadPathBooks;
        bean.filename = filename;
        bean.txtdamid = txtdamid;
        bean.txtchapterid = txtchapterid;
        bean.txtbookid = txtbookid;
        bean.path = AudioSharePreference.getAudioDownloadPath(App.getContext());
        databaseSQL.insertPath(bean);
        databaseSQL.close();
        CommonUtils.showToast(App.getContext(), "Downloading" + chapter);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Media scanning puts the finished file into MediaStore, which the Android Q lookup in
        // getAudioPathPlay searches by display name.
        request.allowScanningByMediaScanner();
        String path = AudioSharePreference.getAudioDownloadPath(App.getContext());
        try {
            request.setDestinationInExternalPublicDir(path, filename);
        } catch (Exception e) {
            // Queued without this directory, the file would land elsewhere than the path recorded
            // above, so the record is dropped and nothing is queued.
            databaseSQL.openDataBase();
            databaseSQL.deletedFile(filename);
            databaseSQL.close();
            return;
        }
        DownloadManager manager = (DownloadManager) App.getContext().getSystemService(App.getContext().DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Each verse becomes a newline, its id in bold, ". " and its text with newlines removed. For
     * example, verse "1" with text "In the beginning" adds "\n1. In the beginning", with the bold
     * span covering just the id. An empty list clears the text. strChapterDetails keeps the plain
     * string without styling, and the text view gets the styled version.
     */
    public static void buildVersesString(List<Verse> list) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (Verse v : list) {
            // setSpan is applied after the id is appended, so length minus the id's length up to
            // length covers exactly the id.
            ssb.append("\n").append(v.getVerseId()).setSpan(new StyleSpan(Typeface.BOLD), ssb.length() - v.getVerseId().length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(". ").append(v.getVerseText().replace("\n", ""));
        }
        AudioChapterActivity.strChapterDetails = ssb.toString();
        AudioChapterActivity.txtChapterDetails.setText(ssb);
    }


    /**
     * Registers a CONNECTIVITY_ACTION receiver on this service instance. The null check on
     * broadcastReceiver keeps repeated calls from registering it twice.
     */
    public void installListener() {
        if (broadcastReceiver == null) {

            broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    Bundle extras = intent.getExtras();

                    NetworkInfo info = (NetworkInfo) extras
                            .getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);

                    NetworkInfo.State state = info.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                    } else {
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(broadcastReceiver, intentFilter);
        }


    }

    /**
     * Returns a uniform index from 0 to size minus 1 and may repeat the current index. An empty
     * playlist makes nextInt(0) throw IllegalArgumentException. A new Random is created on each
     * call.
     */
    public static int getShuffle() {
        Random rand = new Random();
        return rand.nextInt(myPlaylistchaptersArryList.size());
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus loss codes are zero or negative (loss, transient loss, loss with ducking) and
        // gains are positive, so this branch handles every kind of loss. For example, a call
        // arriving while playing gives a transient loss: playback pauses and itWasPaly becomes 1.
        // When focus returns, playback resumes and the flag is cleared. A player that was already
        // paused is left alone, and the flag stays 0.
        if (focusChange <= 0) {
            if (player.isPlaying()) {
                if (views != null) {
                    views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);
                }
                if (bigViews != null) {
                    bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_play);
                }
                player.pause();
                itWasPaly = 1;
                if (mNotificationManager != null) {
                    mNotificationManager.notify(101, status);
                }
            }
        } else {
            if (itWasPaly == 1) {
                if (views != null) {
                    views.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                }
                if (bigViews != null) {
                    bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.btn_playback_pause);
                }
                itWasPaly = 0;
                player.start();
                if (mNotificationManager != null) {
                    mNotificationManager.notify(101, status);
                }
            }
        }

    }
}
