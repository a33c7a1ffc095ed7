/*
 * Checks the exact-alarm permission screen in both states of the alarm shadow. With the permission
 * granted, the button shows a dialog saying so; without it, the button opens the system screen for
 * requesting it. It also checks the toolbar title, the default toolbar colour, and that a theme
 * colour saved in MyPref colours the status bar.
 */
package yuku.alkitab.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import yuku.alkitab.base.ac.NotificationPermissionActivity;
import yuku.alkitab.debug.R;

/** The exact-alarm permission screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionTest {
    @After
    public void tearDown() {
        // The permission state is static in the shadow, so it is reset after every test, passing
        // or failing.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
    }

    @Test
    public void permissionScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        NotificationPermissionActivity a = Robolectric.buildActivity(NotificationPermissionActivity.class).setup().get();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals(app.getString(R.string.alarm_notification_permission), toolbar.getTitle().toString());
        // With no ThemeColour saved, the toolbar takes the default theme colour resource.
        assertEquals(Color.parseColor(app.getString(R.string.default_theme_color)), ((ColorDrawable) toolbar.getBackground()).getColor());
        a.findViewById(R.id.cardPermissionButton).performClick();
        MaterialDialog granted = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.already_grant_permisson), granted.getContentView().getText().toString());

        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // commit() writes synchronously, so the activity built next already sees the colour.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("ThemeColour", "#336699").commit();
        // A new activity is built because the colour and the permission state are read when the
        // screen is set up.
        a = Robolectric.buildActivity(NotificationPermissionActivity.class).setup().get();
        assertEquals(Color.parseColor("#336699"), a.getWindow().getStatusBarColor());
        a.findViewById(R.id.cardPermissionButton).performClick();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(a).getNextStartedActivity().getAction());
    }
}
