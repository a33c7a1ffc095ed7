/*
 * Drives the read-more activity under Robolectric, opening it with TEXT as the "readmore" extra
 * and then checking each control by acting on its views and reading the result back. The screen
 * reads its font size and title from static fields in CommonUtils, so setUp seeds them before
 * every test, and noTitleHidesIt overrides the title before opening. The share test grants the
 * storage permission before the activity starts and inspects the chooser only after Host.waitFor
 * reports that an activity was started.
 */
package yuku.alkitab.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import yuku.alkitab.Host;
import yuku.alkitab.base.ac.DailyReadMoreActivty;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

/** The read-more card: text and title, background, text size, colour, font, share as a picture. */
@RunWith(RobolectricTestRunner.class)
public class ReadMoreTest {
    static final String TEXT = "Father, give me today the bread I need. Matthew6:11";
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every card starts at 16sp, so seek-bar progress p is expected to give 16 + p sp: 6 gives
        // 22 and 2 gives 18.
        CommonUtils.fontSize = 16;
        // The title the card shows; the string "none" makes it invisible, as noTitleHidesIt
        // checks.
        CommonUtils.title = "Matthew6:11";
    }

    /**
     * Each call builds and sets up a new activity with the same TEXT extra; readMoreCard calls it
     * twice to get a second card after leaving the first.
     */
    private DailyReadMoreActivty open() {
        Intent i = new Intent(app, DailyReadMoreActivty.class).putExtra("readmore", TEXT);
        return Robolectric.buildActivity(DailyReadMoreActivty.class, i).setup().get();
    }

    /**
     * Simulates a tap by asking the adapter for the row view and passing pos as both position and
     * id, so a listener keyed on either sees the same index.
     */
    private static void tapItem(AdapterView<?> list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    @Test
    public void readMoreCard() {
        DailyReadMoreActivty a = open();
        TextView text = a.findViewById(R.id.txtReadmore);
        TextView title = a.findViewById(R.id.txtTitle);
        assertEquals(TEXT, text.getText().toString());
        assertEquals("Matthew6:11", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());

        // Background from the third thumbnail.
        AdapterView<?> thumbs = a.findViewById(R.id.listHorizantal);
        // There are four thumbnails; index 2 is the third, which must set prayer_bg3.
        assertEquals(4, thumbs.getAdapter().getCount());
        tapItem(thumbs, 2);
        // The shadow drawable records the resource it was loaded from, which identifies the chosen
        // background.
        assertEquals(R.drawable.prayer_bg3, shadowOf(a.findViewById(R.id.relativeBackground).getBackground()).getCreatedFromResId());

        // Text size follows the seek bar's movement.
        SeekBar seek = a.findViewById(R.id.seekBar);
        seek.setProgress(6);
        // Progress 6 on the 16sp base is 22sp, converted to pixels with the activity's own display
        // metrics and compared within 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, a.getResources().getDisplayMetrics()),
                text.getTextSize(), 0.01f);

        // Text colour.
        a.findViewById(R.id.imgColor).performClick();
        ArrayList<View> found = new ArrayList<>();
        // The colour swatches are found by content description, so the swatch for "#3F51B5" must
        // carry exactly that string.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "#3F51B5", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertEquals(Color.parseColor("#3F51B5"), text.getCurrentTextColor());

        // Font from assets/font.
        a.findViewById(R.id.imgFont).performClick();
        Dialog fonts = ShadowDialog.getLatestDialog();
        ListView fontList = fonts.findViewById(R.id.custom_list);
        // The list has one row per entry of CommonUtils.fontArrya.
        assertEquals(CommonUtils.fontArrya.length, fontList.getAdapter().getCount());
        tapItem(fontList, 1);
        // Picking a font must also dismiss the dialog.
        assertFalse(fonts.isShowing());
        assertNotNull(text.getTypeface());
        // The shadow typeface records the asset path it was built from; row 1 must be DejaVuSerif.
        assertTrue(shadowOf(text.getTypeface()).getFontDescription().getFamilyName().endsWith("font/DejaVuSerif.ttf"));

        // Left with its back button, the next card starts at 16sp again and the slider grows it.
        a.findViewById(R.id.imgBtnBack).performClick();
        // The size must not carry over from the first card: progress 2 must give 18sp, which is 16
        // + 2, not 22 + 2.
        DailyReadMoreActivty b = open();
        ((SeekBar) b.findViewById(R.id.seekBar)).setProgress(2);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, b.getResources().getDisplayMetrics()),
                ((TextView) b.findViewById(R.id.txtReadmore)).getTextSize(), 0.01f);
    }

    @Test
    public void shareAsPicture() throws Exception {
        // The permission is granted before opening so the picture can be written to external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DailyReadMoreActivty a = open();
        a.findViewById(R.id.imgShare).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream Uri's path is used as a file path, so it must name a file under
        // AudioBible/cards on external storage.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        File dir = new File(Environment.getExternalStorageDirectory(), "AudioBible/cards");
        // Canonical paths are compared so that relative parts or symlinks on either side do not
        // cause a false mismatch.
        assertEquals(dir.getCanonicalPath(), file.getParentFile().getCanonicalPath());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(head));
        }
        // A PNG file starts with one byte followed by the ASCII letters "PNG", so bytes 1 to 3
        // identify the format.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
    }

    @Test
    public void noTitleHidesIt() {
        CommonUtils.title = "none";
        // INVISIBLE rather than GONE, so the title keeps its space in the layout.
        assertEquals(View.INVISIBLE, open().findViewById(R.id.txtTitle).getVisibility());
    }
}
