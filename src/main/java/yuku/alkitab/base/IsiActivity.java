/*
 * Home screen that checks two one-shot flags, set elsewhere, each time it resumes. One flag opens
 * the audio language list; the other shows a daily-prayer verse. The verse reference appears at
 * once, and the DBT callback fills in the verse text later.
 */
package yuku.alkitab.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import dbt.Dbt;
import dbt.callback.VerseCallback;
import dbt.model.Verse;
import yuku.alkitab.audiobible.activity.AudioLanguageListActivity;
import yuku.alkitab.base.ac.Utility;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

/**
 * The app's home. Coming from the splash (Utility.isOpenAudioScreen) it opens the audio Bible
 * languages once. Coming from a daily prayer (CommonUtils.isFromDailyVerse == 1) it shows that
 * prayer's verse: the reference, and the verse text fetched from the DBT service.
 */
public class IsiActivity extends Activity {
    /**
     * The text volume that verses are fetched from.
     */
    private static final String TEXT_DAM_ID = "ENGKJVN2DA";

    TextView txtVerseReference, txtVerseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isi);
        txtVerseReference = (TextView) findViewById(R.id.txtVerseReference);
        txtVerseText = (TextView) findViewById(R.id.txtVerseText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is cleared before it is acted on, so returning to this screen does not open
        // the list or fetch the verse a second time. Both flags can act on the same resume.
        if (Utility.isOpenAudioScreen) {
            Utility.isOpenAudioScreen = false;
            startActivity(new Intent(this, AudioLanguageListActivity.class));
        }
        if (CommonUtils.isFromDailyVerse == 1) {
            CommonUtils.isFromDailyVerse = 0;
            showVerse(CommonUtils.dailyBookId, CommonUtils.dailyChapterId, CommonUtils.dailyVerseId);
        }
    }

    private void showVerse(String bookId, String chapterId, final String verseId) {
        txtVerseReference.setText(bookId + " " + chapterId + ":" + verseId);
        // Clearing the text stops an earlier verse from showing under the new reference while the
        // request runs.
        txtVerseText.setText("");
        Dbt.getTextVerse(TEXT_DAM_ID, bookId, chapterId, null, null, new VerseCallback() {
            @Override
            public void success(List<Verse> list) {
                // The request returns the chapter's verses. Only the verse whose id equals verseId
                // is shown, with its line breaks removed; if none matches, the text stays empty.
                for (Verse v : list) {
                    if (verseId.equals(v.getVerseId())) {
                        txtVerseText.setText(v.getVerseText().replace("\n", ""));
                    }
                }
            }

            @Override
            public void failure(Exception e) {
                e.printStackTrace();
            }
        }, this);
    }
}
