/*
 * Drives the chapter screen of the audio Bible through Robolectric and checks playback through the
 * shared static NotificationService player. ChapterScreen opens the screen the way the book list
 * would open it. Each test starts from ChapterScreen.reset, so statics left by one test do not
 * carry into the next. The tests then tap rows and buttons and read back views, toasts, dialogs,
 * started intents and the player's state. Results that arrive later, such as chapter text,
 * downloads and started playback, are awaited with AudioBrowseTest.waitLong instead of being
 * asserted at once.
 */
package yuku.alkitab.audiobible;

import yuku.alkitab.base.ac.SplashScreen;
import yuku.alkitab.audiobible.activity.MyPlaylistActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import yuku.alkitab.Host;
import yuku.alkitab.audiobible.activity.AudioChapterActivity;
import yuku.alkitab.audiobible.database.AudioDatabase;
import yuku.alkitab.audiobible.database.AudioSharePreference;
import yuku.alkitab.audiobible.player.NotificationService;
import yuku.alkitab.debug.R;

/** Chapters and player; download and share. */
@RunWith(RobolectricTestRunner.class)
public class AudioChapterTest {
    /**
     * Positions in the first English volume's book list, as openBook indexes it: 0 selects Genesis
     * and 1 selects Psalms. The end-of-book test shows that position 2 holds John.
     */
    static final int GENESIS = 0, PSALMS = 1;
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any screen opens, so the first screen of each test starts from cleared
        // statics and a 20-minute length for every media source.
        ChapterScreen.reset();
        // Granted up front, so code that checks these permissions finds them held instead of
        // stopping to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Reads the current text of a view on the screen; the cast throws ClassCastException if the id
     * names a view that is not a TextView.
     */
    static String text(AudioChapterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Rows, a tap streams the chapter through the service, its text, repeat and copyright dialogs
    @Test
    public void chapterRowStreamsWithTextRepeatAndCopyright() throws Exception {
        AudioChapterActivity a = ChapterScreen.openBook(PSALMS);
        // The list holds one row per chapter, so Psalms gives 150 rows. Positions are zero-based,
        // which is why row 22 is chapter 23, as the next line checks.
        assertEquals(150, ((android.widget.ListView) a.findViewById(R.id.listChapter)).getAdapter().getCount());
        assertEquals("Psalms\nChapter 23", ((TextView) ChapterScreen.row(a, 22).findViewById(R.id.txtChapterName)).getText().toString());

        // A tap on the chapter name starts the stream. playing waits until the player has been
        // handed the URL the service looked up and is running it.
        ChapterScreen.tapRow(a, 22);
        assertTrue(ChapterScreen.playing(ChapterScreen.MEDIA + "ENGKJVO2DA/Ps_23_ENGKJVO2DA.wav"));
        assertEquals("Chapter 23", text(a, R.id.txtChapterNumber));
        // A recorded foreground id shows that the service promoted itself with its notification
        // while the chapter plays.
        assertEquals(101, shadowOf(NotificationService.notificationService).getLastForegroundNotificationId());

        // The chapter text loads separately from the audio, so the test waits for the text before
        // switching views.
        assertTrue(AudioBrowseTest.waitLong(() -> text(a, R.id.txtChapterDetails).contains("shepherd")));
        // With isTextAudio reset to true, one click swaps the chapter list for the text view.
        a.findViewById(R.id.imgTextAudio).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtChapterDetails).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.listChapter).getVisibility());
        assertTrue(text(a, R.id.txtChapterDetails).contains("1. The LORD is my shepherd"));

        // The repeat button opens a chooser dialog on each click. txtRepeat makes the player loop
        // the chapter, and txtRepeatAll turns looping off again.
        a.findViewById(R.id.imgRepet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtRepeat).performClick();
        assertTrue(NotificationService.player.isLooping());
        a.findViewById(R.id.imgRepet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtRepeatAll).performClick();
        assertFalse(NotificationService.player.isLooping());

        a.findViewById(R.id.txtCopyright).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(Host.texts(d.getWindow().getDecorView()).contains(a.getString(R.string.copyright_text)));
    }

    // Next/previous, toasts at both ends of the book
    @Test
    public void nextAndPreviousStopAtTheEnds() throws Exception {
        AudioChapterActivity a = ChapterScreen.openBook(PSALMS);
        ChapterScreen.tapRow(a, 0);
        assertTrue(ChapterScreen.playing("Ps_1_"));
        // At chapter 1 there is no earlier chapter, so imgPriv answers with the
        // audio_player_msg_pri toast.
        a.findViewById(R.id.imgPriv).performClick();
        assertEquals(a.getString(R.string.audio_player_msg_pri), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.imgNext).performClick();
        assertTrue(ChapterScreen.playing("Ps_2_"));
        assertEquals("Chapter 2", text(a, R.id.txtChapterNumber));
        a.findViewById(R.id.imgPriv).performClick();
        assertTrue(ChapterScreen.playing("Ps_1_"));

        // Tapping row 149, the last of 150, sets up the other end: imgNext then toasts
        // audio_player_msg_next and the header still reads Chapter 150.
        ChapterScreen.tapRow(a, 149);
        assertTrue(ChapterScreen.playing("Ps_150_"));
        a.findViewById(R.id.imgNext).performClick();
        assertEquals(a.getString(R.string.audio_player_msg_next), ShadowToast.getTextOfLatestToast());
        assertEquals("Chapter 150", text(a, R.id.txtChapterNumber));
    }

    // The end of a chapter plays the next one; the end of the book's last chapter opens the next book
    @Test
    public void endOfChapterAndOfBookAdvance() throws Exception {
        AudioChapterActivity a = ChapterScreen.openBook(GENESIS);
        ChapterScreen.tapRow(a, 0);
        assertTrue(ChapterScreen.playing("Gen_1_"));
        // invokeCompletionListener fires the player's completion callback as if the 20-minute
        // source had played out, and playback moves on to the next chapter.
        shadowOf(NotificationService.player).invokeCompletionListener();
        assertTrue(ChapterScreen.playing("Gen_2_"));
        assertEquals("Chapter 2", text(a, R.id.txtChapterNumber));

        // Psalms is the last book of its DAM id: the next book, John, plays under its own
        a = ChapterScreen.openBook(PSALMS);
        ChapterScreen.tapRow(a, 149);
        assertTrue(ChapterScreen.playing("Ps_150_"));
        shadowOf(NotificationService.player).invokeCompletionListener();
        assertTrue(ChapterScreen.playing("ENGKJVN2DA/John_1_"));
        assertEquals("John", text(a, R.id.txtHeaderTitle));
        // Moving to the next book also stores its position: Psalms at 1 moves the saved position
        // to 2.
        assertEquals(PSALMS + 1, AudioSharePreference.getBookPosition(app));
        // and the new book's first chapter plays on
        shadowOf(NotificationService.player).invokeCompletionListener();
        assertTrue(ChapterScreen.playing("ENGKJVN2DA/John_2_"));
        assertEquals("Chapter 2", text(a, R.id.txtChapterNumber));
    }

    // Play/pause and shuffle buttons, the playlists button, back from a start by the notification
    @Test
    public void playPauseShufflePlaylistsAndExitFromNotification() throws Exception {
        AudioChapterActivity a = ChapterScreen.openBook(PSALMS);
        ChapterScreen.tapRow(a, 0);
        assertTrue(ChapterScreen.playing("Ps_1_"));
        // Play/pause acts on the same player instance: it is paused after the first click and
        // playing again after the second.
        a.findViewById(R.id.imgPlayPause).performClick();
        assertFalse(NotificationService.player.isPlaying());
        a.findViewById(R.id.imgPlayPause).performClick();
        assertTrue(NotificationService.player.isPlaying());

        // Shuffle starts off after reset, so the first click turns it on and the second turns it
        // off, and each change is announced by a toast.
        a.findViewById(R.id.imgSuffle).performClick();
        assertEquals(a.getString(R.string.suffle_on), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.imgSuffle).performClick();
        assertEquals(a.getString(R.string.suffle_off), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.imgPlayList).performClick();
        // getNextStartedActivity also consumes the recorded start, so the later SplashScreen check
        // sees only starts made after this point.
        assertEquals(MyPlaylistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A second screen is started with the intent a notification tap carries, while the chapter
        // is still playing.
        AudioChapterActivity n = ChapterScreen.start(new Intent(app, AudioChapterActivity.class).putExtra("isFrom", "notification"));
        // opened while a chapter plays, it offers to pause
        assertEquals(R.drawable.btn_pause, shadowOf(((ImageView) n.findViewById(R.id.imgPlayPause)).getDrawable()).getCreatedFromResId());
        n.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        // Yes asks the service to stop by sending an intent, which Robolectric only records. The
        // test therefore hands it to the live service itself, with start id 2 following the 1 that
        // ChapterScreen.start used.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.marothiatechs.customnotification.action.stopforeground", stop.getAction());
        NotificationService.notificationService.onStartCommand(stop, 0, 2);
        assertFalse(NotificationService.player.isPlaying());
        // Leaving a screen that was started from the notification finishes it and opens
        // SplashScreen.
        assertTrue(n.isFinishing());
        assertEquals(SplashScreen.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
    }

    // Sleep timer
    @Test
    public void sleepTimerPausesAfterFiveMinutesAndOffCancels() throws Exception {
        AudioChapterActivity a = ChapterScreen.openBook(PSALMS);
        ChapterScreen.tapRow(a, 22);
        assertTrue(ChapterScreen.playing("Ps_23_"));
        // A timer is set and then switched off before it fires. Six idle minutes later the player
        // still plays, which shows that Off cancelled the pending pause.
        a.findViewById(R.id.txtTimer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTimer5).performClick();
        a.findViewById(R.id.txtTimer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTimerOff).performClick();
        Host.idle(6 * 60 * 1000);
        assertTrue(NotificationService.player.isPlaying());

        a.findViewById(R.id.txtTimer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtTimer5).performClick();
        // Worked through: 300000 ms minus 1000 is 299000 ms, just short of five minutes, and the
        // player still plays. Another 2000 ms reaches 301000 ms, past the mark, and the player has
        // paused. Both waits stay within the 20-minute source length set by reset, so completion
        // cannot be what stops it.
        Host.idle(5 * 60 * 1000 - 1000);
        assertTrue(NotificationService.player.isPlaying());
        Host.idle(2000);
        assertFalse(NotificationService.player.isPlaying());
    }

    // Download saves through MediaStore and records the file; a broken download says so
    @Test
    public void downloadSavesRecordsAndHidesIconBrokenOneIsInterrupted() throws Exception {
        // Registered before the screen opens, so every MediaStore call the screen makes reaches
        // the stub and is recorded.
        ChapterScreen.MediaStub.register();
        AudioChapterActivity a = ChapterScreen.openBook(PSALMS);
        // The download folder kept in preferences is the key under which AudioDatabase records the
        // saved chapter.
        String path = AudioSharePreference.getAudioDownloadPath(app);
        assertEquals(View.VISIBLE, ChapterScreen.row(a, 22).findViewById(R.id.imgDownlaod).getVisibility());
        ChapterScreen.row(a, 22).findViewById(R.id.imgDownlaod).performClick();
        assertTrue(AudioBrowseTest.waitLong(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("File saved to")));
        // The database row ties the chapter name and folder to the saved file's name, and once
        // that row exists the download icon is hidden.
        assertEquals("Ps_23_ENGKJVO2DA.wav", new AudioDatabase(app).getFile(path, "Chapter 23").filename);
        assertEquals(View.GONE, ChapterScreen.row(a, 22).findViewById(R.id.imgDownlaod).getVisibility());
        // the row looked the file up in MediaStore, and closed what it opened
        assertFalse(ChapterScreen.MediaStub.cursors.isEmpty());
        assertTrue(ChapterScreen.MediaStub.cursors.stream().allMatch(Cursor::isClosed));

        // the server goes away once the download has begun
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ChapterScreen.row(a, 23).findViewById(R.id.imgDownlaod).performClick();
        assertTrue(AudioBrowseTest.waitLong(background::hasQueuedTasks));
        String port = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port, and the socket closes when the try block ends.
        // The proxy port then points where nothing listens, so the download's connection fails;
        // the previous value is restored in the finally block.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
        try {
            background.runAll();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // A failed download shows the "Download Interrupted" toast and leaves the row's download
        // icon visible for another try.
        assertTrue(AudioBrowseTest.waitLong(() -> "Download Interrupted".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, ChapterScreen.row(a, 23).findViewById(R.id.imgDownlaod).getVisibility());
    }

    // Share of a chapter that is not downloaded shares its own link on the first tap
    @Test
    public void shareOfNotDownloadedChapterSharesItsLink() throws Exception {
        AudioChapterActivity a = ChapterScreen.openBook(PSALMS);
        for (int chapter : new int[]{23, 50}) {
            ChapterScreen.row(a, chapter - 1).findViewById(R.id.imgShare).performClick();
            // The test waits by peeking and then takes the chooser with getNextStartedActivity, so
            // the next loop round sees only its own chooser.
            assertTrue(AudioBrowseTest.waitLong(() -> shadowOf(a).peekNextStartedActivity() != null));
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/plain", send.getType());
            // Without a download, the shared text is the chapter's stream URL, built from the DAM
            // id, the book code and the chapter number; for example, chapter 50 gives
            // Ps_50_ENGKJVO2DA.wav.
            assertEquals(ChapterScreen.MEDIA + "ENGKJVO2DA/Ps_" + chapter + "_ENGKJVO2DA.wav", send.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("Psalms-Chapter " + chapter, send.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }
}
