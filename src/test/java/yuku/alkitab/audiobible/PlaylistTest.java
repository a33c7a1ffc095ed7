/*
 * Exercises playlists end to end. Chapters are added from a chapter row's dialog or written
 * straight into PlaylistDatabase, then opened through MyPlaylistActivity, whose started intent
 * launches the chapter screen in playlist mode. playlistDialog and openPlaylist wrap those two
 * hops. Each test starts from ChapterScreen.reset and opens Psalms, so the shared book list and
 * preferences are set.
 */
package yuku.alkitab.audiobible;

import yuku.alkitab.audiobible.player.NotificationService;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import yuku.alkitab.audiobible.activity.AudioChapterActivity;
import yuku.alkitab.audiobible.activity.MyPlaylistActivity;
import yuku.alkitab.audiobible.bean.PathBean;
import yuku.alkitab.audiobible.bean.PlaylistBean;
import yuku.alkitab.audiobible.database.AudioDatabase;
import yuku.alkitab.audiobible.database.AudioSharePreference;
import yuku.alkitab.audiobible.database.PlaylistDatabase;
import yuku.alkitab.debug.R;

/** Playlists, from a chapter row to the playlist screen and back to the chapter screen in playlist mode. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    static final String PS23 = ChapterScreen.MEDIA + "ENGKJVO2DA/Ps_23_ENGKJVO2DA.wav";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ChapterScreen.reset();
    }

    /** Taps the row's playlist icon and waits for the add-to-playlist dialog. */
    static ListView playlistDialog(AudioChapterActivity a, int row) throws InterruptedException {
        // The dialog shown before the tap is remembered, so the wait ends only on a new dialog
        // that carries the playlist list.
        Dialog before = ShadowDialog.getLatestDialog();
        ChapterScreen.row(a, row).findViewById(R.id.imgPlayList).performClick();
        assertTrue(AudioBrowseTest.waitLong(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_list) != null));
        return ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
    }

    AudioChapterActivity openPlaylist(String name) {
        MyPlaylistActivity p = Robolectric.buildActivity(MyPlaylistActivity.class).setup().get();
        ListView list = p.findViewById(R.id.listPlaylist);
        // The row to click is found by name among the playlist screen's rows, so its index follows
        // the order of that list.
        list.performItemClick(null, AudioBrowseTest.rows(list).indexOf(name), 0);
        Intent i = AudioBrowseTest.next(p, AudioChapterActivity.class);
        assertEquals(name, i.getStringExtra("title"));
        assertEquals("playlist", i.getStringExtra("isFrom"));
        // openBook set this flag to true, so reading false here shows that opening a playlist
        // clears it before the chapter screen starts.
        assertFalse(AudioSharePreference.getisFromAuioList(app));
        // The chapter screen is started with the exact intent the playlist screen produced.
        return ChapterScreen.start(i);
    }

    @Test
    public void addChapterToNewPlaylistThenPlayShareDeleteInPlaylistMode() throws Exception {
        AudioChapterActivity a = ChapterScreen.openBook(AudioChapterTest.PSALMS);
        ListView names = playlistDialog(a, 22);
        // No playlists exist yet, so the dialog's list is empty.
        assertEquals(0, names.getAdapter().getCount());
        // a tap beside the list asks for a new name
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.editPlaylist)).setText("Morning");
        // Create stores the playlist Morning, which the reopened dialog then lists as its only
        // name.
        create.findViewById(R.id.txtCreate).performClick();

        names = playlistDialog(a, 22);
        assertEquals(List.of("Morning"), AudioBrowseTest.rows(names));
        // Choosing Morning adds row 22's chapter with its stream URL and name, as the database
        // read below shows.
        names.performItemClick(null, 0, 0);
        List<PlaylistBean> items = new PlaylistDatabase(app).getPlaylistAllChapterList("Morning");
        assertEquals(1, items.size());
        assertEquals(PS23, items.get(0).playlist_item_url);
        assertEquals("Chapter 23", items.get(0).playlist_item_name);

        // Adding the same chapter again shows the chapter_added toast and the count stays at 1, so
        // the duplicate is not stored a second time.
        playlistDialog(a, 22).performItemClick(null, 0, 0);
        assertEquals(a.getString(R.string.chapter_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new PlaylistDatabase(app).getPlaylistAllChapterList("Morning").size());

        AudioChapterActivity p = openPlaylist("Morning");
        ListView rows = p.findViewById(R.id.listChapter);
        assertEquals(1, rows.getAdapter().getCount());
        // In playlist mode each row shows the stored book and chapter name on two lines.
        assertEquals("Psalms\nChapter 23", ((TextView) ChapterScreen.row(p, 0).findViewById(R.id.txtChapterName)).getText().toString());
        ChapterScreen.tapRow(p, 0);
        // playingUrl is used because the player receives the URL stored with the item.
        assertTrue(ChapterScreen.playingUrl(PS23));

        ChapterScreen.row(p, 0).findViewById(R.id.imgShare).performClick();
        // Sharing a playlist row sends the item's stored URL as plain text.
        Intent chooser = AudioBrowseTest.started(p, null);
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(PS23, send.getStringExtra(Intent.EXTRA_TEXT));

        // Delete asks for confirmation; after Yes, both the screen's list and the database are
        // empty.
        ChapterScreen.row(p, 0).findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        assertEquals(0, ((ListView) p.findViewById(R.id.listChapter)).getAdapter().getCount());
        assertEquals(0, new PlaylistDatabase(app).getPlaylistAllChapterList("Morning").size());
    }

    // In playlist mode next, the end of the list and auto-advance follow the playlist
    @Test
    public void playlistModeFollowsTheList() throws Exception {
        ChapterScreen.openBook(AudioChapterTest.PSALMS);
        for (int chapter : new int[]{23, 24}) {
            // Two items, chapters 23 and then 24, are written directly in the order the playlist
            // is expected to play them.
            PlaylistBean item = new PlaylistBean();
            item.playlist_name = "Night";
            item.playlist_item_name = "Chapter " + chapter;
            item.playlist_item_url = ChapterScreen.MEDIA + "ENGKJVO2DA/Ps_" + chapter + "_ENGKJVO2DA.wav";
            item.playlist_book = "Psalms";
            new PlaylistDatabase(app).insertPlaylist(item);
        }
        AudioChapterActivity p = openPlaylist("Night");
        ChapterScreen.tapRow(p, 0);
        assertTrue(ChapterScreen.playingUrl(PS23));
        p.findViewById(R.id.imgNext).performClick();
        assertTrue(ChapterScreen.playingUrl(ChapterScreen.MEDIA + "ENGKJVO2DA/Ps_24_ENGKJVO2DA.wav"));
        // After item 24, the last of two, imgNext has nowhere to go and shows the same end toast
        // as a book's last chapter.
        p.findViewById(R.id.imgNext).performClick();
        assertEquals(p.getString(R.string.audio_player_msg_next), ShadowToast.getTextOfLatestToast());

        ChapterScreen.tapRow(p, 0);
        assertTrue(ChapterScreen.playingUrl(PS23));
        // Completion follows the list as well: chapter 23 completes into 24, and completing 24,
        // the last item, leaves chapter_finish in the chapter number view.
        shadowOf(NotificationService.player).invokeCompletionListener();
        assertTrue(ChapterScreen.playingUrl(ChapterScreen.MEDIA + "ENGKJVO2DA/Ps_24_ENGKJVO2DA.wav"));
        shadowOf(NotificationService.player).invokeCompletionListener();
        assertEquals(p.getString(R.string.chapter_finish), ((TextView) p.findViewById(R.id.txtChapterNumber)).getText().toString());
    }

    // A downloaded file that is gone offers to drop its row
    @Test
    public void goneDownloadedFileOffersToDropItsRow() throws Exception {
        ChapterScreen.openBook(AudioChapterTest.PSALMS);
        String path = AudioSharePreference.getAudioDownloadPath(app);
        // The file is never created, so the path the download record points at does not exist.
        File gone = new File(app.getExternalFilesDir(null), "Music/Audio Bible/audio/Ps_23_ENGKJVO2DA.wav");
        // as a download and a later add to a playlist leave it
        PathBean download = new PathBean();
        download.chapter = "Chapter 23";
        download.filename = gone.getName();
        download.path = path;
        new AudioDatabase(app).insertPath(download);
        PlaylistBean item = new PlaylistBean();
        item.playlist_name = "Evening";
        item.playlist_item_name = "Chapter 23";
        item.playlist_item_url = gone.getPath();
        item.playlist_local = 0;
        item.playlist_book = "Psalms";
        item.playlist_txtdamid = "ENGKJVO2DA";
        item.playlist_txtchapterid = "23";
        item.playlist_txtbookid = "Ps";
        new PlaylistDatabase(app).insertPlaylist(item);

        AudioChapterActivity p = openPlaylist("Evening");
        // Tapping the row shows a dialog with an OK choice about the missing file.
        ChapterScreen.tapRow(p, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertNotNull(d.findViewById(R.id.txtOk));
        d.findViewById(R.id.txtOk).performClick();
        // Choosing OK removes the download record, which the database lookup for that file name
        // confirms by returning 0.
        assertEquals(0, new AudioDatabase(app).getDeletedFileInfo(gone.getName()));
    }
}
