/*
 * Checks the daily prayer, verse and wisdom screens against the JSON files shipped under daily/ in
 * the assets, read directly rather than through the app's database. today() recomputes the day
 * index the screens use, and entry() turns a JSON entry into the strings the screens display. The
 * prayers test walks one screen through its rows, favourites, share, read more, colours,
 * notification switch and a row tap, in order. Later steps depend on earlier ones, for example on
 * the full row count that the second favourites toggle restores.
 */
package yuku.alkitab.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import yuku.afw.storage.Preferences;
import yuku.alkitab.base.ac.DailyReadMoreActivty;
import yuku.alkitab.base.ac.DailyePrayerActivity;
import yuku.alkitab.base.ac.DailyeVerseNewActivity;
import yuku.alkitab.base.ac.DailyeWisdomActivity;
import yuku.alkitab.base.bean.DailyPrayerBean;
import yuku.alkitab.base.colorpicker.ColorPickerDialog;
import yuku.alkitab.base.db.DailyVersePrayerWisdomDatabase;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.dailynotification.MySharePreference;
import yuku.alkitab.debug.R;

/** The daily prayers screen, the daily verse and wisdom screens. */
@RunWith(RobolectricTestRunner.class)
public class DailyPrayerTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The screens write these static fields: title on read more and isFromDailyVerse on a row
        // tap. Resetting them means the asserts see only this test's writes.
        CommonUtils.isFromDailyVerse = 0;
        CommonUtils.title = "none";
    }

    /** Entries of a shipped daily data file, read apart from the app's database. */
    static JSONArray data(Context c, String name) {
        // The \A delimiter makes the Scanner return the whole stream as one token, parsed as a
        // single JSON array. Any I/O or JSON error is rethrown unchecked.
        try (InputStream in = c.getAssets().open("daily/" + name + ".json")) {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Today's day index as the screens use it: local days since 1970, repeating over the prayers but one. */
    static int today(Context c) {
        Calendar now = Calendar.getInstance();
        // The zone and DST offsets turn UTC milliseconds into local time before dividing by a day,
        // so the index changes at local midnight.
        long days = (now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS;
        // The modulus is the prayer count minus one, so the index lies in 0..size-2. For example,
        // with 366 prayers, day 20000 gives 20000 % 365 = 290.
        return (int) (days % (data(c, "prayers").length() - 1));
    }

    static Map<String, String> entry(JSONArray a, int i) {
        // optJSONObject returns null past the end, and the next line would then throw, so callers
        // keep i inside the array.
        JSONObject o = a.optJSONObject(i);
        Map<String, String> m = new HashMap<>();
        m.put("describe", o.optString("describe"));
        // ref has no space before the chapter, as the prayers screen shows it; ref2 has one, as
        // the verse and wisdom screens show it.
        m.put("ref", o.optString("book_name") + o.optString("chapter_id") + ":" + o.optString("verse_id"));
        m.put("ref2", o.optString("book_name") + " " + o.optString("chapter_id") + ":" + o.optString("verse_id"));
        m.put("book_id", o.optString("book_id"));
        m.put("chapter_id", o.optString("chapter_id"));
        m.put("verse_id", o.optString("verse_id"));
        return m;
    }

    static Map<String, String> todaysPrayer(Context c) {
        // The +1 skips entry 0, so today's prayer index lies in 1..size-1.
        return entry(data(c, "prayers"), today(c) + 1);
    }

    private static String rowText(ListView list, int i) {
        // getView builds a new row for position i, so its text and colour reflect the adapter's
        // current state.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtPrayer)).getText().toString();
    }

    private static void pickColor(String hex) {
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        ArrayList<View> found = new ArrayList<>();
        // Finds the colour swatch whose content description equals the hex string and clicks the
        // first match; picking a colour must close the dialog.
        picker.getWindow().getDecorView().findViewsWithText(found, hex, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertFalse(picker.isShowing());
    }

    @Test
    public void prayersScreen() {
        // The app's own day count must equal today(), and the range check confirms that day + 1 is
        // a valid prayer index.
        int day = Integer.parseInt(CommonUtils.getDaysDiff(app));
        int size = data(app, "prayers").length();
        assertEquals(today(app), day);
        assertTrue(day >= 0 && day <= size - 2);

        DailyePrayerActivity a = Robolectric.buildActivity(DailyePrayerActivity.class).setup().get();
        Map<String, String> top = todaysPrayer(app);
        TextView txtDaily = a.findViewById(R.id.txtDailyPrayer);
        assertEquals(top.get("describe") + " " + top.get("ref"), txtDaily.getText().toString());

        // Recent days, newest (today's) first.
        ListView list = a.findViewById(R.id.listviewPrayers);
        // The list shows today and earlier days, at most seven. On day 3 there are min(7, 5) = 5
        // rows, showing entries 4, 3, 2, 1 and 0.
        int rows = Math.min(7, day + 2);
        assertEquals(rows, list.getAdapter().getCount());
        for (int i = 0; i < rows; i++) {
            Map<String, String> e = entry(data(app, "prayers"), day + 1 - i);
            assertEquals(e.get("describe") + " " + e.get("ref"), rowText(list, i));
        }

        // Favourite: the second row's box, stored, and the favourites toggle shows it alone.
        View row1 = list.getAdapter().getView(1, null, list);
        ((CheckBox) row1.findViewById(R.id.imgFav)).performClick();
        // The favourite is read back through a separate database helper, which shows that the
        // click was stored and not only checked on screen.
        DailyVersePrayerWisdomDatabase db = new DailyVersePrayerWisdomDatabase(app);
        ArrayList<DailyPrayerBean> favs = db.getDailyPrayerFavList();
        db.close();
        assertEquals(1, favs.size());
        assertEquals(day + 1, favs.get(0).id); // id = list index + 1, the second row is index day
        // The screen's imgFav toggles between favourites only and all rows. The single favourite
        // is entry day, which was row 1 in the full list, and the second toggle restores the full
        // count.
        a.findViewById(R.id.imgFav).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(rowText(list, 0), entry(data(app, "prayers"), day).get("describe") + " " + entry(data(app, "prayers"), day).get("ref"));
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.imgFav)).isChecked());
        a.findViewById(R.id.imgFav).performClick();
        assertEquals(rows, list.getAdapter().getCount());

        // Share today's prayer.
        a.findViewById(R.id.imgShare).performClick();
        // Sharing wraps an ACTION_SEND intent in a chooser, and the text sent is exactly the
        // header.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(txtDaily.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));

        // Read more.
        a.findViewById(R.id.imgRadMore).performClick();
        // Read more passes the header text and stores today's reference in CommonUtils.title,
        // replacing the "none" set in setUp.
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(DailyReadMoreActivty.class.getName(), more.getComponent().getClassName());
        assertEquals(txtDaily.getText().toString(), more.getStringExtra("readmore"));
        assertEquals(top.get("ref"), CommonUtils.title);

        // Colours: text of the rows, then the background.
        a.findViewById(R.id.imgColor).performClick();
        // The colour dialog first asks what to colour: txtText is the row text and txtBackground
        // is the screen background.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtText).performClick();
        pickColor("#F44336");
        // The colour shows on a newly built row, so the adapter itself holds the chosen colour.
        assertEquals(Color.parseColor("#F44336"),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtPrayer)).getCurrentTextColor());
        a.findViewById(R.id.imgColor).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtBackground).performClick();
        pickColor("#009688");
        assertEquals(Color.parseColor("#009688"), ((ColorDrawable) a.findViewById(R.id.mainRelative).getBackground()).getColor());

        // Notification switch: on by default, turned off, read back by MySharePreference.
        a.findViewById(R.id.imgPrayerNotification).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Switch sw = d.findViewById(R.id.switchPrayer);
        // The switch starts checked. Turning it off writes PRAYER_NOTIFICATION as false, and
        // MySharePreference.getVerseNotification also reads false afterwards.
        assertTrue(sw.isChecked());
        sw.performClick();
        assertFalse(Preferences.getBoolean("PRAYER_NOTIFICATION", true));
        assertFalse(MySharePreference.getVerseNotification(app));
        d.findViewById(R.id.txtDone).performClick();
        assertFalse(d.isShowing());

        // A tap on a prayer opens the home screen at its verse.
        list.getAdapter().getView(0, null, list).findViewById(R.id.txtPrayer).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(IsiActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, CommonUtils.isFromDailyVerse);
        assertEquals(top.get("book_id") + " " + top.get("chapter_id") + ":" + top.get("verse_id"),
                CommonUtils.dailyBookId + " " + CommonUtils.dailyChapterId + ":" + CommonUtils.dailyVerseId);
        assertTrue(a.isFinishing());
    }

    @Test
    public void verseAndWisdomOfTheDay() {
        Class<?>[] screens = {DailyeVerseNewActivity.class, DailyeWisdomActivity.class};
        String[] files = {"verses", "wisdom"};
        String[] titles = {"Verse of the day", "Wisdom of the day"};
        for (int s = 0; s < 2; s++) {
            Activity a = Robolectric.buildActivity(screens[s].asSubclass(Activity.class)).setup().get();
            JSONArray all = data(app, files[s]);
            // Both screens use the day index plus one, wrapped by the length of their own file.
            // For example, with 100 entries on day 290, (290 + 1) % 100 = 91.
            Map<String, String> e = entry(all, (today(app) + 1) % all.length());
            assertEquals(titles[s], ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
            // The text is describe, a blank line, then ref2.
            assertEquals(e.get("describe") + "\n\n" + e.get("ref2"), ((TextView) a.findViewById(R.id.txtText)).getText().toString());
        }
    }
}
