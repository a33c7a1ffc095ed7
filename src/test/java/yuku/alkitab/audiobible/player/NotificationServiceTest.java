/*
 * Drives NotificationService under Robolectric, first through the chapter screen and then with a
 * player prepared by hand. setUp clears the service's static player, instance and flags, and the
 * shuffle flag, because they are shared state that can outlive a test. runService builds and
 * starts the service and lists it as running. The notification is read back as real views inflated
 * from its RemoteViews, and button clicks are fed into onStartCommand by hand. The first test
 * checks playback, chapter titles, button actions and stopping. The second test calls the
 * service's audio focus listener directly to check pause, resume and focus release.
 */
package yuku.alkitab.audiobible.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import yuku.alkitab.Host;
import yuku.alkitab.audiobible.activity.AudioBookActivity;
import yuku.alkitab.audiobible.activity.AudioChapterActivity;
import yuku.alkitab.audiobible.bean.VolumeBean;
import yuku.alkitab.audiobible.database.AudioSharePreference;
import yuku.alkitab.audiobible.service.AppUtils;
import yuku.alkitab.base.ac.Utility;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

/** The player notification and its buttons, and audio focus, as the host delivers them to the service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /**
     * Each notification button's intent action is this prefix followed by a word such as play,
     * next, prev or stopforeground, and the asserts compare against prefix plus word.
     */
    static final String ACTION = "com.marothiatechs.customnotification.action.";
    Application app;
    NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.useStandInServer();
        // These static fields hold the service's player, instance, song index and flags. They are
        // reset here so a player or flag left by one test cannot change the next one.
        NotificationService.player = null;
        NotificationService.notificationService = null;
        NotificationService.currentSong = 0;
        NotificationService.isFirstTimeOpen = false;
        NotificationService.isFetchingAudioFilePath = false;
        NotificationService.itWasPaly = 0;
        CommonUtils.isSuffle = false;
        // the host: every media source has a length
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10 * 60 * 1000, 0));
    }

    /** Runs the service for the intent, as the host does after startService, and reports it running. */
    private ServiceController<NotificationService> runService(Intent intent) {
        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1, in the order the system uses after startService.
        ServiceController<NotificationService> sc = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        // Robolectric's ActivityManager reports no running services by default. Code that asks it
        // for running services finds NotificationService only after this list is set, and
        // setServices replaces the whole list.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, NotificationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
        return sc;
    }

    /** Waits until the player plays the stream of Ruth's chapter. */
    private boolean playing(int chapter) throws InterruptedException {
        // DataSource equality compares the source string, so this must match exactly what the
        // service gave setDataSource; only the chapter number varies.
        DataSource ruth = DataSource.toDataSource("http://media.dbt.io/audio/ENGWEBO2DA/Ruth_" + chapter + "_ENGWEBO2DA.wav");
        // Polls up to 100 times with 100 ms settles, about ten seconds in all. The static player
        // is read again each round in case the field has been replaced.
        for (int i = 0; i < 100; i++) {
            MediaPlayer p = NotificationService.player;
            if (p.isPlaying() && ruth.equals(shadowOf(p).getDataSource())) {
                return true;
            }
            Host.settle(100);
        }
        return false;
    }

    /** Draws notification 101 as the status bar does; null when it is not posted. */
    private View shown() {
        // getNotification returns the last notification posted under id 101, or null once it is
        // cancelled. apply() inflates the RemoteViews so their text and clicks can be inspected.
        Notification n = shadowOf(nm).getNotification(101);
        return n == null ? null : n.contentView.apply(app, new FrameLayout(app));
    }

    /** The picture on the notification's play button. */
    private int playButton() {
        // getCreatedFromResId gives the resource the button's drawable was made from, which tells
        // the play icon from the pause icon.
        return shadowOf(((ImageView) shown().findViewById(R.id.status_bar_play)).getDrawable()).getCreatedFromResId();
    }

    private String title(View v) {
        return ((TextView) v.findViewById(R.id.status_bar_artist_name)).getText().toString();
    }

    /** Taps a button of the notification; its PendingIntent reaches the service as a start command. */
    private Intent press(int button, NotificationService service) {
        // Clicking an inflated RemoteViews view fires its PendingIntent, but Robolectric only
        // records the resulting start. The intent is therefore taken from the queue and passed to
        // onStartCommand with start id 2.
        shown().findViewById(button).performClick();
        Intent sent = shadowOf(app).getNextStartedService();
        service.onStartCommand(sent, 0, 2);
        return sent;
    }

    @Test
    public void notificationShowsChapterAndItsButtonsDriveThePlayer() throws Exception {
        // as AudioBookActivity leaves things for a tap on Ruth (World English Bible)
        Utility.bookListComman = AppUtils.getBookListInfo(app, "english.json");
        AudioBookActivity.selectedPosition = 1;
        VolumeBean volume = Utility.bookListComman.get(1);
        CommonUtils.audioDwonloadPathBooks = "Ruth";
        AudioSharePreference.setBookList(app, volume.listBookInfo);
        AudioSharePreference.setisFromAuioList(app, true);
        AudioSharePreference.setBookPosition(app, 0);
        Intent open = new Intent(app, AudioChapterActivity.class).putExtra("damID", "ENGWEBO2DA").putExtra("bookID", "Ruth")
                .putExtra("title", "Ruth").putExtra("book_position", 0).putExtra("isFrom", "activty");
        // setup() creates, starts and resumes the chapter screen, which asks to start the service;
        // that request is the next started service.
        AudioChapterActivity a = Robolectric.buildActivity(AudioChapterActivity.class, open).setup().get();
        NotificationService service = runService(shadowOf(app).getNextStartedService()).get();
        // as on a device, a call in a wrong state puts the player in error
        shadowOf(NotificationService.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        ListView list = a.findViewById(R.id.listChapter);
        // the stream buffers for a second, off the main thread, which runs on meanwhile
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10 * 60 * 1000, 1000));
        // Row index 1 of the chapter list is Chapter 2.
        list.getAdapter().getView(1, null, list).findViewById(R.id.txtChapterName).performClick();
        // Reaching PREPARING first shows that prepare was asynchronous: with the one-second delay,
        // the main thread keeps going while the stream buffers.
        assertTrue(Host.waitFor(() -> shadowOf(NotificationService.player).getState() == ShadowMediaPlayer.State.PREPARING));
        assertTrue(playing(2));
        assertEquals("Chapter 2", title(shown()));
        // startForeground must use the same id 101 that shown() looks up.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());

        // The play button toggles with one action: the first press pauses and the second resumes.
        assertEquals(ACTION + "play", press(R.id.status_bar_play, service).getAction());
        assertFalse(NotificationService.player.isPlaying());
        press(R.id.status_bar_play, service);
        assertTrue(NotificationService.player.isPlaying());

        // next and prev move one chapter and retitle the notification before the new stream is
        // playing.
        assertEquals(ACTION + "next", press(R.id.status_bar_next, service).getAction());
        assertEquals("Chapter 3", title(shown()));
        assertTrue(playing(3));
        assertEquals(ACTION + "prev", press(R.id.status_bar_prev, service).getAction());
        assertEquals("Chapter 2", title(shown()));
        assertTrue(playing(2));

        // The album art opens the chapter screen in a new, cleared task marked as coming from the
        // notification. The flags are masked, so any extra flags do not matter.
        press(R.id.status_bar_album_art, service);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioChapterActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("notification", back.getStringExtra("isFrom"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // ACTION_CLOSE_SYSTEM_DIALOGS is the platform broadcast that collapses the status bar;
        // only the last broadcast sent is checked.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, broadcasts.get(broadcasts.size() - 1).getAction());

        // stopforeground cancels the notification, stops playback and calls stopSelf.
        assertEquals(ACTION + "stopforeground", press(R.id.status_bar_collapse, service).getAction());
        assertNull(shown());
        assertFalse(NotificationService.player.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // a sticky restart delivers no intent: ignored, still sticky
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 3));
    }

    @Test
    public void focusLossPausesAndGainResumesOnlyWhatItPaused() throws Exception {
        // The player is prepared and started before the service exists. The media info set in
        // setUp gives this source a length, so the synchronous prepare succeeds.
        NotificationService.player = new MediaPlayer();
        NotificationService.player.setDataSource("http://media.dbt.io/audio/ENGKJVO2DA/Ps_23_ENGKJVO2DA.wav");
        NotificationService.player.prepare();
        NotificationService.player.start();
        ServiceController<NotificationService> sc = runService(new Intent(app, NotificationService.class).setAction(ACTION + "startforeground"));
        NotificationService.showNotification(); // as the chapter screen does
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The last focus request holds the listener the service registered. Calling it directly
        // stands in for the system's focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;

        // A transient loss pauses playback and switches the notification icon to play. The
        // following gain resumes playback because the listener did the pausing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(NotificationService.player.isPlaying());
        assertEquals(R.drawable.btn_playback_play, playButton());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(NotificationService.player.isPlaying());
        assertEquals(R.drawable.btn_playback_pause, playButton());

        // A pause made outside the listener is not undone by a later gain, even after a full loss.
        NotificationService.player.pause(); // paused by the user
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(NotificationService.player.isPlaying());

        sc.destroy();
        // The abandoned listener must be the service object itself, so the service releases the
        // same listener it registered.
        assertEquals(sc.get(), shadowOf(am).getLastAbandonedAudioFocusListener());
    }
}
