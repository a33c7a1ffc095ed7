/*
 * Drives the audio-bible browsing screens under Robolectric: the language list, the
 * language-family list, the volume list and the book list. Each test builds an activity, taps a
 * row with performItemClick, and reads the Intent the activity started from its shadow to check
 * which screen opens and with which extras. Permission prompts are answered by clicking the
 * dialog's positive button and then calling onRequestPermissionsResult directly with the chosen
 * answer. Tests that load language families call Host.useStandInServer so the app's HTTP reaches a
 * local server, and they let real time pass while background answers arrive.
 */
package yuku.alkitab.audiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import yuku.afw.storage.Preferences;
import yuku.alkitab.Host;
import yuku.alkitab.audiobible.activity.AudioBookActivity;
import yuku.alkitab.audiobible.activity.AudioChapterActivity;
import yuku.alkitab.audiobible.activity.AudioLanguageListActivity;
import yuku.alkitab.audiobible.activity.AudioVersionActivity;
import yuku.alkitab.audiobible.activity.AudioVolumeActivty;
import yuku.alkitab.audiobible.database.AudioSharePreference;
import yuku.alkitab.audiobible.service.AppUtils;
import yuku.alkitab.base.ac.Utility;
import yuku.alkitab.base.storage.Prefkey;
import yuku.alkitab.debug.R;

