/*
 * Lets the user pick an audio Bible language family and hands the choice on to the volume screen.
 * On start it loads a banner, wires the back button and the search box, and checks storage and
 * phone-state permissions, asking through a PermissionFragment dialog when needed. Once allowed,
 * getVolumes fills the list from a JSON cache kept in AudioSharePreference, or, when there is no
 * usable cache and the device is online, from the Dbt audio language families, which it then
 * caches. Tapping a row stores its cached index, a selected flag and its code, opens
 * AudioVolumeActivty and closes this screen. The permissionFragment field is shared with
 * onRequestPermissionsResult, which forwards results to the dialog.
 */
package yuku.alkitab.audiobible.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import dbt.Dbt;
import dbt.callback.VolumeLanguageFamilyCallback;
import dbt.model.VolumeLanguageFamily;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import yuku.alkitab.audiobible.adapter.AudioLanguageAdapter;
import yuku.alkitab.audiobible.database.AudioSharePreference;
import yuku.alkitab.base.App;
import yuku.alkitab.base.ac.base.BaseActivity;
import yuku.alkitab.base.fr.PermissionFragment;
import yuku.alkitab.base.fr.PermissionListener;
import yuku.alkitab.base.util.AdMobUtils;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

public class AudioVersionActivity extends BaseActivity {

    ListView listLanguage;
    ImageButton imgBtnBack;
    TextView txtHeaderTitle;
    /**
     * Null until getVolumes builds a list; the search watcher checks for that.
     */
    AudioLanguageAdapter adpterLanguage;
    EditText edtSearch;

    /**
     * Builds the intent from the application-wide context rather than from a calling activity.
     */
    public static Intent createIntent() {
        return new Intent(App.context, AudioVersionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_version);
        iniUI();
    }

