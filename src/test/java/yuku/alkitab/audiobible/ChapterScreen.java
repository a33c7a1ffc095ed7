/*
 * Recreates the state in which the book list and the system hand over to the chapter screen, so
 * tests can open that screen directly. reset clears the statics of NotificationService and the
 * screens and fixes every media length. openBook fills the shared book list, path fields and
 * preferences from english.json, builds the intent, and calls start, which launches the screen and
 * runs the service the screen requested. row, tapRow, source and the two playing checks read the
 * screen and the shared static player. MediaStub keeps MediaStore rows in memory for the download
 * test.
 */
package yuku.alkitab.audiobible;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import yuku.alkitab.Host;
import yuku.alkitab.audiobible.activity.AudioBookActivity;
import yuku.alkitab.audiobible.activity.AudioChapterActivity;
import yuku.alkitab.audiobible.bean.VolumeBean;
import yuku.alkitab.audiobible.database.AudioSharePreference;
import yuku.alkitab.audiobible.player.NotificationService;
import yuku.alkitab.audiobible.service.AppUtils;
import yuku.alkitab.base.ac.Utility;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

/** The chapter screen as its callers start it, with the host's parts (running service, media info, MediaStore). */
class ChapterScreen {
    /**
     * Prefix of every stream URL the tests expect; the volume folder and file name are appended,
     * as in ENGKJVO2DA/Ps_23_ENGKJVO2DA.wav.
     */
    static final String MEDIA = "http://media.dbt.io/audio/";

