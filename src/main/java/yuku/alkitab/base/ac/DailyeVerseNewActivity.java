/*
 * Screen for one daily item. today() and title() are hooks that a subclass overrides to show
 * another table in the same layout.
 */
package yuku.alkitab.base.ac;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import yuku.alkitab.base.bean.DailyPrayerBean;
import yuku.alkitab.base.db.DailyVersePrayerWisdomDatabase;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

/**
 * Shows today's daily verse with its reference. The day index is the one the daily prayers use.
 * DailyeWisdomActivity shows the daily wisdom the same way.
 */
public class DailyeVerseNewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_text);
        // getDaysDiff returns the day count as text. Adding 1 gives the day index, which the
        // database wraps by its row count.
        int day = Integer.parseInt(CommonUtils.getDaysDiff(this)) + 1;
        DailyVersePrayerWisdomDatabase dbHelper = new DailyVersePrayerWisdomDatabase(this);
        dbHelper.openDataBase();
        DailyPrayerBean bean = today(dbHelper, day);
        // The helper is closed as soon as the row is read, before any view is touched.
        dbHelper.close();
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtText = (TextView) findViewById(R.id.txtText);
        txtTitle.setText(title());
        // For example, the text, then a blank line, then "John 3:16".
        txtText.setText(bean.describe + "\n\n" + bean.book_name + " " + bean.chapter_id + ":" + bean.verse_id);
    }

    DailyPrayerBean today(DailyVersePrayerWisdomDatabase db, int day) {
        return db.getDailyVerse(day);
    }

    int title() {
        return R.string.daily_verse_title;
    }
}
