/*
 * Lists audio Bible languages built from two parallel string arrays, filters them as the user
 * types, and on a tap checks permissions before opening AudioVolumeActivty for the chosen
 * language. openNewIntent is the common continuation: on Android newer than Q, if no audio
 * directory access has been recorded, it first asks the user to pick the audio folder and resumes
 * from onActivityResult; otherwise it counts the tap and either shows an interstitial or opens the
 * volume screen directly. selectedPosition carries the tapped row across the permission dialog,
 * the folder picker and the ad callbacks. The shared Utility.isShowInterstitialAdsForLanguage flag
 * set here also makes AudioBookActivity skip its own interstitial.
 */
package yuku.alkitab.audiobible.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Locale;

import yuku.afw.App;
import yuku.afw.storage.Preferences;
import yuku.alkitab.audiobible.adapter.AdapterBookLanguageList;
import yuku.alkitab.audiobible.bean.LanguageBean;
import yuku.alkitab.base.ac.Utility;
import yuku.alkitab.base.fr.PermissionFragment;
import yuku.alkitab.base.fr.PermissionListener;
import yuku.alkitab.base.storage.Prefkey;
import yuku.alkitab.base.util.AdMobUtils;
import yuku.alkitab.base.util.SaveMediaUtil;
import yuku.alkitab.debug.R;

public class AudioLanguageListActivity extends AppCompatActivity {

    EditText edtSearch;
    ImageButton imgBtnBack;
    ListView listBooksLanguages;
    ArrayList<LanguageBean> listLanguageBean;
    InterstitialAd mInterstitialAd;
    PermissionFragment permissionFragment;
    /**
     * Row of the last tap, read by openActivity after the asynchronous permission, picker and ad
     * steps.
     */
    int selectedPosition=0;
    /**
     * Request code that ties the folder picker result back to onActivityResult.
     */
    private static final int REQCODE_audio = 14;