    /** Clears the statics the audio screens keep between starts. */
    static void reset() {
        NotificationService.player = null;
        NotificationService.context = null;
        NotificationService.notificationService = null;
        NotificationService.views = null;
        NotificationService.bigViews = null;
        NotificationService.status = null;
        NotificationService.mNotificationManager = null;
        NotificationService.databaseSQL = null;
        NotificationService.currentSong = 0;
        NotificationService.onComplete = 0;
        NotificationService.isFirstTimeOpen = false;
        NotificationService.isFetchingAudioFilePath = false;
        NotificationService.isCallAudioBibleDeleteDialog = false;
        NotificationService.dialogAudio = null;
        AudioChapterActivity.strChapterDetails = null;
        AudioChapterActivity.isChapterComplete = false;
        // These are the starting values the tests' first clicks toggle from: one imgTextAudio
        // click shows the text, and one imgSuffle click turns shuffle on.
        CommonUtils.isTextAudio = true;
        CommonUtils.isSuffle = false;
        Utility.bookListComman = null;
        AudioBookActivity.selectedPosition = 0;
        // the host: every media source lasts 20 minutes
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20 * 60 * 1000, 0));
    }

    /** As AudioBookActivity leaves things for a tap on book `book` of the first English volume. */
    static AudioChapterActivity openBook(int book) throws Exception {
        Host.useStandInServer();
        Application app = RuntimeEnvironment.getApplication();
        // The book list is parsed from english.json, and its first volume is the one every test
        // uses.
        Utility.bookListComman = AppUtils.getBookListInfo(app, "english.json");
        VolumeBean volume = Utility.bookListComman.get(0);
        CommonUtils.audioDwonloadPathLanguage = volume.language_family_english;
        CommonUtils.audioDwonloadPathVolumes = volume.volume_name;
        // All three path fields come from the same volume entry, and only the book name depends on
        // book.
        CommonUtils.audioDwonloadPathBooks = volume.listBookInfo.get(book).book_name;
        AudioSharePreference.setBookList(app, volume.listBookInfo);
        AudioSharePreference.setisFromAuioList(app, true);
        // This stored position is what the end-of-book advance moves forward: PSALMS at 1 becomes
        // 2 after the last chapter of Psalms.
        AudioSharePreference.setBookPosition(app, book);
        // The extras come from the same book entry: its DAM id, book id and name, plus the
        // position and an isFrom of "activty". Other starts pass "notification" or "playlist"
        // instead.
        Intent i = new Intent(app, AudioChapterActivity.class).putExtra("damID", volume.listBookInfo.get(book).dam_id)
                .putExtra("bookID", volume.listBookInfo.get(book).book_id).putExtra("title", volume.listBookInfo.get(book).book_name)
                .putExtra("book_position", book).putExtra("isFrom", "activty");
        return start(i);
    }

    /** Starts the screen, then runs the service it started, which the host then reports as running. */
    static AudioChapterActivity start(Intent i) {
        Application app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, during which the screen asks for the service;
        // Robolectric records that request instead of running it.
        AudioChapterActivity a = Robolectric.buildActivity(AudioChapterActivity.class, i).setup().get();
        Intent si = shadowOf(app).getNextStartedService();
        if (si == null) {
            return a;  // already running
        }
        // The service is built with the recorded intent and given start id 1, so later manual
        // deliveries use the next id.
        Robolectric.buildService(NotificationService.class, si).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, NotificationService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
        return a;
    }

    static View row(AudioChapterActivity a, int position) {
        ListView list = a.findViewById(R.id.listChapter);
        // Passing no view to reuse builds a fresh row on each call, so the row shows the adapter's
        // current state, such as the download icon after a download. The row is not attached to
        // the list.
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(AudioChapterActivity a, int position) {
        // Taps the chapter name inside the row instead of performing a list item click.
        row(a, position).findViewById(R.id.txtChapterName).performClick();
    }

    /** The URL the player was given, when it is the stream URL the app looked up last. */
    static String source() {
        String url = NotificationService.audioURL;
        // DataSource values are compared instead of strings, because that is the form in which the
        // shadow player records what it was given. A null or outdated audioURL gives null, so
        // playing keeps waiting.
        return url != null && DataSource.toDataSource(url).equals(shadowOf(NotificationService.player).getDataSource()) ? url : null;
    }

    /** Waits until the player plays the stream URL it looked up, and that URL contains `part`. */
    static boolean playing(String part) throws InterruptedException {
        // player is checked for null first, because reset leaves it null until something assigns
        // it.
        return AudioBrowseTest.waitLong(() -> NotificationService.player != null && NotificationService.player.isPlaying()
                && source() != null && source().contains(part));
    }

    /** Waits until the player plays `url`. */
    static boolean playingUrl(String url) throws InterruptedException {
        // Unlike playing, this matches an exact URL and ignores audioURL, which suits playlist
        // items played from their stored URL.
        return AudioBrowseTest.waitLong(() -> NotificationService.player != null && NotificationService.player.isPlaying()
                && DataSource.toDataSource(url).equals(shadowOf(NotificationService.player).getDataSource()));
    }

    /** The host's MediaStore, as small as the app needs: insert, write the file, update, find by display name. */
    public static class MediaStub extends ContentProvider {
        /**
         * Rows are kept in insert order, and the id in a row's URI is its index plus one: the
         * first insert gets id 1 and lives at index 0.
         */
        final List<ContentValues> rows = new ArrayList<>();
        /** The cursors the app was given; all closed once it is done with them. */
        static final List<Cursor> cursors = new ArrayList<>();

        static void register() {
            cursors.clear();
            // Registering under MediaStore.AUTHORITY routes the app's MediaStore calls on that
            // authority to a new stub with no rows.
            Robolectric.buildContentProvider(MediaStub.class).create(MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            // The file goes under the app's external files folder plus the requested
            // RELATIVE_PATH, and DATA records its full path for openFile and query.
            File dir = new File(getContext().getExternalFilesDir(null), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            row.put(MediaStore.MediaColumns.DATA, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
            rows.add(row);
            // With three rows already stored, a fourth insert returns id 4.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file recorded for that id in the requested mode. An id with no row makes
            // rows.get throw IndexOutOfBoundsException.
            File f = new File(rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.DATA));
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns only the display name and DATA columns, whatever projection is asked for.
            // selection is ignored and only args[0] is compared with display names; null args
            // return every row that is not pending.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
            for (ContentValues row : rows) {
                // as on a device, a row still pending is hidden from queries
                boolean pending = Integer.valueOf(1).equals(row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
                if (!pending && (args == null || args[0].equals(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)))) {
                    c.addRow(new Object[]{row.get(MediaStore.MediaColumns.DISPLAY_NAME), row.get(MediaStore.MediaColumns.DATA)});
                }
            }
            // Every cursor handed out is kept, so the test can check afterwards that the app
            // closed each one.
            cursors.add(c);
            return c;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Merges the new values into the row, so clearing IS_PENDING after the write makes the
            // file visible to query. It always reports one row changed.
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes nothing and reports that zero rows were removed.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
