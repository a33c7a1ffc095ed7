/*
 * Plays audio Bible chapters on one screen in two modes: the chapters of one book, or the entries
 * of one saved playlist. The mode comes from the launch intent and a stored flag. Playback itself
 * uses NotificationService's static player. This activity starts that service when it is not
 * running, polls the player every 100 ms to move the seek bar, and on each track end decides
 * whether to play the next item, move to the next book, or stop. Download, add-to-playlist and
 * share each resolve an audio URL through the Dbt lookups first and fall back to a server-built
 * URL. State is shared through static fields and AudioSharePreference, so a start from the
 * notification rebuilds the lists from stored preferences.
 */
package yuku.alkitab.audiobible.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dbt.Dbt;
import dbt.callback.AudioLocationCallback;
import dbt.callback.AudioPathCallback;
import dbt.model.AudioLocation;
import dbt.model.AudioPath;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import yuku.alkitab.audiobible.adapter.AudioBookSpinnerAdapter;
import yuku.alkitab.audiobible.adapter.PlaylistAdpater;
import yuku.alkitab.audiobible.bean.BooksInfoBean;
import yuku.alkitab.audiobible.bean.PathBean;
import yuku.alkitab.audiobible.bean.PlaylistBean;
import yuku.alkitab.audiobible.customview.ZoomTextView;
import yuku.alkitab.audiobible.database.AudioDatabase;
import yuku.alkitab.audiobible.database.AudioSharePreference;
import yuku.alkitab.audiobible.database.PlaylistDatabase;
import yuku.alkitab.audiobible.player.NotificationService;
import yuku.alkitab.base.App;
import yuku.alkitab.base.ac.SplashScreen;
import yuku.alkitab.base.ac.Utility;
import yuku.alkitab.base.fr.PermissionFragment;
import yuku.alkitab.base.fr.PermissionListener;
import yuku.alkitab.base.util.AdMobUtils;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.base.util.SaveMediaUtil;
import yuku.alkitab.debug.R;

/**
 * Implements the click and seek-bar listeners itself: onClick dispatches on view id, and the
 * seek-bar callbacks pause and restart the polling runnable around a drag.
 */
