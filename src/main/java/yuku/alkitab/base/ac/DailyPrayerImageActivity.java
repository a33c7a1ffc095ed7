/*
 * Shows a grid of prayer images fetched from a web API and lets the user turn the daily prayer
 * notification on or off and pick the time it fires. setupUI wires the views and starts
 * getPrayerList, which calls callApi; the asynchronous Volley response reaches getResponse, which
 * fills the static listPrayerData and the grid. A tap stores the position in click_pos and then
 * either shows the interstitial ad or goes straight to callViewPagerVerseIntent. When an ad is
 * shown, its dismiss or fail callback makes that call instead, so the image viewer opens exactly
 * once per tap.
 */
package yuku.alkitab.base.ac;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;

import yuku.afw.V;
import yuku.afw.storage.Preferences;
import yuku.alkitab.base.App;
import yuku.alkitab.base.ac.base.BaseActivity;
import yuku.alkitab.base.adpter.AdapterPrayer;
import yuku.alkitab.base.bean.PrayerImageBean;
import yuku.alkitab.base.util.AdMobUtils;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.base.util.CustomRequest;
import yuku.alkitab.debug.R;
import yuku.alkitab.reminder.ac.DailyPrayerNotification;
import yuku.filechooser.Utils;

public class DailyPrayerImageActivity extends BaseActivity {
    /**
     * Assigned at the end of setupUI, after the request has started; the Volley callback runs
     * later on the main thread, so this field is set by the time getResponse uses it.
     */
    GridView gridPrayer;
    TextView txtTitle;
    ImageView imgRemainder;
    /**
     * Schedules the repeating daily broadcast to DailyPrayerNotification.
     */
    AlarmManager amPlayer;
    /**
     * Filled with the current time only to seed the picker's initial hour and minute.
     */
    int mHour;
    int mMinute;
    ImageView imgVerseNotificationSetting;
    /**
     * Public and static, so the list parsed from the last response outlives this activity
     * instance; it is stored in reversed order, and grid positions index into that order.
     */
    public static ArrayList<PrayerImageBean> listPrayerData;
    /**
     * Null until a load succeeds, and cleared again after one show or a failed show, so each
     * interstitial is used at most once.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Position of the last tapped grid item, read later by callViewPagerVerseIntent, possibly only
     * after an ad has been dismissed.
     */
    int click_pos=0;
    /**
     * Static and set to true after the first shown ad; nothing here resets it, so further taps in
     * the same process skip the ad.
     */
    public static boolean isShowPrayerThumbAds = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialy_prayer_image);
        AdMobUtils.loadBannerAdd(this, getResources().getString(R.string.ad_unit_id), (FrameLayout) findViewById(R.id.layoutAdView));

        amPlayer = (AlarmManager) getSystemService(this.ALARM_SERVICE);

        setupUI();

        // The interstitial is loaded only after the Mobile Ads SDK reports initialisation
        // complete; taps that come before the load finishes see a null ad and open the viewer
        // directly.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                loadInterstitialAdd();
            }
        });
     }

    private void loadInterstitialAdd(){
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(DailyPrayerImageActivity.this,getString(R.string.ad_intertestial_id_prayer_and_playlisy), adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // The full-screen callback must be attached before show(), because it is the only
                // path that opens the viewer after an ad.
                setListener(mInterstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });

    }

    private void setListener(InterstitialAd interstitialAd) {

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                mInterstitialAd = null;
                // The viewer is opened from here, not from the tap handler, so it appears after
                // the ad closes.
                callViewPagerVerseIntent();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                mInterstitialAd = null;
                // Falls back to opening the viewer so a failed ad does not swallow the tap.
                callViewPagerVerseIntent();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
            }
        });
    }

    private void setupUI() {
        final Toolbar toolbar = V.get(this, R.id.toolbar);
        txtTitle = V.get(this, R.id.txtTitle);
        imgRemainder = V.get(this, R.id.imgRemainder);
        imgVerseNotificationSetting = findViewById(R.id.imgPrayerNotification);
        imgVerseNotificationSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               notificationDialog();
            }
        });

        setSupportActionBar(toolbar);
        txtTitle.setText(getResources().getString(R.string.menuPrayer));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts the network load while setupUI is still running; the grid is looked up below,
        // before any response can be delivered.
        getPrayerList();
        imgRemainder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationTimePicker();
            }
        });
        gridPrayer = (GridView) findViewById(R.id.gridPrayer);
    }

    void notificationDialog(){
        // Defaults to on when the preference has never been written.
        boolean isNotificationOn=Preferences.getBoolean("PRAYER_NOTIFICATION",true);
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_daily_prayer_notification_setting,null));
        // Not cancelable, so the Done text is the only way to close the dialog.
        dialog.setCancelable(false);
        final Switch switchPrayer=dialog.findViewById(R.id.switchPrayer);
        TextView txtDone=dialog.findViewById(R.id.txtDone);
        switchPrayer.setChecked(isNotificationOn);
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        switchPrayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once, so closing with Done needs no save step.
                if(isChecked){
                    Preferences.setBoolean("PRAYER_NOTIFICATION",true);
                }else {
                    Preferences.setBoolean("PRAYER_NOTIFICATION",false);
                }
            }
        });
        dialog.show();
    }

    private void notificationTimePicker() {
        // The picker opens at the current local time.
        final Calendar c = Calendar.getInstance();

        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int miu) {
                    // Called before the alarm is built, on every time the user confirms.
                    Utility.setPrayerNotificationTime(DailyPrayerImageActivity.this);
                    Calendar cal = Calendar.getInstance();
                    // Only hour and minute are set, so seconds and milliseconds keep their current
                    // values. Picking 07:00 at 18:30:42 gives today 07:00:42.
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, miu);
                    Intent intent=new Intent(DailyPrayerImageActivity.this,DailyPrayerNotification.class);
                    // Request code 0 with the same intent yields a matching PendingIntent each
                    // time, so AlarmManager replaces the previous alarm rather than adding a
                    // second one.
                    PendingIntent sender = PendingIntent.getBroadcast(DailyPrayerImageActivity.this, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    //Alarm will occur everyday on the specified time
                    long alarmTime = cal.getTimeInMillis();
                    // A time already past today moves to tomorrow. At 18:30 a choice of 07:00
                    // becomes 07:00 tomorrow, while 20:00 stays today.
                    if (System.currentTimeMillis() > alarmTime) {
                        alarmTime = alarmTime + AlarmManager.INTERVAL_DAY;
                    }
                    // Schedule the alarm
                    amPlayer.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, sender);
                }
            }, mHour, mMinute, false);
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });

        timePickerDialog.show();
    }

    private void getPrayerList(){
        // Without a connection, no request is made and the grid stays empty.
        if(CommonUtils.isConnectingToInternet(DailyPrayerImageActivity.this)){
            callApi();
        }else {
            CommonUtils.showInternetDialog(this);
        }
    }
    private void callApi() {
     // Shown for the whole request and dismissed in both the success and the error listener.
     final ProgressDialog dialog=new ProgressDialog(DailyPrayerImageActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
        dialog.setMessage(getResources().getString(R.string.wait_msg));
        dialog.show();

        RequestQueue requestQueue= Volley.newRequestQueue(DailyPrayerImageActivity.this);
        String prayerUrl="http://prayers.example/shortprayers/bibleverses/index.php/api/getallpics";
        CustomRequest prayerImageRequest=new CustomRequest(Request.Method.GET, prayerUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The queue is created per call, so it is stopped once the single request
                        // has finished.
                        requestQueue.stop();
                        if(response.toString()!=null){
                            getResponse(response.toString());
                            // isFinishing is checked so a late response does not dismiss a dialog
                            // whose activity is being torn down.
                            if(!isFinishing() && dialog!=null){
                                dialog.dismiss();
                            }
                        }else {
                            if(!isFinishing() && dialog!=null){
                                dialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                requestQueue.stop();
                if(!isFinishing()){
                    dialog.dismiss();
                }
            }
        });
        requestQueue.add(prayerImageRequest);
    }

    private void getResponse(String response) {
        listPrayerData=Utils.getPrayerImagedata(response);
        // Reversed so the grid lists the entries in the opposite order from the parsed response.
        Collections.reverse(listPrayerData);
        if(listPrayerData!=null && listPrayerData.size()>0){
            gridPrayer.setAdapter(new AdapterPrayer(DailyPrayerImageActivity.this, listPrayerData));
            gridPrayer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    click_pos=i;
                    // An ad is shown only on the first tap that finds one loaded; every other tap
                    // opens the viewer directly.
                    if(!isShowPrayerThumbAds){
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(DailyPrayerImageActivity.this);
                            isShowPrayerThumbAds = true;
                        } else {
                            callViewPagerVerseIntent();
                        }
                    }else {
                        callViewPagerVerseIntent();
                    }
                }
            });
        }
    }

    private void callViewPagerVerseIntent(){
        // The viewer needs a connection; offline, the internet dialog is shown and click_pos stays
        // unused.
        if(CommonUtils.isConnectingToInternet(DailyPrayerImageActivity.this)){
            Intent intent=new Intent(DailyPrayerImageActivity.this,ActivityImageDisplayPrayer.class);
            // The viewer receives only the position; it is an index into the reversed
            // listPrayerData.
            intent.putExtra("selected_pos",click_pos);
            startActivity(intent);
        }else {
            CommonUtils.showInternetDialog(this);
        }
    }

    /**
     * Uses the application context, so the caller must start it from a context that can launch
     * activities.
     */
    public static Intent createIntent() {
        return new Intent(App.context, DailyPrayerImageActivity.class);
    }
}
