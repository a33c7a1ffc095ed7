/*
 * Shows a screen for checking and requesting the exact-alarm permission. onCreate inflates the
 * layout, and setupUI wires the toolbar, the alarm manager and the card's click handler. onResume
 * runs after onCreate and again each time the user comes back from system settings; it reapplies
 * the stored theme colour and refreshes isScheduleAlarm. The card click reads that flag and either
 * shows a dialog saying the permission is already granted or opens the system screen where it can
 * be granted.
 */
package yuku.alkitab.base.ac;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import yuku.afw.App;
import yuku.afw.V;
import yuku.alkitab.debug.R;

public class NotificationPermissionActivity  extends AppCompatActivity {

    private CardView cardPermissionButton;
    /**
     * Written only in onResume, so the click handler sees the permission state as of the latest
     * resume, such as right after the user returns from settings.
     */
    boolean isScheduleAlarm = false;
    AlarmManager alarmManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_notification_permission);
        setupUI();
    }

    private void setupUI(){
        setupToolbar();
        // Must be set here because onResume calls canScheduleExactAlarms on it, and onCreate
        // always runs before the first onResume.
        alarmManager = (AlarmManager) App.context.getSystemService(ALARM_SERVICE);
        cardPermissionButton = findViewById(R.id.cardPermissionButton);
        cardPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isScheduleAlarm){
                    new MaterialDialog.Builder(NotificationPermissionActivity.this)
                            .title(R.string.app_name)
                            .theme(Theme.LIGHT)
                            .content(R.string.already_grant_permisson)
                            .positiveText(R.string.ok)
                            .show();
                }else{
                    // Reached only when the flag is false, which onResume allows only on Android
                    // 12 (S) and later, where this settings action exists.
                    startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM));
                }
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) V.get(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.alarm_notification_permission));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's back arrow behaves the same as the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The colour string comes from "ThemeColour" in the "MyPref" preferences, or from the
            // default_theme_color resource if none is stored, and is parsed by Color.parseColor.
            // The status bar gets the same colour, and only when an action bar exists.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(sp.getString("ThemeColour", getResources().getString(R.string.default_theme_color)))));
            getWindow().setStatusBarColor(Color.parseColor(sp.getString("ThemeColour", getResources().getString(R.string.default_theme_color))));
        }

        // Before Android 12 exact alarms need no user grant, so the flag is forced true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isScheduleAlarm = alarmManager.canScheduleExactAlarms();
        }else{
            isScheduleAlarm = true;
        }
    }
}