    /**
     * Set true on each tap and set back to false once openNewIntent reaches its counting branch.
     */
    public static boolean isOpenNewIntent = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_booklist);

        initUI();

        // Loading waits for SDK initialization; a tap before onAdLoaded finds mInterstitialAd null
        // and opens the volume screen directly.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadAdds();
            }
        });

    }

    private void loadAdds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.ad_intertestial_id_prayer_and_playlisy), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The loaded ad is kept until it is shown; the dismiss callback clears it.
                        mInterstitialAd = interstitialAd;
                        setListener(mInterstitialAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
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
                mInterstitialAd = null;
                // Closing the ad continues to the volume screen for the row tapped before the ad
                // appeared.
                openActivity(selectedPosition);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Nothing was shown: the flag set at show() is cleared and the volumes open now.
                Utility.isShowInterstitialAdsForLanguage = false;
                openActivity(selectedPosition);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Only the low 16 bits of the request code are passed to super and to the fragment, e.g.
        // 0x10005 becomes 5.
        final int REQUEST_CODE_PERMISSION = requestCode & 0xffff;
        super.onRequestPermissionsResult(REQUEST_CODE_PERMISSION, permissions, grantResults);
        // permissionFragment stays null until a tap needs the permission dialog, so earlier
        // results are not forwarded.
        if (permissionFragment != null)
            permissionFragment.onRequestPermissionsResult(REQUEST_CODE_PERMISSION, permissions, grantResults);
    }

    private void initUI() {
        AdMobUtils.loadBannerAdd(this, getResources().getString(R.string.ad_unit_id), findViewById(R.id.layoutAdView));

        listLanguageBean = new ArrayList<>();
        // The two arrays are paired by index, so the file name array must be at least as long as
        // the display name array or this loop throws.
        for (int i = 0; i < getResources().getStringArray(R.array.book_language_array).length; i++) {
            LanguageBean languageBean = new LanguageBean();
            languageBean.languageName = getResources().getStringArray(R.array.book_language_array)[i];
            languageBean.languageFileName = getResources().getStringArray(R.array.book_language_array_filename)[i];
            listLanguageBean.add(languageBean);
        }
        edtSearch = findViewById(R.id.edtSearch);
        imgBtnBack = findViewById(R.id.imgBtnBack);
        listBooksLanguages = findViewById(R.id.listBooksLanguages);
        AdapterBookLanguageList adpterLanguage = new AdapterBookLanguageList(this, listLanguageBean);
        listBooksLanguages.setAdapter(adpterLanguage);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button only finishes this screen, starting no other.
                finish();
            }
        });

        listBooksLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                isOpenNewIntent = true;

                // The full set adds phone state to the storage permissions; the storage-only set
                // decides whether navigation can go ahead without phone state.
                String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
                String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!hasPermissions(AudioLanguageListActivity.this, PERMISSIONS)) {
                    // On API 23+ with storage granted and no rationale to show for phone state,
                    // the tap proceeds without asking for phone state again.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && hasPermissions(AudioLanguageListActivity.this, PERMISSIONS_STORAGE) && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE))
                        openNewIntent();

                    else {
                        // Grant continues through openNewIntent; deny shows one of two toasts,
                        // depending on whether storage access is still missing.
                        permissionFragment = new PermissionFragment(new PermissionListener() {
                            @Override
                            public void onPermissionGrant() {
                                openNewIntent();
                            }

                            @Override
                            public void onPermissionDeny() {
                                if (!hasPermissions(AudioLanguageListActivity.this, PERMISSIONS_STORAGE))
                                    Toast.makeText(AudioLanguageListActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(AudioLanguageListActivity.this, getResources().getString(R.string.storage_permission_rationale), Toast.LENGTH_LONG).show();
                            }
                        });
                        permissionFragment.show(getSupportFragmentManager(), "fragment_permission_dialog");
                    }

                } else
                    openNewIntent();
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke lowercases the whole field with the default locale and re-filters
                // the adapter.
                String text = edtSearch.getText().toString().toLowerCase(Locale.getDefault());
                adpterLanguage.filter(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Above API 29 the user has to select the audio directory; once the correct one is chosen it is deleted.
        // A wrong selection asks the user to select the directory again.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q && requestCode == REQCODE_audio && resultCode == RESULT_OK && data != null) {
            Uri treeUri = data.getData();

            String path = data.getData().getPath();

            // The chosen tree path must end with "Music/<app label>/audio", the label being read
            // from the package manager at run time.
            String audioFolderSuffix = "Music/" + App.context.getApplicationInfo().loadLabel(App.context.getPackageManager()) + "/audio";
            if (path.endsWith(audioFolderSuffix)) {
                DocumentFile fullAccessDir = DocumentFile.fromTreeUri(this, treeUri);
                fullAccessDir.delete();

                // Recording success keeps openNewIntent from prompting for the folder again, and
                // the flow then goes on to ads or navigation.
                Preferences.setBoolean(Prefkey.audioURIRetrieved, true);
                openNewIntent();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.incorrect_directory)
                        .setMessage(R.string.select_correct_directory)
                        .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                            // A wrong pick relaunches the picker with the same request code, so
                            // this repeats until the right folder is chosen; cancelling gives a
                            // non-OK result, which this method ignores.
                            Intent audioIntent = SaveMediaUtil.getAudioIntent(this);

                            startActivityForResult(audioIntent, REQCODE_audio);
                        })
                        .create().show();
            }
        }
    }

    private void openNewIntent() {
        boolean audioUriRetrieved = Preferences.getBoolean(Prefkey.audioURIRetrieved, false);

        Intent audioIntent = SaveMediaUtil.getAudioIntent(this);
        // The folder prompt needs all three: Android newer than Q, no recorded access, and a
        // picker intent; if getAudioIntent returns null the flow goes straight to ads or
        // navigation.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q && !audioUriRetrieved && audioIntent != null) {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.restore_audio)
                    .setMessage(R.string.restore_audio_message)
                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                        startActivityForResult(audioIntent, REQCODE_audio);
                    })
                    .create().show();
        } else {
            // The tap is counted through the same Utility counter methods that AudioBookActivity
            // uses, before the ad decision below.
            Utility.addNumberinInterstitialAdd(this);
            isOpenNewIntent = false;
            // Once the language flag is set, every later language tap skips the ad; in this class
            // only a failed show clears it.
            if (Utility.isShowInterstitialAdsForLanguage) {
                openActivity(selectedPosition);
            } else {
                if (mInterstitialAd != null) {
                    showInterstitialAdds();
                } else {
                    openActivity(selectedPosition);
                }
            }
        }
    }

    private void showInterstitialAdds() {
        // Example: a stored count of 3 opens the volume screen with no ad; at 4 or more the ad
        // shows and the flag is set, which also suppresses the ad in AudioBookActivity.
        if(Utility.getNumberinInterstitialAdd(this)>=4) {
            mInterstitialAd.show(AudioLanguageListActivity.this);
            Utility.isShowInterstitialAdsForLanguage = true;
        }
        else
        {
        openActivity(selectedPosition);
        }

    }

    private void openActivity(int position) {
        // Sends the language's file name and display name as "filename" and "select_language",
        // then finishes this screen so it is not left on the back stack.
        startActivity(new Intent(AudioLanguageListActivity.this, AudioVolumeActivty.class).putExtra("filename", listLanguageBean.get(position).languageFileName).putExtra("select_language", listLanguageBean.get(position).languageName));
        finish();
    }

    // Checks whether all given permissions are granted.
    private boolean hasPermissions(Context context, String[] permissions) {
        // A null context, a null array or an empty array all count as granted, since no check then
        // fails.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }
}