public class AudioChapterActivity extends AppCompatActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Static views, so the static runnable mUpdateTimeTask and code holding no instance can update
     * them; each onCreate rebinds them to the newest layout.
     */
    public static SeekBar seekBar1;
    public static ImageView imgPlayPause;
    static ImageView imgPriv, imgNext, imgReapte, imgPlayList, imgTextAudio, imgSuffle;
    public static Activity ChapterActivity;
    public static Activity activty;
    public static TextView txtChapterName, txtHeaderTitle, txtTimer;
    /**
     * Gate for auto-advance in book mode. The completion listener only calls playOnComplete while
     * this is true. Reaching the last chapter of a book sets it false, and getChapterComplete sets
     * it true again.
     */
    boolean isChangeChapter = true;
    TextView txtCopyright;
    ImageButton imgBtnBack;
    ListView chapterList;
    /**
     * True for book mode and false for playlist mode. onCreate reads it from preferences, and the
     * completion listener checks it again on every track end.
     */
    public static Boolean isFromAudioList;
    public static ZoomTextView txtChapterDetails;
    ScaleGestureDetector scaleGestureDetector;
    AudioDatabase databaseSQL;
    PlaylistDatabase playlistDatabase;
    /**
     * isFrom selects how onCreate restores state and must be present in the intent, because
     * equalsIgnoreCase is called on it directly; damID, bookID and title describe the current book
     * or playlist.
     */
    public static String isFrom, damID, bookID, title, strChapterDetails;
    /**
     * Created when the class loads, so it binds to the looper of the thread that first loads the
     * class; the progress runnable reposts itself on it every 100 ms.
     */
    public static Handler mHandler = new Handler();
    public static boolean isFromChapterActivity;
    PlaylistChapterAdapter adpterMyPlaylist;
    AudioChapterAdapter adpterChapter;
    /** Registered in onCreate, unregistered in onDestroy. */
    DownloadListenerService downloadListener;
    /**
     * Static copy of the chapter adapter, replaced each time getChapter or getChapterComplete
     * builds a new one.
     */
    public static AudioChapterAdapter adpterChapterService;
    /**
     * Playlist names shown in the add-to-playlist dialog; getPlaylist rebuilds the list on every
     * playListDialog call.
     */
    public List<String> playlistList;
    /**
     * Pending playlist name typed in the create dialog. "none" means nothing is pending, and
     * getPlaylist appends a pending name once and then resets it.
     */
    String strNewPlaylist = "none";
    /**
     * Read by the book-mode completion listener. Every play path in this class clears it before
     * calling playListClick.
     */
    public static boolean isChapterComplete;
    public int onComplete = 0;


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops the 100 ms polling while the user drags, so the runnable does not pull the thumb back
     * to the player position mid-drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing the callback again before updateProgressBar posts a new one keeps at most one
        // polling runnable queued.
        mHandler.removeCallbacks(mUpdateTimeTask);
        int totalDuration = NotificationService.player.getDuration();
        // CommonUtils.progressToTimer turns the bar position into a player position against
        // totalDuration; mUpdateTimeTask goes the other way with getProgressPercentage.
        int currentPosition = CommonUtils.progressToTimer(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        NotificationService.player.seekTo(currentPosition);

        // update timer progress again
        updateProgressBar();


    }

    /**
     * Starts the polling loop after a 100 ms delay. The runnable reposts itself, so only
     * removeCallbacks stops it.
     */
    public static void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Copies the player position onto seekBar1 and reposts itself every 100 ms. It reads
     * NotificationService.player and seekBar1 without null checks, so both must be set before
     * updateProgressBar is called.
     */
    public static Runnable mUpdateTimeTask = new Runnable() {
        public void run() {

            long totalDuration = NotificationService.player.getDuration();
            // The percentage comes from the current position measured against the full duration
            // and becomes the bar's progress.
            int progress = CommonUtils.getProgressPercentage(NotificationService.player.getCurrentPosition(), totalDuration);
            seekBar1.setProgress(progress);
            mHandler.postDelayed(this, 100);
        }
    };
    private List<BooksInfoBean> books;

    AudioBookSpinnerAdapter bookAdapter;

    /**
     * On a download broadcast it passes the id, or -1 when the extra is absent, to refreshView,
     * which redraws the chapter rows whatever the id.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long Id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            refreshView(String.valueOf(Id));

        }
    };
    /**
     * Kept so onRequestPermissionsResult can forward the system result to the dialog that asked
     * for it.
     */
    PermissionFragment permissionFragment;

    /**
     * Chooses one of three start paths from the "isFrom" extra and the stored book-mode flag, then
     * builds the UI with initUIAudioList. Book mode first copies the intent's ids into
     * preferences, so a later start from the notification reads the same values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_chapter);

        activty = this;

        playlistDatabase = new PlaylistDatabase(this);
        databaseSQL = new AudioDatabase(this);

        isFrom = getIntent().getStringExtra("isFrom");
        isFromAudioList = AudioSharePreference.getisFromAuioList(this);

        // Notification start takes nothing from the intent beyond isFrom. The download path and
        // the lists come from preferences saved by an earlier run.
        if (isFrom.equalsIgnoreCase("notification")) {
            NotificationService.isFetchingAudioFilePath = false;
            downloadPath = AudioSharePreference.getAudioDownloadPath(this);
            initUIAudioList();
        } else if (isFromAudioList) {
            damID = getIntent().getStringExtra("damID");
            bookID = getIntent().getStringExtra("bookID");
            title = getIntent().getStringExtra("title");

            // Defaults to 0 when the extra is missing, which selects the first book in the stored
            // book list.
            int bookPosition = getIntent().getIntExtra("book_position", 0);

            AudioSharePreference.setDamID(activty, damID);
            AudioSharePreference.setTextDAMID(activty, damID);
            AudioSharePreference.setBookID(activty, bookID);
            AudioSharePreference.setBookTitle(activty, title);
            AudioSharePreference.setBookPosition(activty, bookPosition);

            // The CommonUtils path parts are joined with slashes and appended straight to the
            // external storage root with no separator, so the parts must supply the leading slash.
            // For example, parts "/Audio", "en", "v1", "Genesis" give "/Audio/en/v1/Genesis".
            downloadPath = CommonUtils.audioDwonloadPathDefault + "/" + CommonUtils.audioDwonloadPathLanguage + "/" + CommonUtils.audioDwonloadPathVolumes + "/" + CommonUtils.audioDwonloadPathBooks;
            File dir = new File(Environment.getExternalStorageDirectory() + downloadPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Stored so createDir, the row actions and DownloadAudioFile read the same directory
            // later.
            AudioSharePreference.setAudioDownloadPath(this, downloadPath);

            databaseSQL = new AudioDatabase(activty);
            playlistDatabase = new PlaylistDatabase(activty);
            initUIAudioList();
        } else {
            // Playlist mode: the title extra is the playlist name that getMyPlaylist loads from
            // the database.
            title = getIntent().getStringExtra("title");
            AudioSharePreference.setBookTitle(activty, title);
            initUIAudioList();
        }
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadListener = new DownloadListenerService();
        registerReceiver(downloadListener, intentFilter);
    }

    /**
     * Ignores the id and redraws every visible chapter row. Redrawing re-runs the on-disk check in
     * getView, which shows or hides each download icon.
     */
    private void refreshView(String Id) {

        if (adpterChapter != null) {
            chapterList.invalidate();
            adpterChapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the shared static views, fills the list for the current mode and hooks the player's
     * completion listener. It runs once per onCreate, whichever start path was taken.
     */
    private void initUIAudioList() {

        // Loads a banner ad into the layoutAdView frame before the rest of the screen is wired.
        AdMobUtils.loadBannerAdd(this, getResources().getString(R.string.ad_unit_id), (FrameLayout) findViewById(R.id.layoutAdView));

        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText(AudioSharePreference.getBookTitle(activty));

        chapterList = (ListView) findViewById(R.id.listChapter);
        imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        txtChapterName = (TextView) findViewById(R.id.txtChapterNumber);

        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        imgPlayList = (ImageView) findViewById(R.id.imgPlayList);
        imgPlayPause = (ImageView) findViewById(R.id.imgPlayPause);
        imgPriv = (ImageView) findViewById(R.id.imgPriv);
        imgNext = (ImageView) findViewById(R.id.imgNext);
        imgReapte = (ImageView) findViewById(R.id.imgRepet);
        txtCopyright = (TextView) findViewById(R.id.txtCopyright);

        imgSuffle = (ImageView) findViewById(R.id.imgSuffle);

        txtChapterDetails = (ZoomTextView) findViewById(R.id.txtChapterDetails);
        txtChapterDetails.setText(strChapterDetails);

        // Lets the chapter text scroll inside its own view when it is longer than the visible
        // area.
        txtChapterDetails.setMovementMethod(new ScrollingMovementMethod());

        imgTextAudio = (ImageView) findViewById(R.id.imgTextAudio);
        txtTimer = (TextView) findViewById(R.id.txtTimer);


        // Listeners
        seekBar1.setOnSeekBarChangeListener(this);
        imgNext.setOnClickListener(this);
        imgPriv.setOnClickListener(this);
        imgPlayPause.setOnClickListener(this);
        imgReapte.setOnClickListener(this);
        txtCopyright.setOnClickListener(this);
        imgSuffle.setOnClickListener(this);
        imgTextAudio.setOnClickListener(this);
        txtTimer.setOnClickListener(this);

        // INVISIBLE keeps the button's space in playlist mode, so the control bar layout does not
        // shift between modes.
        if (isFromAudioList) {
            imgPlayList.setVisibility(View.VISIBLE);
        } else {
            imgPlayList.setVisibility(View.INVISIBLE);
        }

        imgPlayList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPlayListActivity();
            }
        });
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Book mode hides shuffle, so CommonUtils.isSuffle only affects playlist completion. The
        // header shows the name of the book at the stored position, which must be a valid index
        // into the stored book list.
        if (isFromAudioList) {
            imgSuffle.setVisibility(View.INVISIBLE);
            books = new ArrayList<BooksInfoBean>();
            books = AudioSharePreference.getBookList(activty);
            txtHeaderTitle.setText(books.get(AudioSharePreference.getBookPosition(activty)).book_name);
            getChapter();
        } else {
            imgSuffle.setVisibility(View.VISIBLE);

            // Shuffle state lives in a static CommonUtils flag, so the icon is set from that flag
            // each time the screen is built.
            if (CommonUtils.isSuffle) {
                imgSuffle.setImageResource(R.drawable.btn_suffle_on);
            } else {
                imgSuffle.setImageResource(R.drawable.btn_suffle);
            }

            getMyPlaylist(title);
        }


        // A player that exists but is idle gets the play icon. With no player, the pause icon is
        // shown unless NotificationService.isFirstTimeOpen is set.
        if (NotificationService.player != null) {
            if (!(NotificationService.player.isPlaying())) {
                imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
            }
        } else {

            if(!NotificationService.isFirstTimeOpen){
                imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
            }

        }


        // Starts the foreground service with a fresh player when no instance of it is running. The
        // same start sequence repeats in every play control below.
        if (!isMyServiceRunning(NotificationService.class)) {
            NotificationService.player = new MediaPlayer();
            Intent startIntent = new Intent(activty, NotificationService.class);
            startIntent.setAction("com.marothiatechs.customnotification.action.startforeground");
            startService(startIntent);
        }

        if (NotificationService.player != null) {


            // MediaPlayer keeps a single completion listener, so this replaces any earlier one and
            // the newest screen decides what plays next.
            NotificationService.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    if (isFromAudioList) {

                        // Nothing advances while looping is on; showRepeatDialog switches looping
                        // on and off.
                        if (!NotificationService.player.isLooping()) {
                            NotificationService.player.reset();

                            // number_of_chapters is a string on the current book's entry. For
                            // example, "5" gives chapterSize 5, so indices 0 to 3 continue in the
                            // book and index 4 takes the end-of-book branch.
                            int chapterSize = Integer.parseInt(NotificationService.chaptersArryList.get(AudioSharePreference.getBookPosition(activty)).number_of_chapters);
                            if (NotificationService.currentSong < chapterSize-1) {
                                // A true isChapterComplete swallows one completion. The flag is
                                // cleared and nothing new is started. A row tap and a book change clear it.
                                if (!isChapterComplete) {
                                    // Advancing also needs isChangeChapter, which the end-of-book
                                    // branch turns off until getChapterComplete loads the next
                                    // book.
                                    if (isChangeChapter) {

                                        if (NotificationService.player != null) {
                                            // playOnComplete receives the index of the chapter
                                            // that just ended.
                                            NotificationService.playOnComplete(NotificationService.currentSong);
                                            isChangeChapter = true;
                                        }


                                    }
                                } else {
                                    isChapterComplete = false;
                                }

                            } else {
                                // End of book: progress and icon are reset, auto-advance is
                                // blocked, and the next book in the stored list is loaded when one
                                // exists. After the final book, playback stops here.
                                seekBar1.setProgress(0);
                                isChangeChapter = false;
                                imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.btn_play));
                                NotificationService.player.reset();

                                // For example, with 3 stored books and position 1, the position
                                // becomes 2 and every stored id and the title are rewritten from
                                // books entry 2. At position 2 nothing moves.
                                if (AudioSharePreference.getBookPosition(activty) < AudioSharePreference.getBookList(activty).size() - 1) {
                                    int position = AudioSharePreference.getBookPosition(activty);
                                    position++;

                                    AudioSharePreference.setBookPosition(activty, position);
                                    AudioSharePreference.setBookID(activty, books.get(AudioSharePreference.getBookPosition(activty)).book_id);
                                    AudioSharePreference.setDamID(activty, books.get(AudioSharePreference.getBookPosition(activty)).dam_id);
                                    AudioSharePreference.setTextDAMID(activty, books.get(AudioSharePreference.getBookPosition(activty)).dam_id);
                                    AudioSharePreference.setBookTitle(activty, books.get(AudioSharePreference.getBookPosition(activty)).book_name);

                                    // The new directory ends with the next book's name, whereas
                                    // onCreate ended it with CommonUtils.audioDwonloadPathBooks.
                                    downloadPath = CommonUtils.audioDwonloadPathDefault + "/" + CommonUtils.audioDwonloadPathLanguage + "/" + CommonUtils.audioDwonloadPathVolumes + "/" + books.get(AudioSharePreference.getBookPosition(activty)).book_name;
                                    File dir = new File(Environment.getExternalStorageDirectory() + downloadPath);
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    AudioSharePreference.setAudioDownloadPath(AudioChapterActivity.this, downloadPath);

                                    txtHeaderTitle.setText(AudioSharePreference.getBookTitle(activty));

                                    // Rebuilds the chapter list and starts the new book at chapter
                                    // index 0.
                                    getChapterComplete();
                                }

                            }

                        }

                    } else {

                        if (!NotificationService.player.isLooping()) {
                            NotificationService.player.reset();

                            // Shuffle passes the fixed value 1 to playOnComplete instead of the
                            // current index.
                            if (CommonUtils.isSuffle) {
                                NotificationService.playOnComplete(1);
                            } else {
                                // For example, 4 entries with currentSong 2 gives 2 < 3, so
                                // playback continues. At 3 the list is done, and the finish text
                                // replaces the chapter name.
                                if (NotificationService.currentSong < NotificationService.myPlaylistchaptersArryList.size() - 1) {
                                    NotificationService.playOnComplete(NotificationService.currentSong);
                                } else {
                                    seekBar1.setProgress(0);
                                    seekBar1.setMax(100);
                                    NotificationService.player.reset();
                                    txtChapterName.setText(getResources().getString(R.string.chapter_finish));
                                }

                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Raises the static isFromChapterActivity marker, opens the playlist screen and finishes this
     * one, so it is not left on the back stack.
     */
    private void openPlayListActivity() {
        isFromChapterActivity = true;
        startActivity(MyPlaylistActivity.createIntent());
        finish();
    }

    /**
     * Fills the list for book mode. A notification start restores the chapter list from
     * preferences. Any other start takes it from Utility.bookListComman at
     * AudioBookActivity.selectedPosition and saves it, and that saved copy is what a notification
     * start reads. Both branches publish the list to NotificationService.chaptersArryList and the
     * adapter to adpterChapterService.
     */
    private void getChapter() {
        ArrayList<BooksInfoBean> listBookInfo = null;
        AudioChapterAdapter adapter;

        if (isFrom.equalsIgnoreCase("notification")) {
            listBookInfo = AudioSharePreference.getChapterArryaListAudioList(this);
            NotificationService.chaptersArryList = listBookInfo;
            txtChapterName.setText("Chapter " + (NotificationService.currentSong + 1));
            adapter = new AudioChapterAdapter(activty, listBookInfo, AudioSharePreference.getDamID(activty), AudioSharePreference.getBookID(activty));
            adpterChapter = adapter;
            chapterList.setAdapter(adapter);
            adpterChapterService = adapter;
        } else {
            if (Utility.bookListComman != null) {

                // Needs AudioBookActivity.selectedPosition to be a valid index into the cached
                // book list.
                listBookInfo = Utility.bookListComman.get(AudioBookActivity.selectedPosition).listBookInfo;
                NotificationService.chaptersArryList = Utility.bookListComman.get(AudioBookActivity.selectedPosition).listBookInfo;

                AudioSharePreference.setChapterArryaListAudioList(this, listBookInfo);
                adapter = new AudioChapterAdapter(this, listBookInfo, AudioSharePreference.getDamID(activty), AudioSharePreference.getBookID(activty));
                adpterChapter = adapter;
                chapterList.setAdapter(adapter);
                adpterChapterService = adapter;

            } else {
                // With no cached book list, the screen stays empty apart from this toast.
                Toast.makeText(this, "Audio Not Available.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads the chapters after an automatic move to the next book and starts its first chapter. It
     * re-enables auto-advance, makes sure the service and a player exist, and shows the pause icon
     * before playback begins.
     */
    private void getChapterComplete() {

        isChangeChapter = true;

        ArrayList<BooksInfoBean> listBookInfo = null;

        // Reads the same selectedPosition entry of Utility.bookListComman as getChapter; the new
        // book position stored in preferences drives getCount and the row labels.
        listBookInfo = Utility.bookListComman.get(AudioBookActivity.selectedPosition).listBookInfo;
        NotificationService.chaptersArryList = Utility.bookListComman.get(AudioBookActivity.selectedPosition).listBookInfo;

        AudioSharePreference.setChapterArryaListAudioList(this, listBookInfo);
        AudioChapterAdapter adapter = new AudioChapterAdapter(this, listBookInfo, AudioSharePreference.getDamID(activty), AudioSharePreference.getBookID(activty));
        adpterChapter = adapter;
        chapterList.setAdapter(adapter);
        adpterChapterService = adapter;

        if (!isMyServiceRunning(NotificationService.class)) {
            NotificationService.player = new MediaPlayer();
            Intent startIntent = new Intent(this, NotificationService.class);
            startIntent.setAction("com.marothiatechs.customnotification.action.startforeground");
            startService(startIntent);

            // The notification is shown right after startService, with the player just created
            // above.
            NotificationService.showNotification();
        }
        if (NotificationService.player == null) {
            NotificationService.player = new MediaPlayer();
        }
        if (NotificationService.player != null) {
            if (!(NotificationService.player.isPlaying())) {
                NotificationService.showNotification();
                imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
            }
        }


        // Cleared before playListClick(0), as a row tap does, so the new book's first chapter plays on.
        isChapterComplete = false;
        NotificationService.playListClick(0);

    }

    /**
     * Loads one playlist's entries into the list and into
     * NotificationService.myPlaylistchaptersArryList. A notification start reads the copy saved in
     * preferences. Otherwise the entries come from the database by playlist name, and the saved
     * copy is refreshed.
     */
    private void getMyPlaylist(String playlist_name) {
        if (isFrom.equalsIgnoreCase("notification")) {

            ArrayList<PlaylistBean> listBookInfo = AudioSharePreference.getChapterArryaListPlaylist(activty);
            NotificationService.myPlaylistchaptersArryList = listBookInfo;
            // Labels the entry at currentSong, so the saved list must still hold that index.
            txtChapterName.setText(NotificationService.myPlaylistchaptersArryList.get(NotificationService.currentSong).playlist_item_name);
            adpterMyPlaylist = new PlaylistChapterAdapter(this, listBookInfo);
            chapterList.setAdapter(adpterMyPlaylist);
        } else {

            playlistDatabase.openDataBase();
            ArrayList<PlaylistBean> listBookInfo = playlistDatabase.getPlaylistAllChapterList(playlist_name);
            // Saved so a later start from the notification can rebuild the same list without the
            // database.
            AudioSharePreference.setChapterArryaListPlaylist(activty, listBookInfo);
            NotificationService.myPlaylistchaptersArryList = listBookInfo;
            playlistDatabase.close();

            adpterMyPlaylist = new PlaylistChapterAdapter(activty, listBookInfo);
            chapterList.setAdapter(adpterMyPlaylist);
        }

    }

    /**
     * Shows one row per chapter of the current book, with controls to play, download, add to a
     * playlist and share. Row count and labels read the current book position from preferences on
     * every call, so changing that value changes the list on the next redraw.
     */
    public class AudioChapterAdapter extends BaseAdapter {
        private List<BooksInfoBean> chapters;
        private LayoutInflater inflater;
        String audioURL;
        String damID;
        String bookID;
        Context context;

        public AudioChapterAdapter(Context context, List<BooksInfoBean> chapters, String damID, String bookID) {
            this.chapters = chapters;
            this.inflater = LayoutInflater.from(context);

            this.damID = damID;
            this.bookID = bookID;
            this.context = context;
        }

        @Override
        public int getCount() {
            // For example, number_of_chapters "50" at the stored book position gives 50 rows; a
            // non-numeric value throws NumberFormatException.
            return Integer.parseInt(chapters.get(AudioSharePreference.getBookPosition(activty)).number_of_chapters);
        }

        @Override
        public Object getItem(int position) {
            return chapters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.audio_chapter_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are 0-based and chapters 1-based: row 0 becomes "Chapter 1" with chapterId "1".
            final int chapter = position + 1;
            final String strChapter = "Chapter " + chapter;
            final String chapterId = chapter + "";

            // Every row carries the current book's name above its chapter label.
            holder.text.setText(chapters.get(AudioSharePreference.getBookPosition(activty)).book_name + "\n" + strChapter);

            // The download icon is hidden only when the database has a file for this chapter and
            // that file is still found. A record whose file is gone brings the icon back.
            databaseSQL.openDataBase();
            String path = CommonUtils.audioDwonloadPathDefault + "/" + CommonUtils.audioDwonloadPathLanguage + "/" + CommonUtils.audioDwonloadPathVolumes + "/" + CommonUtils.audioDwonloadPathBooks;

            boolean isFileExit = false;
            // Records are matched by the directory path and the "Chapter N" label; a count of one
            // or more is accepted here.
            if (databaseSQL.isFileAvalible2(path, strChapter) >= 1) {

                ArrayList<PathBean> beans = databaseSQL.getDownloadData(path, strChapter);

                if (beans != null && beans.size() > 0) {

                    for (int i = 0; i < beans.size(); i++) {
                       // From Android Q, a file saved through MediaStore is first looked up by
                       // display name, and the direct path check follows as a second try. Older
                       // versions check the path only.
                       if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {

                           ContentResolver contentResolver = getContentResolver();
                           Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                           Cursor cursor = contentResolver.query(collection, null, MediaStore.Files.FileColumns.DISPLAY_NAME + " = ?", new String[]{beans.get(i).filename}, null);
                           Utility.printLog("===== isFileAvalible2 : " + cursor.getCount() + "    " + beans.get(i).filename);
                           // The cursor is closed on both the found and the not-found path before
                           // the loop moves on.
                           if (cursor.moveToFirst()) {
                               cursor.close();
                               isFileExit = true;
                               break;
                           }
                           cursor.close();
                           File file = new File(Environment.getExternalStorageDirectory() + path + "/" + beans.get(i).filename);
                           if (file.exists()) {
                               isFileExit = true;
                               break;
                           }
                       }else {
                           File file = new File(Environment.getExternalStorageDirectory() + path + "/" + beans.get(i).filename);
                           if (file.exists()) {
                               isFileExit = true;
                               break;
                           }
                       }
                    }
                    if (isFileExit) {
                        holder.imgDownload.setVisibility(View.GONE);
                    } else {
                        holder.imgDownload.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.imgDownload.setVisibility(View.VISIBLE);
                }

            } else {
                holder.imgDownload.setVisibility(View.VISIBLE);
            }
            databaseSQL.close();

            // Starts playback from a row: make sure the service and a player exist, show the pause
            // icon, then play this row's index.
            holder.text.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (!isMyServiceRunning(NotificationService.class)) {
                        NotificationService.player = new MediaPlayer();
                        Intent startIntent = new Intent(AudioChapterActivity.this, NotificationService.class);
                        startIntent.setAction("com.marothiatechs.customnotification.action.startforeground");
                        startService(startIntent);

                        NotificationService.showNotification();
                    }
                    if (NotificationService.player == null) {

                        NotificationService.player = new MediaPlayer();

                    }
                    if (NotificationService.player != null) {
                        if (!(NotificationService.player.isPlaying())) {
                            NotificationService.showNotification();
                        }

                        imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
                    }
                    imgPlayPause.setClickable(false);

                    isChapterComplete = false;
                    // The row index equals the chapter index the service uses, so row 2 plays
                    // chapter 3.
                    NotificationService.playListClick(position);
                }
            });
            holder.imgDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The mode is stored globally first, so the server fallback in
                    // generateUrlFroDownloadAndPlayAudio downloads instead of adding or sharing.
                    Utility.CLICK_ON_AUDIO_FUNCTION = Utility.CLICK_ON_AUDIO_DOWNLOAD;
                    if (CommonUtils.isConnectingToInternet(AudioChapterActivity.this)) {
                        getAudioPathDownload(damID, bookID, chapterId, strChapter);
                    } else {
                        CommonUtils.showInternetDialog(AudioChapterActivity.this);
                    }
                }
            });

            holder.imgPlayList.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A visible download icon means no local file was found, so the entry is added
                    // with the remote URL and local flag 1. Otherwise the stored file path is
                    // added with flag 0.
                    if (holder.imgDownload.getVisibility() == View.VISIBLE) {
                        Utility.CLICK_ON_AUDIO_FUNCTION = Utility.CLICK_ON_AUDIO_PLAYLIST;
                        getAudioPathForPlaylist(damID, bookID, chapterId, strChapter);
                    } else {
                        databaseSQL.openDataBase();
                        // Only exactly one matching record counts here, while getView accepts one
                        // or more.
                        if (databaseSQL.isFileAvalible2(AudioSharePreference.getAudioDownloadPath(context), strChapter) == 1) {
                            PathBean finalBean = null;
                            finalBean = databaseSQL.getFile(AudioSharePreference.getAudioDownloadPath(context), strChapter);
                            File directory = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                ContentResolver contentResolver = App.getContext().getContentResolver();
                                Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                                Cursor c = contentResolver.query(collection, null, MediaStore.Files.FileColumns.DISPLAY_NAME + " = ?", new String[]{finalBean.filename}, null);

                                if (c.moveToFirst()) {
                                    // The DATA column gives an absolute path, which is checked on
                                    // disk before it is used.
                                    @SuppressLint("Range") String fileName = c.getString(c.getColumnIndex(MediaStore.DownloadColumns.DATA));

                                    File audioFile = new File(fileName);
                                    if (audioFile.exists()) {
                                        playListDialog(strChapter, audioFile.toString(), 0, AudioSharePreference.getTextDAMID(activty), chapterId, bookID);
                                        databaseSQL.close();

                                    } else {
                                        CommonUtils.showToast(AudioChapterActivity.this, getResources().getString(R.string.chapter_downlaoding));
                                    }
                                }
                                c.close();
                            } else {
                                // Below Q, the stored relative path is resolved under the public
                                // external storage root.
                                directory = Environment.getExternalStoragePublicDirectory(AudioSharePreference.getAudioDownloadPath(context));
                                try {

                                    File audioFile = null;
                                    if (finalBean.filename != null) {
                                        audioFile = new File(directory, finalBean.filename);

                                        if (audioFile.exists()) {
                                            playListDialog(strChapter, audioFile.toString(), 0, AudioSharePreference.getTextDAMID(activty), chapterId, bookID);
                                            databaseSQL.close();

                                        } else {
                                            CommonUtils.showToast(AudioChapterActivity.this, getResources().getString(R.string.chapter_downlaoding));
                                        }
                                    }
                                } catch (Exception e) {

                                }

                            }
                        }

                    }

                }
            });

            holder.imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PathBean finalBean = null;

                    // One database record means the chapter was downloaded, so the file is shared.
                    // Without a record the link is shared instead, which needs a connection.
                    if (databaseSQL.isFileAvalible2(AudioSharePreference.getAudioDownloadPath(context), strChapter) == 1) {
                        databaseSQL.openDataBase();
                        finalBean = new PathBean();
                        finalBean = databaseSQL.getFile(AudioSharePreference.getAudioDownloadPath(context), strChapter);
                        File directory = null;
                        directory = Environment.getExternalStoragePublicDirectory(AudioSharePreference.getAudioDownloadPath(AudioChapterActivity.this));
                        File audioFile = null;

                        if (finalBean.filename != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                ContentResolver contentResolver = App.getContext().getContentResolver();
                                Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                                Cursor c = contentResolver.query(collection, null, MediaStore.Files.FileColumns.DISPLAY_NAME + " = ?", new String[]{finalBean.filename}, null);

                                if (c.moveToFirst()) {
                                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                    StrictMode.setVmPolicy(builder.build());

                                    @SuppressLint("Range") String fileName = c.getString(c.getColumnIndex(MediaStore.DownloadColumns.DATA));

                                    // The Uri is built from the absolute DATA path rather than
                                    // from a MediaStore content Uri.
                                    Uri fileUri = Uri.parse("file://" + fileName);

                                    shareAudioFile(fileUri, strChapter);
                                }
                                c.close();
                            } else {
                                audioFile = new File(directory, finalBean.filename);


                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());

                                if (audioFile.exists()) {
                                    databaseSQL.close();
                                    Uri fileUri = Uri.parse("file://" + audioFile.getAbsolutePath());

                                    shareAudioFile(fileUri, strChapter);

                                } else {

                                    // The record points at a file that no longer exists. The
                                    // dialog tells the user, and OK removes the stale record.
                                    final Dialog dialog = new Dialog(AudioChapterActivity.this);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.setContentView(R.layout.dialog_delete_file);
                                    TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);

                                    TextView txtMessage=(TextView) dialog.findViewById(R.id.txtMessage);
                                    txtMessage.setText(getResources().getString(R.string.deleted_file_message_audio_bible));

                                    final PathBean finalBean1 = finalBean;
                                    txtOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(dialog.isShowing()){
                                                dialog.dismiss();
                                            }

                                            // The helper is recreated when null, so the cleanup
                                            // still runs.
                                            if(databaseSQL==null){
                                                databaseSQL = new AudioDatabase(App.getContext());
                                            }

                                            databaseSQL.openDataBase();

                                            int isExit = databaseSQL.getDeletedFileInfo(finalBean1.filename);
                                            if (isExit > 0) {
                                                databaseSQL.deletedFile(finalBean1.filename);
                                                // Redrawing after the delete re-runs getView, which
                                                // now shows the download icon for this chapter.
                                                AudioChapterAdapter.this.notifyDataSetChanged();
                                            }

                                            databaseSQL.close();
                                        }
                                    });

                                    // The dialog is not shown while the activity is finishing.
                                    if (!isFinishing()) {
                                        dialog.show();
                                    }

                                }
                            }

                        }

                    } else if (CommonUtils.isConnectingToInternet(AudioChapterActivity.this)) {
                        // The DBT link is shared when the lookup answers. A failed lookup falls back
                        // to the server-built link, shared once the sync request answers 200 or 400.
                        getAudioShare(damID, bookID, chapterId, strChapter);
                    } else {
                        CommonUtils.showInternetDialog(AudioChapterActivity.this);
                    }
                }
            });

            return convertView;
        }

        /**
         * Caches the row's four child views, so recycled rows skip the findViewById calls.
         */
        public class ViewHolder {

            TextView text;
            ImageView imgDownload, imgPlayList, imgShare;

            public ViewHolder(View view) {
                text = (TextView) view.findViewById(R.id.txtChapterName);
                imgDownload = (ImageView) view.findViewById(R.id.imgDownlaod);
                imgPlayList = (ImageView) view.findViewById(R.id.imgPlayList);
                imgShare = (ImageView) view.findViewById(R.id.imgShare);
            }
        }

        /**
         * Resolves a chapter's audio URL in two asynchronous Dbt steps, location then path, and
         * downloads it once storage permission allows. Either lookup failing falls back to the
         * server-built URL. An empty list from either step ends the flow with nothing shown.
         */
        public void getAudioPathDownload(final String damID, final String bookID, final String chapterID, final String chaptername) {
            Dbt.getAudioLocation(new AudioLocationCallback() {

                @Override
                public void success(List<AudioLocation> list) {
                    if (list != null && !list.isEmpty()) {
                        final AudioLocation location = list.get(0);

                        Dbt.getAudioPath(damID, bookID, chapterID, new AudioPathCallback() {

                            @Override
                            public void success(List<AudioPath> list) {
                                if (list != null && !list.isEmpty()) {
                                    AudioPath audioPath = list.get(0);
                                    StringBuilder builder = new StringBuilder(location.getBaseUrl());
                                    builder.append("/").append(audioPath.getPath());

                                    audioURL = "http://" + builder.toString();

                                    final String[] requiredAllPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

                                    final String[] requiredHalfPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                                    // With all three permissions the download starts at once;
                                    // READ_PHONE_STATE only decides whether the permission dialog
                                    // appears.
                                    if (!hasPermissions(AudioChapterActivity.this, requiredAllPermissions)) {

                                       // If storage is granted and the phone-state rationale is
                                       // not to be shown, the download starts without asking
                                       // again.
                                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasPermissions(AudioChapterActivity.this, requiredHalfPermissions)
                                                && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                                            downloadSong(audioURL, chaptername, AudioSharePreference.getTextDAMID(activty), chapterID, bookID);
                                       } else {
                                           // need to request permission for download, read and write external storage
                                           permissionFragment = new PermissionFragment(new PermissionListener() {
                                               @Override
                                               public void onPermissionGrant() {
                                                   downloadSong(audioURL, chaptername, AudioSharePreference.getTextDAMID(activty), chapterID, bookID);
                                               }

                                               @Override
                                               public void onPermissionDeny() {
                                                   // A refusal still downloads when both storage
                                                   // permissions are held; otherwise only the denial
                                                   // message appears.
                                                   if(!hasPermissions(AudioChapterActivity.this, requiredHalfPermissions)) {
                                                       Toast.makeText(AudioChapterActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();
                                                   }else {
                                                       Toast.makeText(AudioChapterActivity.this, getResources().getString(R.string.storage_permission_rationale), Toast.LENGTH_LONG).show();
                                                       downloadSong(audioURL, chaptername, AudioSharePreference.getTextDAMID(activty), chapterID, bookID);
                                                   }
                                               }
                                           });
                                           permissionFragment.show(getSupportFragmentManager(), "fragment_permission_dialog");
                                       }



                                    } else {
                                        // All required permissions are granted
                                        downloadSong(audioURL, chaptername, AudioSharePreference.getTextDAMID(activty), chapterID, bookID);
                                    }


                                }
                            }

                            @Override
                            public void failure(Exception e) {
                                // Shows the not-found message, then the nested post retries
                                // through the server fallback with the damID from preferences.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.showToast(AudioChapterActivity.this, getResources().getString(R.string.audio_volumen_not_found_erro));

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                generateUrlFroDownloadAndPlayAudio(AudioSharePreference.getDamID(activty), bookID, chapterID, chaptername);
                                            }
                                        });
                                    }
                                });
                            }
                        }, context);
                    }

                }

                @Override
                public void failure(Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            generateUrlFroDownloadAndPlayAudio(AudioSharePreference.getDamID(activty), bookID, chapterID, chaptername);
                        }
                    });
                }
            }, context);
        }

        /**
         * Resolves the remote URL the same way and opens the add-to-playlist dialog with it and
         * local flag 1. Failures go to the server fallback, which reads CLICK_ON_AUDIO_FUNCTION;
         * the row click set it to the playlist mode.
         */
        public String getAudioPathForPlaylist(final String damID, final String bookID, final String chapterID, final String chaptername) {
            Dbt.getAudioLocation(new AudioLocationCallback() {

                @Override
                public void success(List<AudioLocation> list) {
                    if (list != null && !list.isEmpty()) {
                        final AudioLocation location = list.get(0);
                        Dbt.getAudioPath(damID, bookID, chapterID, new AudioPathCallback() {

                            @Override
                            public void success(List<AudioPath> list) {
                                if (list != null && !list.isEmpty()) {
                                    AudioPath audioPath = list.get(0);
                                    StringBuilder builder = new StringBuilder(location.getBaseUrl());
                                    builder.append("/").append(audioPath.getPath());
                                    audioURL = "http://" + builder.toString();

                                    // The text damID from preferences is stored with the entry,
                                    // next to the chapter and book ids.
                                    playListDialog(chaptername, audioURL, 1, AudioSharePreference.getTextDAMID(activty), chapterID, bookID);

                                }
                            }

                            @Override
                            public void failure(Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                generateUrlFroDownloadAndPlayAudio(damID, bookID, chapterID, chaptername);
                                                CommonUtils.showToast(AudioChapterActivity.this, getResources().getString(R.string.audio_volumen_not_found_erro));
                                            }
                                        });

                                    }
                                });
                            }
                        }, context);
                    }

                }

                @Override
                public void failure(Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            generateUrlFroDownloadAndPlayAudio(damID, bookID, chapterID, chaptername);
                        }
                    });

                }
            }, context);

            return audioURL;
        }


        /**
         * Resolves the chapter's remote URL and shares it as a text link. Failures set the share
         * mode before calling the server fallback, so that path also ends in a share.
         */
        public void getAudioShare(final String damID, final String bookID, final String chapterID, final String chapter) {

            Dbt.getAudioLocation(new AudioLocationCallback() {

                @Override
                public void success(List<AudioLocation> list) {
                    if (list != null && !list.isEmpty()) {
                        final AudioLocation location = list.get(0);
                        Dbt.getAudioPath(damID, bookID, chapterID, new AudioPathCallback() {

                            @Override
                            public void success(List<AudioPath> list) {
                                if (list != null && !list.isEmpty()) {
                                    AudioPath audioPath = list.get(0);
                                    StringBuilder builder = new StringBuilder(location.getBaseUrl());
                                    builder.append("/").append(audioPath.getPath());

                                    shareAudioUrlFromApp("http://" + builder.toString(), chapter);
                                }
                            }

                            @Override
                            public void failure(Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtils.showToast(AudioChapterActivity.this, getResources().getString(R.string.audio_volumen_not_found_erro));
                                        Utility.CLICK_ON_AUDIO_FUNCTION = Utility.CLICK_ON_SHARE_AUDIO;
                                        generateUrlFroDownloadAndPlayAudio(damID, bookID, chapterID, chapter);
                                    }
                                });
                            }
                        }, context);
                    }

                }

                @Override
                public void failure(Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utility.CLICK_ON_AUDIO_FUNCTION = Utility.CLICK_ON_SHARE_AUDIO;
                            generateUrlFroDownloadAndPlayAudio(damID, bookID, chapterID, chapter);
                        }
                    });
                }
            }, context);
        }
    }

    /**
     * Downloads one chapter file behind a progress dialog. The database record is written before
     * the transfer starts. The activity's downloadPath is replaced by the file's relative path,
     * which doInBackground then writes to below Q.
     */
    private class DownloadAudioFile extends AsyncTask<String, Integer, String> {
        String urlStr, chaptername, damid, chapterid, bookid;
        ProgressDialog mProgressDialog;
        /**
         * Bytes written so far; together with fileLength it decides in onPostExecute whether the
         * download finished.
         */
        long total = 0L;
        int fileLength;
        String fileName = "";

        public DownloadAudioFile(String url, String chaptername, String damid, String chapterid, String bookid) {
            this.urlStr = url;
            this.chaptername = chaptername;
            this.damid = damid;
            this.chapterid = chapterid;
            this.bookid = bookid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No dialog is built while the activity is finishing.
            if (!isFinishing()) {

                mProgressDialog = new ProgressDialog(AudioChapterActivity.this);
                mProgressDialog.setTitle("Downloading...");
                mProgressDialog.setMessage("Please wait...\n Downloading audio file");
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.show();
            }

            // URLs containing Utility.AUDIO_BASE_URL get a name built from ids: book "Gen",
            // chapter "3" and damID "X" give Gen_3_X.mp3. Other URLs keep their last segment, so
            // a/b/c.mp3 gives c.mp3.
            if (urlStr.contains(Utility.AUDIO_BASE_URL)) {
                fileName = bookid + "_" + chapterid + "_" + AudioSharePreference.getDamID(activty) + ".mp3";
            } else {
                fileName = urlStr.substring(urlStr.lastIndexOf('/') + 1);
            }

            // create directory
            createDir();

            // The path record is inserted before any byte arrives, so getView only hides the
            // download icon once the file itself is found.
            databaseSQL.openDataBase();
            PathBean bean = new PathBean();
            bean.chapter = chaptername;
            // bookname takes the current CommonUtils book path part, not the bookid argument.
            bean.bookname = CommonUtils.audioDwonloadPathBooks;
            bean.filename = fileName;
            bean.txtdamid = damid;
            bean.txtchapterid = chapterid;
            bean.txtbookid = bookid;
            bean.path = AudioSharePreference.getAudioDownloadPath(activty);
            databaseSQL.insertPath(bean);
            databaseSQL.close();

            CommonUtils.showToast(activty, "Downloading" + chaptername);

            // Must follow createDir, which reads downloadPath as the directory before it is
            // overwritten with directory plus file name.
            downloadPath = AudioSharePreference.getAudioDownloadPath(AudioChapterActivity.this) + File.separator + fileName;
        }

        protected String doInBackground(String... url) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL urlT = new URL(urlStr);
                URLConnection connection = urlT.openConnection();
                connection.connect();
                // Content length as reported by the server; URLConnection gives -1 when the server
                // does not send one.
                fileLength = connection.getContentLength();
                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(urlT.openStream());
                // download the file
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Below Q, the file goes straight to the external storage root plus the
                    // relative downloadPath.
                    output = new FileOutputStream((Environment.getExternalStorageDirectory() + "/" + downloadPath));

                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // For example, 512000 of 1024000 bytes publishes progress 50.
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                    // flushing output
                    output.flush();
                    output.close();
                    input.close();
                } else {
                    // From Q, the stream goes to SaveMediaUtil.saveAudio, whose callback feeds
                    // total, fileLength and the percentage shown in the dialog.
                    SaveMediaUtil.saveAudio(AudioChapterActivity.this, input, fileName, fileLength, (progress, downloadTotal, fileLengh) -> {
                        total = downloadTotal;
                        fileLength = fileLengh;
                        // publishing the progress....
                        publishProgress(progress);
                    });
                }
            } catch (Exception e) {
                // Errors are only logged; onPostExecute detects the failure from the byte counts.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            } finally {
                // A failed read or write still closes both streams; closing again after the
                // closes above does nothing.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed only if it is showing and the activity is not finishing.
            if (mProgressDialog.isShowing() && !isFinishing()) {
                mProgressDialog.dismiss();
            }

            // For example, 1024000 written of 1024000 counts as saved, while 800000 of 1024000,
            // zero bytes, or a length of 0 count as interrupted. Success redraws the rows so the
            // download icon disappears.
            if (total < fileLength || total == 0 || fileLength == 0) {
                Toast.makeText(getApplicationContext(), "Download Interrupted", Toast.LENGTH_SHORT).show();
            } else {
                AudioChapterActivity.this.adpterChapter.notifyDataSetChanged();
                Toast.makeText(AudioChapterActivity.this, "File saved to " + downloadPath, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shares an audio file through a chooser. The subject joins the current book path part and the
     * chapter label, for example Genesis-Chapter 3.
     */
    private void shareAudioFile(Uri url, String chaptername) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("audio/*");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, CommonUtils.audioDwonloadPathBooks + "-" + chaptername);
        intent.putExtra(Intent.EXTRA_STREAM, url);
        Intent share = Intent.createChooser(intent, "Share via");

        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(share);
    }

    /**
     * Shares the URL as plain text, with the same subject format as shareAudioFile.
     */
    private void shareAudioUrlFromApp(String url, String chaptername) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, CommonUtils.audioDwonloadPathBooks + "-" + chaptername);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, "Share link!"));
    }

    /**
     * Each call builds a new DownloadAudioFile, because an AsyncTask instance can run only once.
     */
    @SuppressWarnings("deprecation")
    public void downloadSong(String url, String chaptername, String damid, String chapterid, String bookid) {
        new DownloadAudioFile(url, chaptername, damid, chapterid, bookid).execute();
    }

    /**
     * Creates and stores the download directory only when none is stored or the stored value is
     * exactly "none"; matches with this literal is a whole-string comparison. It uses the current
     * downloadPath field as that directory.
     */
    private void createDir() {
        String download = AudioSharePreference.getAudioDownloadPath(activty);
        if (download == null || download.matches("none")) {

            File dir = new File(Environment.getExternalStorageDirectory() + downloadPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            AudioSharePreference.setAudioDownloadPath(this, downloadPath);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stored statically, so code holding no instance can reach the visible chapter screen.
        ChapterActivity = this;
        // currentSong is 0-based. 0 shows "Chapter 1". A playlist keeps the item name set for it.
        if (isFromAudioList) {
            txtChapterName.setText("Chapter " + (NotificationService.currentSong + 1));
        }
    }

    /**
     * Repeat sets the player to loop the current chapter, which keeps the completion listener from
     * advancing. Repeat all turns looping off, so a track end moves on to the next item.
     */
    public void showRepeatDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_repeat);
        dialog.setCancelable(false);

        TextView txtRepeat = (TextView) dialog.findViewById(R.id.txtRepeat);
        TextView txtRepeatAll = (TextView) dialog.findViewById(R.id.txtRepeatAll);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.imgClose);

        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        txtRepeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NotificationService.player.setLooping(true);
                dialog.dismiss();
            }
        });

        txtRepeatAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NotificationService.player.setLooping(false);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Dispatches the control buttons by view id. The transport buttons first make sure the
     * foreground service and a player exist.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgNext:

                if (!isMyServiceRunning(NotificationService.class)) {
                    NotificationService.player = new MediaPlayer();
                    Intent startIntent = new Intent(this, NotificationService.class);
                    startIntent.setAction("com.marothiatechs.customnotification.action.startforeground");
                    startService(startIntent);

                    NotificationService.showNotification();
                }
                if (NotificationService.player == null) {
                    NotificationService.player = new MediaPlayer();
                }
                if (NotificationService.player != null) {
                    if (!(NotificationService.player.isPlaying())) {
                        NotificationService.showNotification();
                        imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
                    }
                }
                // Advancing is handed to NotificationService.nextSong once the service and player
                // are in place.
                NotificationService.nextSong();
                break;
            case R.id.imgPlayPause:

                // When the service is not running, the toggle waits 500 ms after startService
                // before touching the notification and the player. A running service is used at
                // once.
                if (!isMyServiceRunning(NotificationService.class)) {
                    if (NotificationService.player != null) {
                        NotificationService.player = new MediaPlayer();
                    }
                    Intent startIntent = new Intent(this, NotificationService.class);
                    startIntent.setAction("com.marothiatechs.customnotification.action.startforeground");
                    startService(startIntent);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NotificationService.showNotification();
                            NotificationService.playPauseSong();
                        }
                    }, 500);

                } else {
                    if (NotificationService.player == null) {
                        NotificationService.player = new MediaPlayer();
                    }
                    NotificationService.showNotification();
                    NotificationService.playPauseSong();
                }
                break;
            case R.id.imgPriv:

                if (!isMyServiceRunning(NotificationService.class)) {
                    NotificationService.player = new MediaPlayer();
                    Intent startIntent = new Intent(this, NotificationService.class);
                    startIntent.setAction("com.marothiatechs.customnotification.action.startforeground");
                    startService(startIntent);

                    NotificationService.showNotification();
                }
                if (NotificationService.player == null) {
                    NotificationService.player = new MediaPlayer();
                }
                if (NotificationService.player != null) {
                    if (!(NotificationService.player.isPlaying())) {
                        NotificationService.showNotification();
                    }
                }
                // Previous follows the same start-up steps as next but leaves the play/pause icon
                // unchanged.
                NotificationService.previousSong();
                break;
            case R.id.imgRepet:
                showRepeatDialog();
                break;
            case R.id.imgSuffle:

                // Toggles the static shuffle flag that the playlist completion branch reads.
                if (!CommonUtils.isSuffle) {
                    CommonUtils.isSuffle = true;
                    imgSuffle.setImageResource(R.drawable.btn_suffle_on);
                    CommonUtils.showToast(activty, getResources().getString(R.string.suffle_on));
                } else {
                    CommonUtils.isSuffle = false;
                    imgSuffle.setImageResource(R.drawable.btn_suffle);
                    CommonUtils.showToast(activty, getResources().getString(R.string.suffle_off));

                }

                break;
            case R.id.imgTextAudio:

                // CommonUtils.isTextAudio true means the list is showing. The button swaps between
                // the list and the chapter text and flips the flag.
                if (CommonUtils.isTextAudio) {
                    txtChapterDetails.setVisibility(View.VISIBLE);

                    chapterList.setVisibility(View.GONE);
                    imgTextAudio.setImageResource(R.drawable.ic_drawer_songs);

                    CommonUtils.isTextAudio = false;
                    // Text shorter than 5 characters, such as an empty string, counts as no text
                    // for this chapter.
                    if (txtChapterDetails.getText().toString().length() < 5) {
                        CommonUtils.showToast(activty, getResources().getString(R.string.no_text_bible));
                    }

                } else {
                    txtChapterDetails.setVisibility(View.GONE);
                    chapterList.setVisibility(View.VISIBLE);
                    imgTextAudio.setImageResource(R.drawable.ic_menu_dictionary);
                    CommonUtils.isTextAudio = true;
                }

                break;
            case R.id.txtCopyright:
                dailogCopyright();
                break;
            case R.id.txtTimer:
                openTimerDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Offers the fixed timer values 0, 5, 10, 15, 30, 60 and 120, with 0 for the Off entry. Each
     * entry stores its value, closes the dialog and calls Utility.getTimerPlayerValue with this
     * activity.
     */
    private void openTimerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_timer);

        TextView txtTimerOff = (TextView) dialog.findViewById(R.id.txtTimerOff);
        TextView txtTimer5 = (TextView) dialog.findViewById(R.id.txtTimer5);
        TextView txtTimer10 = (TextView) dialog.findViewById(R.id.txtTimer10);
        TextView txtTimer15 = (TextView) dialog.findViewById(R.id.txtTimer15);
        TextView txtTimer30 = (TextView) dialog.findViewById(R.id.txtTimer30);
        TextView txtTimer60 = (TextView) dialog.findViewById(R.id.txtTimer60);
        TextView txtTimer120 = (TextView) dialog.findViewById(R.id.txtTimer120);

        txtTimerOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.setTimerValue(AudioChapterActivity.this, 0);
                dialog.dismiss();
                Utility.getTimerPlayerValue(AudioChapterActivity.this);
            }
        });

        txtTimer5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.setTimerValue(AudioChapterActivity.this, 5);
                dialog.dismiss();
                Utility.getTimerPlayerValue(AudioChapterActivity.this);
            }
        });
        txtTimer10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.setTimerValue(AudioChapterActivity.this, 10);
                dialog.dismiss();
                Utility.getTimerPlayerValue(AudioChapterActivity.this);
            }
        });
        txtTimer15.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.setTimerValue(AudioChapterActivity.this, 15);
                dialog.dismiss();
                Utility.getTimerPlayerValue(AudioChapterActivity.this);
            }
        });

        txtTimer30.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.setTimerValue(AudioChapterActivity.this, 30);
                dialog.dismiss();
                Utility.getTimerPlayerValue(AudioChapterActivity.this);
            }
        });
        txtTimer60.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.setTimerValue(AudioChapterActivity.this, 60);
                dialog.dismiss();
                Utility.getTimerPlayerValue(AudioChapterActivity.this);
            }
        });
        txtTimer120.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.setTimerValue(AudioChapterActivity.this, 120);
                dialog.dismiss();
                Utility.getTimerPlayerValue(AudioChapterActivity.this);
            }
        });

        dialog.show();

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(downloadListener);
        super.onDestroy();
    }

    /**
     * Shows the entries of one playlist with play, delete and share controls. Entries with
     * playlist_local 1 hold a remote URL and are shared as links; others hold a file path and are
     * shared as files.
     */
    public class PlaylistChapterAdapter extends BaseAdapter {
        private List<PlaylistBean> chapters;
        private LayoutInflater inflater;
        Context context;
        AudioDatabase database;
        PlaylistDatabase playlistDatabase;

        public PlaylistChapterAdapter(Context context, List<PlaylistBean> chapters) {
            this.chapters = chapters;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            // Builds its own database helpers from the given context, separate from the activity's
            // fields.
            database = new AudioDatabase(context);
            playlistDatabase = new PlaylistDatabase(context);
        }

        @Override
        public int getCount() {

            return chapters.size();
        }

        @Override
        public Object getItem(int position) {

            return chapters.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.playlist_chapter_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            final PlaylistBean playlist = chapters.get(position);

            // Each row shows the entry's book above its item name.
            holder.text.setText(playlist.playlist_book + "\n" + playlist.playlist_item_name);

            // Same start-up sequence as a chapter row, then plays this entry's index in the
            // playlist.
            holder.text.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isMyServiceRunning(NotificationService.class)) {
                        NotificationService.player = new MediaPlayer();
                        Intent startIntent = new Intent(AudioChapterActivity.this, NotificationService.class);
                        startIntent.setAction("com.marothiatechs.customnotification.action.startforeground");
                        startService(startIntent);

                        NotificationService.showNotification();
                    }
                    if (NotificationService.player == null) {
                        NotificationService.player = new MediaPlayer();

                    }
                    if (NotificationService.player != null) {
                        if (!(NotificationService.player.isPlaying())) {
                            NotificationService.showNotification();
                            imgPlayPause.setImageDrawable(getResources().getDrawable(R.drawable.btn_pause));
                        }
                    }
                    isChapterComplete = false;
                    NotificationService.playListClick(position);
                }
            });

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Deletes by the screen's playlist title and this entry's name after a
                    // confirmation.
                    dailogDelete(title, playlist.playlist_item_name);

                }
            });
            holder.imgShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Flag 1 entries hold a URL and are shared as text only when a connection is
                    // available.
                    if (playlist.playlist_local == 1) {
                        if (CommonUtils.isConnectingToInternet(context)) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, CommonUtils.audioDwonloadPathBooks + "-" + chapters.get(position).playlist_item_name);
                            intent.putExtra(Intent.EXTRA_TEXT, playlist.playlist_item_url);
                            startActivity(Intent.createChooser(intent, "Share link!"));
                        } else {
                            CommonUtils.showInternetDialog(AudioChapterActivity.this);
                        }

                    } else {

                        // Other entries hold an absolute file path saved by the add-to-playlist
                        // dialog.
                        File f = new File(playlist.playlist_item_url);

                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        if (f.exists()) {
                            Uri fileUri = Uri.parse("file://" + f.getAbsolutePath());

                            databaseSQL.close();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setType("audio/*");
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, CommonUtils.audioDwonloadPathBooks + "-" + playlist.playlist_item_name);
                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            Intent share = Intent.createChooser(intent, "Share via");

                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(share);
                        } else {

                            final Dialog dialog = new Dialog(AudioChapterActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.dialog_delete_file);
                            TextView txtOk = (TextView) dialog.findViewById(R.id.txtOk);

                            txtOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }

                                    if(databaseSQL==null){
                                        databaseSQL = new AudioDatabase(App.getContext());
                                    }

                                    // The record is looked up by file name, so the last path
                                    // segment is used: /a/b/c.mp3 gives c.mp3.
                                    String[] filename = playlist.playlist_item_url.split("/");
                                    databaseSQL.openDataBase();

                                    if (databaseSQL.getDeletedFileInfo(filename[filename.length-1]) > 0) {
                                        databaseSQL.deletedFile(filename[filename.length-1]);
                                    }

                                    databaseSQL.close();
                                }
                            });

                            if (!isFinishing()) {
                                dialog.show();
                            }

                        }

                    }

                }
            });

            return convertView;
        }

        /**
         * Replaces the backing list and redraws; the given list object is used as it is.
         */
        public void swapData(List<PlaylistBean> books) {
            this.chapters = books;
            notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView text;
            ImageView imgDelete, imgShare;

            public ViewHolder(View view) {
                text = (TextView) view.findViewById(R.id.txtChapterName);
                imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
                imgShare = (ImageView) view.findViewById(R.id.imgShare);
            }
        }

        /**
         * Non-cancelable confirmation. Yes removes the entry from the database and reloads the
         * playlist through getMyPlaylist, which sets a new adapter on the list.
         */
        private void dailogDelete(final String paylistName, final String chapterName) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_delete_chapter);
            dialog.setCancelable(false);

            TextView txtYes = (TextView) dialog.findViewById(R.id.txtYes);
            TextView txtNo = (TextView) dialog.findViewById(R.id.txtNo);

            txtYes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    playlistDatabase.openDataBase();
                    playlistDatabase.deletePlaylistChapter(paylistName, chapterName);
                    playlistDatabase.close();
                    getMyPlaylist(title);
                    dialog.dismiss();
                }
            });
            txtNo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * A notification start asks before leaving, because leaving then also stops the service. Other
     * starts clear the shared book path part and close.
     */
    @Override
    public void onBackPressed() {
        if (isFrom.equalsIgnoreCase("notification")) {
            dailogExit();
        } else {
            CommonUtils.audioDwonloadPathBooks = "";
            finish();
        }

    }

    /**
     * Yes sends the stop action to NotificationService through a PendingIntent, finishes this
     * screen and reopens the splash screen. No only closes the dialog.
     */
    public void dailogExit() {

        final Dialog dialog = new Dialog(activty);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCancelable(false);

        TextView txtYes = (TextView) dialog.findViewById(R.id.txtYes);
        TextView txtNo = (TextView) dialog.findViewById(R.id.txtNo);

        txtYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                CommonUtils.audioDwonloadPathBooks = "";

                Intent intent = new Intent(AudioChapterActivity.this, NotificationService.class);
                intent.setAction("com.marothiatechs.customnotification.action.stopforeground");

                // Request code 0 and no flags; send() delivers the stop action straight away.
                PendingIntent pendingIntent = PendingIntent.getService(AudioChapterActivity.this, 0,
                        intent, 0);

                try {
                    pendingIntent.send();


                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                AudioChapterActivity.this.finish();
                startActivity(new Intent(AudioChapterActivity.this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

            }
        });

        txtNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }


    }

    /**
     * Lets the user add one chapter to an existing or newly named playlist. isfrom is stored as
     * playlist_local: 1 for a remote URL, 0 for a local file path. Tapping the dialog outside the
     * list closes it and opens the create dialog; the new name appears the next time this dialog
     * opens.
     */
    void playListDialog(final String name, final String url, final int isfrom, final String damid, final String chapterid, final String bookid) {

        ContextThemeWrapper cw = null;
        final int sdk = Build.VERSION.SDK_INT;
        // Uses the Holo dialog theme from Honeycomb on, and the plain light theme before it.
        if (sdk >= Build.VERSION_CODES.HONEYCOMB) {
            cw = new ContextThemeWrapper(AudioChapterActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            cw = new ContextThemeWrapper(AudioChapterActivity.this, android.R.style.Theme_Light_NoTitleBar);
        }
        final Dialog dialog = new Dialog(cw);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();

        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.dialog_playlist, null);

        ListView custom_list = (ListView) view.findViewById(R.id.custom_list);
        TextView txtAdd = (TextView) view.findViewById(R.id.txtAdd);
        LinearLayout linerNewPlaylist = (LinearLayout) view.findViewById(R.id.linerNewPlaylist);

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                dailogNewPlaylist();
            }
        });

        // Fills playlistList, including any pending new name, before the adapter is built from it.
        getPlaylist();

        // The add label is shown only when at least one playlist name exists.
        if (playlistList.size() > 0) {
            txtAdd.setVisibility(View.VISIBLE);
        } else {
            txtAdd.setVisibility(View.INVISIBLE);
        }

        PlaylistAdpater adpater = new PlaylistAdpater(this, playlistList);
        custom_list.setAdapter(adpater);

        custom_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                playlistDatabase.openDataBase();
                // If the same URL is already in the chosen playlist, that is reported and the
                // entry is not inserted again.
                int playlistChaterCount = playlistDatabase.isPlaylistChapterAvalible(playlistList.get(position), url);
                playlistDatabase.close();
                System.out.println("=== playlistChaterCount : " + playlistChaterCount);

                if (playlistChaterCount > 0) {
                    CommonUtils.showToast(AudioChapterActivity.this, getResources().getString(R.string.chapter_added));
                    dialog.dismiss();
                } else {
                    playlistDatabase.openDataBase();
                    PlaylistBean playlistBean = new PlaylistBean();
                    playlistBean.playlist_name = playlistList.get(position);
                    playlistBean.playlist_item_name = name;
                    playlistBean.playlist_item_url = url;
                    playlistBean.playlist_local = isfrom;
                    // playlist_book takes the static title field, which later labels the entry's
                    // row.
                    playlistBean.playlist_book = title;
                    playlistBean.playlist_txtdamid = damid;
                    playlistBean.playlist_txtchapterid = chapterid;
                    playlistBean.playlist_txtbookid = bookid;
                    playlistDatabase.insertPlaylist(playlistBean);
                    playlistDatabase.close();
                    dialog.dismiss();
                }
            }

        });

        dialog.setContentView(view);
        try {
            if (!activty.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the typed name in strNewPlaylist without writing to the database; getPlaylist appends
     * it once to the next list of names. Cancel leaves any pending name unchanged.
     */
    public void dailogNewPlaylist() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dailog_create_playlist);
        dialog.setCancelable(false);

        final TextView txtCancel = (TextView) dialog.findViewById(R.id.txtCancel);
        final TextView txtCreate = (TextView) dialog.findViewById(R.id.txtCreate);
        final EditText edtCreate = (EditText) dialog.findViewById(R.id.editPlaylist);

        txtCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        txtCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty entry is also kept, because only "none" counts as nothing pending.
                strNewPlaylist = edtCreate.getText().toString();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads all playlist names and appends the pending new name, then resets it to "none" so it is
     * added only once. The check ignores case, so a typed "None" is never appended.
     */
    void getPlaylist() {
        playlistList = new ArrayList<String>();

        if (strNewPlaylist.equalsIgnoreCase("none")) {
            playlistDatabase.openDataBase();
            playlistList = playlistDatabase.getPlaylist();
            playlistDatabase.close();

        } else {
            playlistDatabase.openDataBase();
            playlistList = playlistDatabase.getPlaylist();

            playlistList.add(strNewPlaylist);

            strNewPlaylist = "none";
            playlistDatabase.close();
        }
    }

    /**
     * Scans the running services for a class-name match and returns true at the first one.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the DownloadManager completion broadcasts registered in onCreate; the id extra
     * defaults to -1.
     */
    public class DownloadListenerService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        }
    }

    private void dailogCopyright() {
        final Dialog dialog = new Dialog(activty);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_copyright);
        dialog.setCancelable(true);
        TextView txtCopyrightClose = (TextView) dialog.findViewById(R.id.txtCopyrightClose);

        txtCopyrightClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * True only when every listed permission is granted, returning false at the first one that is
     * not. A null context or array gives true, and so does an empty list.
     */
    private boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Keeps the low 16 bits before forwarding: 0x10003 becomes 3, and super and the permission
        // fragment both see the masked code.
        requestCode &= 0xffff;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionFragment != null) {
            permissionFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shared between setup and downloads. After onCreate or a book change it holds a directory
     * relative to the external storage root; once a download starts it holds that directory plus
     * the file name.
     */
    String downloadPath;

    /**
     * Fallback when the Dbt lookups fail. It sends a GET to the sync endpoint with the dam, book
     * and chapter ids. On status 200 or 400 it builds the play URL from Utility.AUDIO_URL with the
     * same query and routes it by CLICK_ON_AUDIO_FUNCTION to download, add-to-playlist or share.
     */
    private void generateUrlFroDownloadAndPlayAudio(final String damID, final String bookID, final String chapterId, final String chaptername) {

        // For example, damID D, book B and chapter 3 append dam_id=D&book_id=B&chapter_id=3 to
        // Utility.AUDIO_URL_SYNC.
        final String strAudioUrl_sync = Utility.AUDIO_URL_SYNC + "dam_id=" + damID + "&book_id=" + bookID
                + "&chapter_id=" + chapterId;

        System.out.println("=== generateUrlFroDownloadAndPlayAudio : " + strAudioUrl_sync);
        new AsyncTask<Void, Void, Void>() {
            int statusCode;
            String result = null;
            // The dialog is created with the task and shown in onPreExecute, before the request
            // runs.
            ProgressDialog pDialog = new ProgressDialog(AudioChapterActivity.this);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pDialog.setMessage("Please wait fetching file from server");
                pDialog.setCancelable(false);
                pDialog.show();

            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    URL url = new URL(strAudioUrl_sync);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.connect();
                    // statusCode stays 0 if connecting throws, and 0 matches neither accepted
                    // status.
                    statusCode = urlConnection.getResponseCode();

                    StringBuffer buffer = new StringBuffer();

                    InputStream inputStream = null;
                    try {
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());
                        // read result to string
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String inputLine;
                        while ((inputLine = reader.readLine()) != null)
                            buffer.append(inputLine);
                        // The body is kept only for the log; the decision below uses the status
                        // code alone.
                        result = buffer.toString();
                        System.out.println("==== result : " + result);
                    } catch (Exception e) {
                        Log.i("==== ", "Error reading InputStream");
                        result = null;
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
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
                if (pDialog.isShowing() && !isFinishing()) {
                    pDialog.dismiss();
                }

                System.out.println("==== statusCode : " + statusCode);

                // Any other status closes the dialog and does nothing more.
                if (statusCode == 200 || statusCode == 400) {
                    final String strAudioUrl = Utility.AUDIO_URL + "dam_id=" + damID + "&book_id=" + bookID
                            + "&chapter_id=" + chapterId;

                    AudioChapterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A CLICK_ON_AUDIO_FUNCTION value other than these three ends here
                            // with no action.
                            if (Utility.CLICK_ON_AUDIO_FUNCTION == Utility.CLICK_ON_AUDIO_DOWNLOAD) {
                                System.out.println("=== CLICK_ON_AUDIO_FUNCTION CLICK_ON_AUDIO_DOWNLOAD: ");
                                downloadSong(strAudioUrl, chaptername, AudioSharePreference.getTextDAMID(activty), chapterId, AudioChapterActivity.bookID);
                            } else if (Utility.CLICK_ON_AUDIO_FUNCTION == Utility.CLICK_ON_AUDIO_PLAYLIST) {
                                System.out.println("=== CLICK_ON_AUDIO_FUNCTION CLICK_ON_AUDIO_PLAYLIST: ");
                                playListDialog(chaptername, strAudioUrl, 1, AudioSharePreference.getTextDAMID(activty), chapterId, AudioChapterActivity.bookID);
                            } else if (Utility.CLICK_ON_AUDIO_FUNCTION == Utility.CLICK_ON_SHARE_AUDIO) {
                                System.out.println("=== CLICK_ON_AUDIO_FUNCTION CLICK_ON_SHARE_AUDIO: ");
                                shareAudioUrlFromApp(strAudioUrl, chaptername);
                            }
                        }
                    });
                }
            }
        }.execute();
    }

}
