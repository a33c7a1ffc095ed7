/*
 * Splash shown when the app is opened from a notification: it marks the launch as
 * notification-started, stores the intent's "dailyNotifcation" extra in shared state, resets ad
 * counters and cycles the background colour every second. After 8 seconds a handler routes by that
 * shared value: "prayers", "verse" and "wisdom", compared ignoring case, open the matching daily
 * screen and reset the value to "none", and anything else opens IsiActivity. onClick applies the
 * same routing immediately, and onDestroy cancels both the timer and the pending route.
 */
package yuku.alkitab.base.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import yuku.alkitab.base.IsiActivity;
import yuku.alkitab.base.util.AdmobClickUtils;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

public class SplashScreenNotification extends Activity implements View.OnClickListener {

    RelativeLayout spleshMain;
    int adsClick = 0;
    Timer timer;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalshscreen);
        CommonUtils.isFromNotification = 1;
        // The shared value is overwritten only when the extra is present; otherwise whatever value
        // it already holds decides the route.
        if (getIntent().getStringExtra("dailyNotifcation") != null) CommonUtils.dailyNotifcation = getIntent().getStringExtra("dailyNotifcation");
        Utility.resetInterstitialAddNumber(SplashScreenNotification.this);
        Utility.resetInterstitialAddNumberDrawer(SplashScreenNotification.this);

        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        timer = new Timer();
        // Same one-second random background cycling as SplashScreen, until onDestroy.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Random rnd = new Random();
                        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                        layoutMain.setBackgroundColor(color);

                    }
                });
            }
        }, 0, 1000);

        initUI();
        // Created directly in onCreate, so unlike SplashScreen the handler is always set when
        // onDestroy runs.
        handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Example: an extra of "Verse" matches "verse" and opens DailyeVerseNewActivity;
                // resetting to "none" sends a later launch without the extra to IsiActivity, while
                // the fallback branch leaves the value unchanged.
                if (CommonUtils.dailyNotifcation.equalsIgnoreCase("prayers")) {
                    CommonUtils.dailyNotifcation = "none";
                    Intent i = new Intent(SplashScreenNotification.this, DailyePrayerActivity.class);
                    startActivity(i);
                    finish();
                }   else if(CommonUtils.dailyNotifcation.equalsIgnoreCase("verse")){
					CommonUtils.dailyNotifcation = "none";
						Intent i=new Intent(SplashScreenNotification.this,DailyeVerseNewActivity.class);
						startActivity(i);
						finish();
					 }
                else if(CommonUtils.dailyNotifcation.equalsIgnoreCase("wisdom")){
                    CommonUtils.dailyNotifcation = "none";
                    Intent i=new Intent(SplashScreenNotification.this,DailyeWisdomActivity.class);
                    startActivity(i);
                    finish();
                }else {
                    Intent i = new Intent(SplashScreenNotification.this, IsiActivity.class);
                    startActivity(i);
                    finish();
                }

            }

        };
        handler.postDelayed(runnable, 8000);
    }

    /**
     * Stops the background cycling, and the 8 second wait when the user leaves before it ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }


    private void initUI() {
        // Same counter reset as SplashScreen.initUI.
        AdmobClickUtils.homeOption = 0;
        AdmobClickUtils.bible = 0;
        AdmobClickUtils.Audiobible = 0;
        spleshMain = (RelativeLayout) findViewById(R.id.spleshMain);

    }

    @Override
    public void onClick(View v) {
        // Same routing as the delayed runnable, run at once; once the activity is destroyed,
        // onDestroy removes the still-pending runnable.
        if (CommonUtils.dailyNotifcation.equalsIgnoreCase("prayers")) {
            CommonUtils.dailyNotifcation = "none";
            Intent i = new Intent(SplashScreenNotification.this, DailyePrayerActivity.class);
            startActivity(i);
            finish();

        } else if(CommonUtils.dailyNotifcation.equalsIgnoreCase("verse")){
            CommonUtils.dailyNotifcation = "none";
            Intent i=new Intent(SplashScreenNotification.this,DailyeVerseNewActivity.class);
            startActivity(i);
            finish();
        }
        else if(CommonUtils.dailyNotifcation.equalsIgnoreCase("wisdom")){
            CommonUtils.dailyNotifcation = "none";
            Intent i=new Intent(SplashScreenNotification.this,DailyeWisdomActivity.class);
            startActivity(i);
            finish();
        }else {
            Intent i = new Intent(SplashScreenNotification.this, IsiActivity.class);
            startActivity(i);
            finish();
        }
    }
}
