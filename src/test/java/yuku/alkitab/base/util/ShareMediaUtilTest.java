/*
 * Checks ShareMediaUtil's two share paths against a shadow package manager. A text share goes out
 * as a chooser wrapping an ACTION_SEND intent, with the Facebook composer excluded when it is
 * installed and LINK appended depending on the preference. A link share starts FacebookActivity
 * with the feed action, or shows a toast when that cannot start. What the chooser excludes depends
 * on which components addShareTarget has registered at that moment. Started intents are read back
 * from the shadow of the activity or of the application.
 */
package yuku.alkitab.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import yuku.afw.storage.Preferences;
import yuku.alkitab.Host;
import yuku.alkitab.debug.R;

/** Text share through the chooser without Facebook's activities; link share through the Facebook dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareMediaUtilTest {
    /**
     * FB is the component the share code must find and exclude; MAIL is a second target that must
     * stay available.
     */
    static final ComponentName FB = new ComponentName("com.facebook.katana", "com.facebook.composer.ShareActivity");
    static final ComponentName MAIL = new ComponentName("com.example.mail", "com.example.mail.Compose");
    /**
     * Appended to the text when the copy-with-link preference is on, after two line breaks.
     */
    static final String LINK = "\n\nhttps://play.google.com/store/apps/details?id=yuku.alkitab.debug";

    Application app;
    Activity activity;
    ShadowPackageManager pm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        pm = shadowOf(app.getPackageManager());
    }

    /**
     * Registers c as an activity that handles ACTION_SEND with text/plain in the default category,
     * the shape of intent a text share resolves, so it appears as a target.
     */
    private void addShareTarget(ComponentName c) throws Exception {
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("text/plain");
        pm.addIntentFilterForActivity(c, f);
    }

    /**
     * Takes the next started activity off the shadow and fails the test unless it is a chooser.
     */
    private Intent nextChooser(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void textShareLeavesOutFacebookAndAddsLinkByPref() throws Exception {
        // no share target at all: nothing starts
        ShareMediaUtil.shareOnOtherSocialMedia(activity, "Ps 23:1", false);
        assertNull(shadowOf(activity).getNextStartedActivity());

        addShareTarget(FB);
        addShareTarget(MAIL);
        ShareMediaUtil.shareOnOtherSocialMedia(activity, "Ps 23:1", false);
        Intent chooser = nextChooser(activity);
        assertEquals(app.getString(R.string.share_text), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // Only FB is excluded; MAIL stays in the chooser.
        assertArrayEquals(new ComponentName[]{FB}, chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
        // Shared from an Activity, so no NEW_TASK flag; from the application context below the
        // flag must be set, because a non-activity context cannot start an activity without it.
        assertEquals(0, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Share Verse", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The test relies on the preference being on by default, which is why LINK is appended
        // here.
        assertTrue(app.getResources().getBoolean(R.bool.pref_copyWithShareUrl_default));
        assertEquals("Ps 23:1" + LINK, share.getStringExtra(Intent.EXTRA_TEXT));

        // pref off, from the application context: plain text, new task
        Preferences.setBoolean(app.getString(R.string.pref_copyWithShareUrl_key), false);
        ShareMediaUtil.shareOnOtherSocialMedia(app, "Ps 23:1", true);
        chooser = shadowOf(app).getNextStartedActivity();
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Ps 23:1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // without a Facebook app there is nothing to exclude
        pm.removeActivity(FB);
        ShareMediaUtil.shareOnOtherSocialMedia(activity, "Ps 23:1", false);
        assertFalse(nextChooser(activity).hasExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
    }

    @Test
    public void textShareWithSubjectAndChooserTitle() throws Exception {
        addShareTarget(FB);
        addShareTarget(MAIL);
        // The preference is on here to show that this three-string form ignores it.
        Preferences.setBoolean(app.getString(R.string.pref_copyWithShareUrl_key), true);
        ShareMediaUtil.shareOnOtherSocialMedia(activity, "Amen", "Prayer", "Send with");
        Intent chooser = nextChooser(activity);
        assertEquals("Send with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertArrayEquals(new ComponentName[]{FB}, chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Prayer", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Amen", share.getStringExtra(Intent.EXTRA_TEXT)); // this form never adds the link

        ShareMediaUtil.shareOnOtherSocialMedia(activity, "Amen", null, "Send with");
        // A null subject leaves the subject extra out, rather than setting it to null.
        assertFalse(((Intent) nextChooser(activity).getParcelableExtra(Intent.EXTRA_INTENT)).hasExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void facebookLinkShareOpensDialogOrSaysItCannot() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // a normal permission: granted at install
        Host.startProviders(); // the SDK sets itself up from the app's manifest
        // two links: the first without the Facebook app on the device, the second with it
        for (String link : new String[]{"https://example.org/verse", "https://example.org/chapter"}) {
            ShareMediaUtil.shareViaFacebook(activity, Uri.parse(link), "Verse", "Amen", "Ps 23", null);
            Host.idle(100);
            // No toast means the dialog path did not fail.
            assertNull(ShadowToast.getTextOfLatestToast());
            Intent dialog = shadowOf(activity).getNextStartedActivity();
            assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
            // The SDK packs the feed action and its arguments into the intent; the link and the
            // quote are in the nested params bundle.
            assertEquals("feed", dialog.getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"));
            Bundle params = dialog.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
            assertEquals(link, params.getString("link"));
            assertEquals("Amen", params.getString("quote"));
            // Registering FB here makes the second pass run with the app present; both passes must
            // open the same dialog.
            addShareTarget(FB);
        }

        // the dialog cannot run (its activity is missing): the SDK's exception becomes a toast, nothing opens
        pm.removeActivity(new ComponentName(app, FacebookActivity.class));
        ShareMediaUtil.shareViaFacebook(activity, Uri.parse("https://example.org/verse"), "Verse", "Amen", "Ps 23", null);
        // This exact toast text is expected when the SDK throws.
        assertEquals("Unable to share on facebook", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
