package yuku.alkitab.base.ac;

import yuku.alkitab.base.bean.DailyPrayerBean;
import yuku.alkitab.base.db.DailyVersePrayerWisdomDatabase;
import yuku.alkitab.debug.R;

/**
 * Shows today's daily wisdom saying with its reference, as DailyeVerseNewActivity shows the verse.
 */
public class DailyeWisdomActivity extends DailyeVerseNewActivity {

    @Override
    DailyPrayerBean today(DailyVersePrayerWisdomDatabase db, int day) {
        return db.getDailyWisdom(day);
    }

    @Override
    int title() {
        return R.string.daily_wisdom_title;
    }
}