/** Languages, language families, volumes, books, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class AudioBrowseTest {
    /**
     * The three permissions the screens check; granting all of them up front lets a test skip the
     * permission prompt and go straight to the behaviour under test.
     */
    static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These are static fields, so a value left by an earlier test (a loaded book list, a
        // selected position, a flag) would otherwise carry over into the next test and change
        // which screen opens.
        Utility.bookListComman = null;
        Utility.isShowInterstitialAdsForLanguage = false;
        AudioLanguageListActivity.isOpenNewIntent = false;
        AudioBookActivity.selectedPosition = 0;
    }

    /**
     * Builds each row with getView(i, null, list) rather than reading the ListView's children, so
     * it works even when the list has not been laid out. A list with no adapter gives an empty
     * result. Every row layout must contain R.id.txtRowName, or this throws.
     */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtRowName)).getText().toString());
        }
        return out;
    }

    /** Lets the clock run with real time (background answers arrive) until cond holds, at most 20 s. */
    static boolean waitLong(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // Runs at most 200 rounds of Host.settle(100), each about 100 ms of real time, which is
        // where the 20 s limit comes from. The condition is checked once more on return, so it
        // still passes if it turns true in the last round.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Host.settle(100);
        }
        return cond.getAsBoolean();
    }

    /** The next started activity of class cls (skipping others, e.g. permission requests), or null; cls null: any. */
    static Intent started(Activity a, Class<?> cls) {
        // Each getNextStartedActivity call removes that intent from the shadow's queue, so intents
        // skipped here are gone for later calls. An intent without a component is skipped unless
        // cls is null. The method returns null once the queue is empty.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (cls == null || i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * cls must not be null: its simple name is built for the message before the assertion runs.
     */
    static Intent next(Activity a, Class<?> cls) {
        Intent i = started(a, cls);
        assertNotNull(cls.getSimpleName() + " not started", i);
        return i;
    }

    AudioLanguageListActivity languages() {
        // setup() takes the activity through create, start and resume; the 100 ms idle lets work
        // it posted to the main looper run before the test reads its views.
        AudioLanguageListActivity a = Robolectric.buildActivity(AudioLanguageListActivity.class).setup().get();
        Host.idle(100);
        return a;
    }

    @Test
    public void languagesSearchAndTapOpenVolumesOfShownRow() {
        // With permissions granted and audioURIRetrieved already true, a tap is expected to open
        // volumes directly, without the permission dialog or the folder prompt that the tests
        // below trigger by leaving one of them out.
        shadowOf(app).grantPermissions(ALL);
        Preferences.setBoolean(Prefkey.audioURIRetrieved, true);
        AudioLanguageListActivity a = languages();
        ListView list = a.findViewById(R.id.listBooksLanguages);
        assertEquals(List.of("English", "Spanish", "French"), rows(list));

        ((EditText) a.findViewById(R.id.edtSearch)).setText("FR");
        // The upper-case query still matches "French", so the filter must ignore case.
        assertEquals(List.of("French"), rows(list));
        // Position 0 refers to the filtered list: the intent must carry French, not English, which
        // is row 0 of the full list.
        list.performItemClick(null, 0, 0);
        Intent i = next(a, AudioVolumeActivty.class);
        assertEquals("french.json", i.getStringExtra("filename"));
        assertEquals("French", i.getStringExtra("select_language"));
        // The language screen is expected to finish itself once it has opened the volume screen.
        assertTrue(a.isFinishing());
    }

    // Languages: permission dialog, grant, deny
    @Test
    public void languageTapAsksForStoragePermission() {
        // The folder flag is set but no permission is granted, so the tap must show the
        // storage-permission explanation first. The loop runs the deny case, then the grant case,
        // each on a fresh activity.
        Preferences.setBoolean(Prefkey.audioURIRetrieved, true);
        for (boolean grant : new boolean[]{false, true}) {
            AudioLanguageListActivity a = languages();
            ((ListView) a.findViewById(R.id.listBooksLanguages)).performItemClick(null, 1, 1);
            Host.idle(100);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertEquals(a.getString(R.string.permission_storage_title), shadowOf(d).getTitle().toString());
            // The positive button is expected to issue the runtime permission request, which the
            // shadow records instead of showing a system dialog.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idle(100);
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            int answer = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) {
                // The shadow application is granted the permissions too, so any later
                // checkSelfPermission agrees with the answer passed below.
                shadowOf(app).grantPermissions(req.requestedPermissions);
            }
            // The same answer is given for both requested permissions.
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{answer, answer});
            Host.idle(100);
            if (grant) {
                assertEquals("spanish.json", next(a, AudioVolumeActivty.class).getStringExtra("filename"));
            } else {
                assertEquals(a.getString(R.string.permission_deny_msg), ShadowToast.getTextOfLatestToast());
                // started drains the queue, so null here means no volume screen was started at all
                // after the denial.
                assertEquals(null, started(a, AudioVolumeActivty.class));
            }
        }
    }

    // Languages: the audio-folder prompt above API 29
    @Test
    public void folderPromptWantsMusicAppAudioFolder() {
        // Permissions are granted but audioURIRetrieved is not set to true, so tapping English
        // must first show the restore-audio prompt.
        shadowOf(app).grantPermissions(ALL);
        AudioLanguageListActivity a = languages();
        ((ListView) a.findViewById(R.id.listBooksLanguages)).performItemClick(null, 0, 0);
        Host.idle(100);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.restore_audio), shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        // The positive button must start a folder picker for a result (ACTION_OPEN_DOCUMENT_TREE);
        // its intent is reused below to deliver both answers.
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());

        String auth = "com.android.externalstorage.documents";
        // A tree URI for the primary Download folder is not the folder the app wants: it must show
        // the incorrect-directory dialog, open nothing, and leave the flag false.
        Intent wrong = new Intent().setData(DocumentsContract.buildTreeDocumentUri(auth, "primary:Download"));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, wrong);
        Host.idle(100);
        assertEquals(a.getString(R.string.incorrect_directory), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(null, started(a, AudioVolumeActivty.class));
        assertFalse(Preferences.getBoolean(Prefkey.audioURIRetrieved, false));

        // The accepted tree is Music/<app name>/audio on primary storage; after it the flag is
        // stored as true and the volume screen opens for English, the row tapped before the
        // picker.
        Intent right = new Intent().setData(DocumentsContract.buildTreeDocumentUri(auth, "primary:Music/" + a.getString(R.string.app_name) + "/audio"));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, right);
        Host.idle(100);
        assertTrue(Preferences.getBoolean(Prefkey.audioURIRetrieved, false));
        assertEquals("english.json", next(a, AudioVolumeActivty.class).getStringExtra("filename"));
    }

    // Language families: cache and offline rules
    @Test
    public void languageFamiliesFromServerThenCacheAndOffline() throws Exception {
        Host.useStandInServer();
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(ALL);
        AudioVersionActivity a = Robolectric.buildActivity(AudioVersionActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listLanguage);
        // The families arrive from the server on a background thread, so the test waits with real
        // time passing. containsAll is used because the answer may hold more families than these
        // three; the exact order is checked later against this first fetch.
        assertTrue(waitLong(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        List<String> families = rows(list);
        assertTrue(families.toString(), families.containsAll(List.of("English", "Spanish", "French")));
        // Tapping by indexOf keeps the test independent of the order the server returns.
        list.performItemClick(null, families.indexOf("English"), 0);
        assertEquals("english.json", next(a, AudioVolumeActivty.class).getStringExtra("filename"));

        // second start: the cached list, even with no network
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the second screen must show
        // exactly the cached list, in the same order, and still open the right volume file.
        shadowOf(cm).setActiveNetworkInfo(null);
        AudioVersionActivity b = Robolectric.buildActivity(AudioVersionActivity.class).setup().get();
        Host.idle(500);
        ListView list2 = b.findViewById(R.id.listLanguage);
        assertEquals(families, rows(list2));
        list2.performItemClick(null, families.indexOf("French"), 0);
        assertEquals("french.json", next(b, AudioVolumeActivty.class).getStringExtra("filename"));

        // no cache, offline
        app.getSharedPreferences("audio_bible_pref", Context.MODE_PRIVATE).edit().clear().commit();
        AudioVersionActivity c = Robolectric.buildActivity(AudioVersionActivity.class).setup().get();
        Host.idle(500);
        assertEquals(a.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
    }

    // Language families: a cached family short of a key counts as no cache; with storage denied a search does no harm
    @Test
    public void languageFamiliesBrokenCacheFetchedAgainDeniedSearchHarmless() throws Exception {
        Host.useStandInServer();
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(ALL);
        // A cached entry that has only the family code, with no name, English name or ISO code,
        // must be treated as no cache: the screen fetches again and shows English.
        app.getSharedPreferences("audio_bible_pref", Context.MODE_PRIVATE).edit().putString("language_list", "[{\"language_family_code\":\"ENG\"}]").commit();
        AudioVersionActivity a = Robolectric.buildActivity(AudioVersionActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listLanguage);
        assertTrue(waitLong(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertTrue(rows(list).contains("English"));
        // Checks every dialog shown so far, including any loading dialog, has been closed once the
        // list is filled.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // With storage denied, the family screen must show its permission prompt on start instead
        // of loading.
        shadowOf(app).denyPermissions(ALL);
        AudioVersionActivity b = Robolectric.buildActivity(AudioVersionActivity.class).setup().get();
        Host.idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        ShadowActivity.PermissionsRequest req = shadowOf(b).getLastRequestedPermission();
        b.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(b.getString(R.string.permission_deny_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) b.findViewById(R.id.edtSearch)).setText("en");
        assertEquals(null, ((ListView) b.findViewById(R.id.listLanguage)).getAdapter());
    }

    @Test
    public void volumesListTapOpensBooksBackOpensLanguages() throws Exception {
        // No server is started here; the volumes come from the english.json file named in the
        // extras, and the adapter is set only after loading, hence the wait.
        AudioVolumeActivty a = Robolectric.buildActivity(AudioVolumeActivty.class,
                new Intent(app, AudioVolumeActivty.class).putExtra("filename", "english.json").putExtra("select_language", "English")).setup().get();
        ListView list = a.findViewById(R.id.listVolumne);
        assertTrue(waitLong(() -> list.getAdapter() != null));
        assertEquals(List.of("King James Version", "World English Bible"), rows(list));
        list.performItemClick(null, 1, 1);
        Intent books = next(a, AudioBookActivity.class);
        // The tapped row's position and title are passed on to the book screen.
        assertEquals(1, books.getIntExtra("position", -1));
        assertEquals("World English Bible", books.getStringExtra("title"));

        a.findViewById(R.id.imgBtnBack).performClick();
        // The back button must start the language screen, not only finish this one.
        next(a, AudioLanguageListActivity.class);
    }

    // Volumes: a rotation while they load closes the old screen's dialog; the new screen loads
    @Test
    public void volumesLoadingThroughRotationCloseTheOldDialog() {
        // The paused executor holds the AsyncTask's background work until runAll, so the loading
        // dialog is still showing when the activity is recreated.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<AudioVolumeActivty> c = Robolectric.buildActivity(AudioVolumeActivty.class,
                new Intent(app, AudioVolumeActivty.class).putExtra("filename", "english.json").putExtra("select_language", "English")).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Recreating destroys the old activity; its dialog must be dismissed with it.
        c.recreate();
        assertFalse(d.isShowing());
        // runAll runs the held background work, and the idle that follows delivers the results on
        // the main thread; the newest dialog, the recreated screen's own, must then be closed and
        // its list filled.
        background.runAll();
        Host.idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("King James Version", "World English Bible"), rows(c.get().findViewById(R.id.listVolumne)));
    }

    @Test
    public void booksListTapOpensChaptersBackOpensVolumes() {
        // as the volume screen leaves it after a tap on the first volume
        Utility.bookListComman = AppUtils.getBookListInfo(app, "english.json");
        // The book screen's back button is expected to reopen volumes with this stored file name,
        // since the intent below carries no file name.
        Utility.setStringPrefs(app, Utility.PREF_KEY_FILE_NAME, "english.json");
        Utility.setStringPrefs(app, Utility.PREF_KEY_LANGUAGE_NAME, "English");
        AudioBookActivity a = Robolectric.buildActivity(AudioBookActivity.class, new Intent(app, AudioBookActivity.class)
                .putExtra("title", "King James Version").putExtra("is_count_5_time_click", false).putExtra("position", 0)).setup().get();
        Host.idle(100);
        ListView list = a.findViewById(R.id.listBooks);
        // The three books come from the first volume in english.json, matching position 0 in the
        // intent.
        assertEquals(List.of("Genesis", "Psalms", "John"), rows(list));
        list.performItemClick(null, 1, 1);
        Intent ch = next(a, AudioChapterActivity.class);
        // Tapping Psalms must pass that volume's DAM id, the book id Ps and the title; isFrom must
        // be exactly "activty", spelled as the test expects.
        assertEquals("ENGKJVO2DA", ch.getStringExtra("damID"));
        assertEquals("Ps", ch.getStringExtra("bookID"));
        assertEquals("Psalms", ch.getStringExtra("title"));
        assertEquals("activty", ch.getStringExtra("isFrom"));
        // The tap must also record in AudioSharePreference that the chapter screen was reached
        // from the audio list.
        assertTrue(AudioSharePreference.getisFromAuioList(app));

        a.findViewById(R.id.imgBtnBack).performClick();
        assertEquals("english.json", next(a, AudioVolumeActivty.class).getStringExtra("filename"));
    }
}
