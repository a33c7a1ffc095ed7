/*
 * Shows the books of one audio Bible volume, picked by position from the shared
 * Utility.bookListComman list, and opens AudioChapterActivity for the tapped book. onCreate reads
 * the title, volume position and a click-count flag from the launching intent, builds the list in
 * initUI, then starts the ads SDK and loads an interstitial. A tap either opens the chapter screen
 * at once or shows the interstitial first, and the ad's dismiss or failed-show callback then opens
 * the chapter. Back starts AudioVolumeActivty with the language file name and language name read
 * from preferences.
 */
package yuku.alkitab.audiobible.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import yuku.alkitab.audiobible.adapter.AudioBookAdapter;
import yuku.alkitab.audiobible.database.AudioSharePreference;
import yuku.alkitab.base.ac.Utility;
import yuku.alkitab.base.util.AdMobUtils;
import yuku.alkitab.base.util.AdmobClickUtils;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

public class AudioBookActivity extends Activity {
    /**
     * Index of the last tapped book, kept as a field because openChapterActivity may run later
     * from an ad callback rather than inside the tap.
     */
    int itemClickPosition = 0;
    /**
     * Index of the chosen volume in Utility.bookListComman, taken from the "position" extra (0
     * when absent).
     */
    public static int selectedPosition;
    TextView txtHeaderTitle;
    ListView bookList;
    ImageButton imgBtnBack;
    String title;
    InterstitialAd mInterstitialAd;
    /**
     * When true, showInterstitialAds only shows the ad once the stored tap count reaches 5.
     */
    boolean is_count_5_time_click;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_books);
        title = getIntent().getStringExtra("title");
        selectedPosition = getIntent().getIntExtra("position",0);
        is_count_5_time_click = getIntent().getBooleanExtra("is_count_5_time_click",false);
        initUI();
        // The interstitial is requested only after SDK initialization completes; until onAdLoaded
        // fires, mInterstitialAd stays null and taps open chapters directly.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadInterstitialAdd();
            }
        });
    }

    private void setListener(InterstitialAd interstitialAD) {
        interstitialAD.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // A shown interstitial is not reused, so the reference is dropped; nothing in this
                // class loads another, so later taps go straight to the chapter.
                mInterstitialAd = null;
                openChapterActivity();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // No ad to close, so the chapter opens now.
                openChapterActivity();
            }
        });
    }

    private void loadInterstitialAdd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.ad_intertestial_id_prayer_and_playlisy), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // Callbacks are attached before any show() so that closing the ad
                        // continues to the chapter screen.
                        setListener(mInterstitialAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    private void initUI() {
        AdMobUtils.loadBannerAdd(this, getResources().getString(R.string.ad_unit_id), findViewById(R.id.layoutAdView));

        bookList = findViewById(R.id.listBooks);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        txtHeaderTitle = findViewById(R.id.txtHeaderTitle);
        txtHeaderTitle.setText(title);

        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.audioDwonloadPathVolumes = "";
                onBackPressed();
            }
        });
        // With a null shared list no adapter or click listener is set, so the list stays empty and
        // taps do nothing.
        if (Utility.bookListComman != null) {
            // The volume name becomes a download path segment: "/" turns into a space and
            // apostrophes are removed, e.g. "Old/New Testament's" gives "Old New Testaments".
            CommonUtils.audioDwonloadPathVolumes = Utility.bookListComman.get(selectedPosition).volume_name.replace("/", " ").replace("'","");
            AudioSharePreference.setBookList(this, Utility.bookListComman.get(selectedPosition).listBookInfo);
            // The adapter gets the full shared list; a tapped position is later used as an index
            // into the selected volume's listBookInfo.
            bookList.setAdapter(new AudioBookAdapter(this, Utility.bookListComman));
            bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tap counter is bumped on every tap, before deciding whether an ad may
                    // show.
                    Utility.addNumberinInterstitialAdd(AudioBookActivity.this);
                    itemClickPosition=position;
                    // If the language screen already showed an interstitial, no ad here; otherwise
                    // an ad shows only while AdmobClickUtils.Audiobible is still 0 and an ad has
                    // loaded.
                    if(Utility.isShowInterstitialAdsForLanguage)
                    {
                        openChapterActivity();
                    }
                    else if(AdmobClickUtils.Audiobible==0)
                    {
                        if(mInterstitialAd!=null)
                        {
                            showInterstitialAds();
                        }
                        else {
                            openChapterActivity();
                        }
                    }
                    else
                    {
                        openChapterActivity();
                    }
                }
            });
        }
    }

    private void showInterstitialAds() {
        // Example: with the flag set and a stored count of 3 the chapter opens with no ad; at 5 or
        // more the ad shows and Audiobible becomes 1, so later taps skip the ad branch.
        if(is_count_5_time_click) {
            if(Utility.getNumberinInterstitialAdd(this)>=5)
            {
                // Navigation is left to the dismiss or failed-show callback set in setListener.
                mInterstitialAd.show(this);
                AdmobClickUtils.Audiobible =1;
                System.out.println("====== 5 Time click if");
            }
            else {
                System.out.println("====== 5 Time click else");

                openChapterActivity();
            }
        }
        else {
            if (mInterstitialAd != null) {
                System.out.println("====== 5 Time click not click");
                AdmobClickUtils.Audiobible = 1;
                mInterstitialAd.show(this);
            } else {
                openChapterActivity();
            }
        }
    }

    private void openChapterActivity() {
        AudioSharePreference.setisFromAuioList(AudioBookActivity.this,true);
        AudioSharePreference.setBookPosition(AudioBookActivity.this, itemClickPosition);
        // The book name is stored as the second shared path segment, next to the volume segment
        // set in initUI.
        CommonUtils.audioDwonloadPathBooks = Utility.bookListComman.get(selectedPosition).listBookInfo.get(itemClickPosition).book_name;
        // Passes the book's dam_id, book_id, name and list position, plus an "isFrom" marker, to
        // the chapter screen.
        startActivity(new Intent(AudioBookActivity.this, AudioChapterActivity.class).putExtra("damID", Utility.bookListComman.get(selectedPosition).listBookInfo.get(itemClickPosition).dam_id).putExtra("bookID", Utility.bookListComman.get(selectedPosition).listBookInfo.get(itemClickPosition).book_id).putExtra("title", Utility.bookListComman.get(selectedPosition).listBookInfo.get(itemClickPosition).book_name).putExtra("book_position", itemClickPosition).putExtra("isFrom","activty"));
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the volume screen is started explicitly with the
        // language data saved in preferences, since AudioLanguageListActivity finishes itself when
        // it opens that screen.
        super.onBackPressed();
        String filename = Utility.getStringPrefs(this, Utility.PREF_KEY_FILE_NAME);
        String select_language = Utility.getStringPrefs(this, Utility.PREF_KEY_LANGUAGE_NAME);
        Intent intent = new Intent(AudioBookActivity.this, AudioVolumeActivty.class).putExtra("filename", filename).putExtra("select_language", select_language);
        startActivity(intent);
        finish();
    }
}
