/*
 * Lists the audio volumes of the language chosen on the previous screen and opens the tapped one.
 * The language name and a file name arrive as intent extras. A background task loads the file's
 * book list into the static Utility.bookListComman, then binds it to the list. A tap saves the
 * file name, language, volume title and position to preferences, sets the shared download-path
 * language in CommonUtils, opens AudioBookActivity and closes. Going back clears that language and
 * opens AudioLanguageListActivity.
 */
package yuku.alkitab.audiobible.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import yuku.alkitab.audiobible.adapter.AudioVolumeAdapter;
import yuku.alkitab.audiobible.database.AudioSharePreference;
import yuku.alkitab.audiobible.service.AppUtils;
import yuku.alkitab.base.ac.Utility;
import yuku.alkitab.base.util.AdMobUtils;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

public class AudioVolumeActivty extends Activity {
    ListView volumenList;
    ImageButton imgBtnBack;
    TextView txtHeaderTitle;
    Spinner spiinerLanguage;
    String select_language, filename;
    GetVolumeList getVolumeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_volumme);
        // AudioVersionActivity sets the selected flag before it opens this screen, so a launch
        // from there leaves title null.
        if (!AudioSharePreference.getisLanguageSelected(this)) {
            title = getIntent().getStringExtra("title");
        }
        initUI();
    }

    String title;

    private void initUI() {
        // The launching intent must carry extras; without them getExtras() is null and this line
        // throws.
        select_language = getIntent().getExtras().getString("select_language");
        filename = getIntent().getExtras().getString("filename");
        AdMobUtils.loadBannerAdd(this, getResources().getString(R.string.ad_unit_id),
                (FrameLayout) findViewById(R.id.layoutAdView));
        volumenList = (ListView) findViewById(R.id.listVolumne);
        imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        txtHeaderTitle = (TextView) findViewById(R.id.txtHeaderTitle);
        spiinerLanguage = (Spinner) findViewById(R.id.spinnerLanguage);
        txtHeaderTitle.setText(select_language);
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the shared download-path language before leaving, so no earlier pick
                // carries over.
                CommonUtils.audioDwonloadPathLanguage = "";
                onBackPressed();
            }
        });
        (getVolumeList = new GetVolumeList(filename)).execute();

    }

    class GetVolumeList extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog;
        String strFilename;

        public GetVolumeList(String strFilename) {
            this.strFilename = strFilename;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(AudioVolumeActivty.this, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setCancelable(false);
            dialog.setMessage(getResources().getString(R.string.wait_msg));
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The result is shared through a static field rather than returned, and it is read
            // back in onPostExecute on the UI thread.
            Utility.bookListComman = AppUtils.getBookListInfo(AudioVolumeActivty.this, strFilename);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dialog.dismiss();
            // A null list means nothing was loaded: the list stays empty and no click handler is
            // set.
            if (Utility.bookListComman != null) {
                volumenList.setAdapter(new AudioVolumeAdapter(AudioVolumeActivty.this, Utility.bookListComman));
                volumenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                        CommonUtils.audioDwonloadPathLanguage = Utility.bookListComman.get(pos).language_family_english;
                        Utility.setStringPrefs(AudioVolumeActivty.this, Utility.PREF_KEY_FILE_NAME, filename);
                        Utility.setStringPrefs(AudioVolumeActivty.this, Utility.PREF_KEY_LANGUAGE_NAME, select_language);
                        Utility.setStringPrefs(AudioVolumeActivty.this,
                                Utility.PREF_KEY_VOLUME_TITLE, Utility.bookListComman.get(pos).volume_name);
                        // The position is stored as text, so row 3 is saved as "3".
                        Utility.setStringPrefs(AudioVolumeActivty.this, Utility.PREF_KEY_VOLUME_POSITION, "" + pos);
                        startActivity(new Intent(AudioVolumeActivty.this, AudioBookActivity.class)
                                .putExtra("title", Utility.bookListComman.get(pos).volume_name)
                                .putExtra("is_count_5_time_click", false)
                                .putExtra("position", pos));
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A screen that goes (rotated, say) while its list still loads takes the dialog with it;
        // the later dismiss in onPostExecute then does nothing.
        if (getVolumeList != null) {
            // execute() runs onPreExecute at once on the UI thread, so the dialog already exists
            // whenever the task field is set.
            getVolumeList.dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back action finishes this screen, and then the language list is opened.
        super.onBackPressed();
        startActivity(new Intent(AudioVolumeActivty.this, AudioLanguageListActivity.class));
        finish();
    }
}