    private void iniUI() {
        AdMobUtils.loadBannerAdd(this, getResources().getString(R.string.ad_unit_id),
                (FrameLayout) findViewById(R.id.layoutAdView));
        listLanguage = (ListView) findViewById(R.id.listLanguage);
        imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        edtSearch = (EditText) findViewById(R.id.edtSearch);
        txtHeaderTitle.setText(getResources().getString(R.string.select_language));
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, so each keystroke re-filters the whole list.
            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased with the device locale before it reaches the adapter's
                // filter. With no list loaded (storage denied) there is nothing to filter.
                String text = edtSearch.getText().toString().toLowerCase(Locale.getDefault());
                if (adpterLanguage != null) {
                    adpterLanguage.filter(text);
                }
            }
        });

        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};

        String[] permission = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // There are three outcomes: all three permissions are held, so the list loads at once; a
        // partial grant may still load without asking; otherwise the permission dialog decides.
        if (!hasPermissions(this, permissions)) {
            // From API 23, if both storage permissions are held and no rationale is due for phone
            // state, the list loads without asking again, even though phone state may still be
            // denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && hasPermissions(this, permission)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                getVolumes();
            } else {
                // On deny, storage is checked again. Without storage only a toast shows, and the
                // list stays empty with a null adapter. With storage, a rationale toast shows and
                // the list loads anyway.
                permissionFragment = new PermissionFragment(new PermissionListener() {
                    @Override
                    public void onPermissionGrant() {
                        getVolumes();
                    }

                    @Override
                    public void onPermissionDeny() {
                        if (!hasPermissions(AudioVersionActivity.this, permission)) {
                            Toast.makeText(AudioVersionActivity.this, getResources().getString(R.string.permission_deny_msg), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AudioVersionActivity.this, getResources().getString(R.string.storage_permission_rationale), Toast.LENGTH_LONG).show();
                            getVolumes();
                        }
                    }
                });

                permissionFragment.show(getSupportFragmentManager(), "fragment_permission_dialog");
            }
        } else {
            getVolumes();
        }

    }

    // Permission Check
    private boolean hasPermissions(Context context, String[] permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void getVolumes() {
        // The spinner cannot be cancelled, so every branch below must dismiss it itself.
        final AlertDialog dialog = new SpotsDialog(AudioVersionActivity.this, getResources().getString(R.string.progressDialogMessage));
        dialog.setCancelable(false);
        dialog.show();
        final String jsonText = AudioSharePreference.getLanguageArryaList(AudioVersionActivity.this);
        // A cached string of five characters or fewer counts as no cache. For example "[]", two
        // characters, falls through to the network branch.
        if (jsonText.length() > 5) {
            try {
                JSONArray jsonArray = new JSONArray(jsonText);
                final List<VolumeLanguageFamily> books = new ArrayList<>();
                // Every cached entry must have all four keys. A missing one makes getString throw,
                // and the catch below then drops the cache and fetches the list again.
                for (int i = 0; jsonArray.length() > i; i++) {
                    JSONObject jsonObjBooks = jsonArray.getJSONObject(i);
                    VolumeLanguageFamily bk = new VolumeLanguageFamily();
                    bk.setLanguageFamilyCode(jsonObjBooks.getString("language_family_code"));
                    bk.setLanguageFamilyName(jsonObjBooks.getString("language_family_name"));
                    bk.setLanguageFamilyEnglish(jsonObjBooks.getString("language_family_english"));
                    bk.setLanguageIsoFamilyIso(jsonObjBooks.getString("language_family_iso"));
                    books.add(bk);
                }

                // The adapter is built over the parsed list, and the click handler below reads
                // rows from this same list.
                adpterLanguage = new AudioLanguageAdapter(AudioVersionActivity.this, books);
                listLanguage.setAdapter(adpterLanguage);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                listLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        // The cached JSON is parsed again to find the entry whose code matches the
                        // tapped row, ignoring case. That entry's index in the cache, not pos, is
                        // stored as the language position. The filename extra is the lowercased
                        // English name, so "Spanish" becomes "spanish.json". Any exception leaves
                        // the screen as it is.
                        try {
                            JSONArray json = new JSONArray(jsonText);
                            for (int i = 0; json.length() > i; i++) {
                                JSONObject jsonObj = json.getJSONObject(i);
                                if (jsonObj.getString("language_family_code").equalsIgnoreCase(books.get(pos).getLanguageFamilyCode())) {
                                    AudioSharePreference.setLanguagePosition(AudioVersionActivity.this, i);
                                    AudioSharePreference.setisLanguageSelected(AudioVersionActivity.this);
                                    AudioSharePreference.setLanguageCode(AudioVersionActivity.this, books.get(pos).getLanguageFamilyCode());
                                    startActivity(new Intent(AudioVersionActivity.this, AudioVolumeActivty.class).putExtra("title", books.get(pos).getLanguageFamilyEnglish()).putExtra("select_language", books.get(pos).getLanguageFamilyEnglish()).putExtra("filename", books.get(pos).getLanguageFamilyEnglish().toLowerCase() + ".json"));
                                    AudioVersionActivity.this.finish();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
                // A cache that does not parse counts as none: the spinner closes, the cache is
                // cleared and the list is fetched as on a first start.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                AudioSharePreference.setLanguageArryaList(AudioVersionActivity.this, new ArrayList<VolumeLanguageFamily>());
                getVolumes();
            }
        } else {
            // With no usable cache and no connection, a toast shows and the back button's click
            // closes the screen.
            if (CommonUtils.isConnectingToInternet(AudioVersionActivity.this)) {
                // Asks the Dbt library for language families of the "audio" media type, passing
                // this activity as the final argument. Results come back through the callback
                // below.
                Dbt.getLibraryVolumeLanguageFamily("", "audio", new VolumeLanguageFamilyCallback() {
                    @Override
                    public void success(List<VolumeLanguageFamily> list) {
                        // Storing the list first means later starts take the cache branch. It also
                        // means the click handler below can read the cache back.
                        AudioSharePreference.setLanguageArryaList(AudioVersionActivity.this, list);
                        adpterLanguage = new AudioLanguageAdapter(AudioVersionActivity.this, list);
                        listLanguage.setAdapter(adpterLanguage);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        listLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                                // The cache is read fresh on each tap, so the index found matches
                                // the string just stored in success.
                                final String jsonText = AudioSharePreference.getLanguageArryaList(AudioVersionActivity.this);
                                try {
                                    JSONArray json = new JSONArray(jsonText);
                                    for (int i = 0; json.length() > i; i++) {
                                        JSONObject jsonObj = json.getJSONObject(i);
                                        if (jsonObj.getString("language_family_code").equalsIgnoreCase(list.get(pos).getLanguageFamilyCode())) {
                                            AudioSharePreference.setLanguagePosition(AudioVersionActivity.this, i);
                                            AudioSharePreference.setisLanguageSelected(AudioVersionActivity.this);
                                            AudioSharePreference.setLanguageCode(AudioVersionActivity.this, list.get(pos).getLanguageFamilyCode());
                                            startActivity(new Intent(AudioVersionActivity.this, AudioVolumeActivty.class).putExtra("title", list.get(pos).getLanguageFamilyEnglish()).putExtra("select_language", list.get(pos).getLanguageFamilyEnglish()).putExtra("filename", list.get(pos).getLanguageFamilyEnglish().toLowerCase() + ".json"));
                                            AudioVersionActivity.this.finish();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    @Override
                    public void failure(Exception e) {
                        // The dialog is dismissed here directly. The toast and the close are
                        // posted to the UI thread, and performClick runs the back listener, which
                        // finishes the screen.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtils.showToast(AudioVersionActivity.this, getResources().getString(R.string.audio_volumen_not_found_erro));
                                imgBtnBack.performClick();
                            }
                        });
                    }
                }, AudioVersionActivity.this);
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                CommonUtils.showToast(AudioVersionActivity.this, getResources().getString(R.string.no_internet));
                imgBtnBack.performClick();
            }
        }

    }

    /**
     * Set only when the permission dialog is shown, and null in every other path.
     */
    PermissionFragment permissionFragment;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the low 16 bits of the request code are passed on, so 0x10005, for example, becomes
        // 5. The same masked code then goes to the dialog fragment.
        super.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);

        if( permissionFragment != null ) permissionFragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
    }
}
