/*
 * Shows the launch splash while its background changes to a random colour every second, schedules
 * a daily 10:00 prayer broadcast when Utility.getPrayerNotificationTime returns false, and
 * preloads a full-screen interstitial ad. onCreate resets the ad counters, starts the colour
 * timer, and waits for the ads SDK to finish initialising before it requests the ad and starts an
 * 8 second wait. When the wait ends, a loaded ad is shown and its dismissal opens IsiActivity;
 * with no ad, IsiActivity opens directly. The timer and handler fields are shared with onDestroy,
 * which stops both. Helpers for listing assets and copying or deleting directory trees sit
 * alongside.
 */
package yuku.alkitab.base.ac;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import yuku.alkitab.base.IsiActivity;
import yuku.alkitab.base.util.AdmobClickUtils;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;
import yuku.alkitab.reminder.ac.DailyPrayerNotification;

public class SplashScreen extends Activity {
    AlarmManager amPlayer;
    int mHour, mMinute;
    RelativeLayout spleshMain;
    InterstitialAd mInterstitialAd;
    Timer timer;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalshscreen);
        // Marks this launch as a normal start; SplashScreenNotification sets the same shared flag
        // to 1.
        CommonUtils.isFromNotification = 0;
        setNotificationForPrayer();
        Utility.resetInterstitialAddNumber(SplashScreen.this);
        Utility.resetInterstitialAddNumberDrawer(SplashScreen.this);
        // initUI creates the timer synchronously here, so onDestroy can cancel it without a null
        // check.
        initUI();
        MobileAds.initialize(SplashScreen.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // The ad request and the 8 second wait both start only after the SDK reports
                // initialisation, so the wait is counted from then, not from onCreate.
                loadInterstitialAdd();
            }
        });


    }

    /**
     * Stops the background cycling, and the 8 second wait when the user leaves before it ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // The handler is created only inside loadInterstitialAdd, which runs after SDK
        // initialisation, so it can still be null if the activity is destroyed earlier.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Dismissing the ad is what hides the splash and moves on to IsiActivity; an ad that fails to
     * show moves on as well.
     */
    private void setListener(InterstitialAd mInterstitialAd) {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                SplashScreen.this.mInterstitialAd = null;
                spleshMain.setVisibility(View.GONE);
                openActivity();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                SplashScreen.this.mInterstitialAd = null;
                openActivity();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is showed.

            }
        });
    }

    private void loadInterstitialAdd() {
        AdRequest adRequestConfig = new AdRequest.Builder().build();
        // Loading is asynchronous: the callback stores the ad in the field, and the delayed
        // runnable reads it from there; if loading has failed or not yet finished, the field is
        // null.
        InterstitialAd.load(SplashScreen.this, getString(R.string.ad_intertestial_id_splash), adRequestConfig, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                setListener(mInterstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                mInterstitialAd = null;
            }
        });
        // Kept in a field so onDestroy can remove the pending runnable.
        handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Example: an ad loaded after 3 s is shown at 8 s, and navigation then waits for
                // its dismissal; if the ad is still loading at 8 s, IsiActivity opens at once and
                // a later load only stores the ad.
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(SplashScreen.this);
                } else {
                    openActivity();
                }
            }
        };
        handler.postDelayed(runnable, 8000);

    }
    private void openActivity() {
        // Sets a shared flag before IsiActivity starts; finish removes the splash from the back
        // stack so Back does not return to it.
        Utility.isOpenAudioScreen = true;
        Intent i = new Intent(SplashScreen.this, IsiActivity.class);
        startActivity(i);
        finish();
    }

    private void setNotificationForPrayer() {
        // The alarm is scheduled only when this returns false.
        boolean playerTime = Utility.getPrayerNotificationTime(SplashScreen.this);
        if (!playerTime) {
            amPlayer = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Get the current time
            Calendar c = Calendar.getInstance();
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
            // set the clock for prayer notification
            Calendar alarmStartTimeP = Calendar.getInstance();
            // Seconds and milliseconds keep the current time's values, so the first trigger is
            // 10:00 plus those seconds.
            alarmStartTimeP.set(Calendar.HOUR_OF_DAY, 10);
            alarmStartTimeP.set(Calendar.MINUTE, 0);
            Intent intentP = new Intent(this, DailyPrayerNotification.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent. Scheduling
            // again replaces the existing alarm instead of adding a second one. Android 12 and
            // later require a mutability flag; nothing fills in this intent, so it is immutable.
            PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intentP, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            long timeInMillisP = alarmStartTimeP.getTimeInMillis();
            // if today's time has already passed, start tomorrow
            if (System.currentTimeMillis() > timeInMillisP) {
                timeInMillisP += AlarmManager.INTERVAL_DAY;
            }
            // RTC_WAKEUP wakes the device; repeating alarms are inexact on Android 4.4 and later,
            // so delivery may drift from 10:00.
            amPlayer.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillisP, AlarmManager.INTERVAL_DAY, pIntent);
        }
    }

    /**
     * Prints each name in the given asset folder to standard output; a null listing prints
     * nothing, and an IOException only prints its stack trace.
     */
    private void getFilenames(String path) {
        try {
            AssetManager assets = this.getResources().getAssets();
            String list[] = assets.list(path);
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    System.out.println("== Filename : " + list[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initUI() {
        // Shared ad click counters start from zero on each launch.
        AdmobClickUtils.bible = 0;
        AdmobClickUtils.Audiobible = 0;
        AdmobClickUtils.homeOption = 0;
        spleshMain = findViewById(R.id.spleshMain);
        RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layoutMain);
        timer = new Timer();
        // Fires immediately (delay 0), then every 1000 ms on the timer thread until onDestroy. The
        // view change is therefore posted to the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Random rnd = new Random();
                        // Alpha is fixed at 255 so every colour is opaque; nextInt(256) gives each
                        // channel a value from 0 to 255.
                        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                        layoutMain.setBackgroundColor(color);
                    }
                });
            }
        }, 0, 1000);


    }

    /**
     * Recursively mirrors a file or directory tree: a directory is created at the target if needed
     * and each child is copied under the same name, while a plain file is streamed across. An
     * existing target file is overwritten, and a directory that cannot be created raises
     * IOException.
     */
    public void copyDirectoryToBibleFolder(File sourceLocation, File targetLocation)
            throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyDirectoryToBibleFolder(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {
            // make sure the parent directory of the target exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }
            try (InputStream in = new FileInputStream(sourceLocation);
                 OutputStream out = new FileOutputStream(targetLocation)) {
                byte[] buf = new byte[1024];
                int len;
                // Copies 1024 bytes at a time until read returns -1; try-with-resources closes
                // both streams even when a read or write throws.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Deletes by running the external rm -r command on the absolute path; the process is started
     * but not waited for, so removal may still be in progress on return, and an IOException from
     * starting it is not passed to the caller.
     */
    public void deleteDirectory(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            final String[] deleteCmd = {"rm", "-r", fileOrDirectory.getAbsolutePath()};
            final Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
    }
}
