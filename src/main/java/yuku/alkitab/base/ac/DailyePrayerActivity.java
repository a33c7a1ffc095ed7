/*
 * Shows a daily prayer screen. At the top is the prayer picked by the current day count. Below it
 * is a list that switches between a window of recent days and the saved favourites, with dialogs
 * for sharing, colours and a notification switch. onCreate opens the database helper, works out
 * dayNumber and then calls intitUI, which binds the views and fills the screen through setUIdata.
 * setUIdata and setUIFavdata each rebuild a row list and the parallel checkBoxState array. The
 * inner adapter reads both arrays by row position, together with colorText. Verse location and
 * title are handed to the next screens through static fields on CommonUtils.
 */
package yuku.alkitab.base.ac;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ShareCompat;

import java.util.ArrayList;
import java.util.Collections;

import yuku.afw.storage.Preferences;
import yuku.alkitab.base.IsiActivity;
import yuku.alkitab.base.bean.DailyPrayerBean;
import yuku.alkitab.base.colorpicker.ColorPickerDialog;
import yuku.alkitab.base.db.DailyVersePrayerWisdomDatabase;
import yuku.alkitab.base.util.AdMobUtils;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.dailynotification.MySharePreference;
import yuku.alkitab.debug.R;

/**
 * One click listener serves all the toolbar icons. onClick tells them apart by view id, so any
 * icon registered in intitUI must also have a case there.
 */
public class DailyePrayerActivity extends Activity implements View.OnClickListener {
    ImageButton imgBtnBack;
    ImageView imgShare, imgRadMore, imgColor, imgFavrit,imgFont,imgVerseNotificationSetting;
    ListView listviewPrayers;
    TextView txtDailyPrayer;
    DailyeParyerAdpter adpter;
    RelativeLayout mainRelative,relativDailyPrayer;
    DailyVersePrayerWisdomDatabase dbHelaper;
    /**
     * In recent mode prayerList holds the full prayer table and prayerList7 holds the rows shown.
     * In favourites mode prayerList is replaced by the favourites, which are then the rows shown.
     */
    ArrayList<DailyPrayerBean> prayerList,prayerList7;
    /**
     * Last progress seen from a text-size seek bar. Both size dialogs share it to turn the bar's
     * absolute position into a change in size.
     */
    int saveProgress = 0;
    /**
     * Parallel to the list the adapter shows, so index i is the favourite state of row i. It must
     * be rebuilt whenever the adapter gets a new list.
     */
    boolean[] checkBoxState;
    public ArrayList<Boolean> checkBoxState1 = new ArrayList<>();
    int dayNumber;
    String txtVserAndChapter;
    /**
     * Colour given to every list row until a colour chosen in the text picker replaces it.
     */
    int colorText = Color.parseColor("#D2691E");
    /**
     * Which list is showing: 0 for the recent days, 1 for the favourites. onClick and
     * colorTextPicker both branch on it.
     */
    int isFav = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_prayer);
        dbHelaper = new DailyVersePrayerWisdomDatabase(this);
        // getDaysDiff returns a string, so a value that is not a plain integer throws
        // NumberFormatException here. dayNumber must be set before intitUI, because setUIdata
        // indexes with it.
        dayNumber = Integer.parseInt(CommonUtils.getDaysDiff(this));
        intitUI();

    }


    private void intitUI() {
        imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        imgShare = (ImageView) findViewById(R.id.imgShare);
        listviewPrayers = (ListView)findViewById(R.id.listviewPrayers);
        relativDailyPrayer = (RelativeLayout)findViewById(R.id.relativDailyPrayer);
        // A new background is chosen each time the screen is created.
        relativDailyPrayer.setBackgroundResource(CommonUtils.getRandom());
        imgRadMore = (ImageView) findViewById(R.id.imgRadMore);
        txtDailyPrayer = (TextView) findViewById(R.id.txtDailyPrayer);
        // Lets a long prayer scroll inside the fixed-size TextView instead of being cut off.
        txtDailyPrayer.setMovementMethod(new ScrollingMovementMethod());
        imgColor = (ImageView) findViewById(R.id.imgColor);
        mainRelative = (RelativeLayout) findViewById(R.id.mainRelative);
        imgFavrit = (ImageView) findViewById(R.id.imgFav);
        imgVerseNotificationSetting = (ImageView)findViewById(R.id.imgPrayerNotification);
        imgBtnBack.setOnClickListener(this);
        imgRadMore.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgColor.setOnClickListener(this);
        imgFavrit.setOnClickListener(this);
        imgVerseNotificationSetting.setOnClickListener(this);
        AdMobUtils.loadBannerAdd(this, getResources().getString(R.string.ad_unit_id), (FrameLayout) findViewById(R.id.layoutAdView));
        // Runs last because it writes into txtDailyPrayer and listviewPrayers, which must already
        // be found.
        setUIdata();

    }

    /**
     * Rebuilds the recent-days list and the top prayer from the database. It is also used to
     * redraw the rows after the text colour changes while the recent days show.
     */
    private void setUIdata(){
        dbHelaper.openDataBase();
        prayerList = new ArrayList<>();
        prayerList7 = new ArrayList<>();
        prayerList = dbHelaper.getAllDailyPrayerList();
        // The window is fetched with dayNumber+1, the same index later used for the top prayer.
        // The reverse then flips the rows from the order the database returns them.
        prayerList7 = dbHelaper.get7DailyPrayerList(dayNumber+1);
        Collections.reverse(prayerList7);
        adpter = new DailyeParyerAdpter(prayerList7);
        // The array is sized to the shown rows and filled from each bean's isFav flag. For
        // example, flags 1, 0, 1 give true, false, true. The adapter indexes it by position, so
        // its length must match the list.
        checkBoxState = new boolean[prayerList7.size()];
        for (int i=0;i<prayerList7.size();i++){
            if (prayerList7.get(i).isFav == 1){
                checkBoxState[i] = true;
            }else {
                checkBoxState[i] = false;
            }
        }
        // prayerList must have more than dayNumber+1 entries, or get throws
        // IndexOutOfBoundsException. The reference text is kept apart so the read-more screen can
        // use it as its title.
        txtVserAndChapter = prayerList.get(dayNumber+1).book_name+prayerList.get(dayNumber+1).chapter_id+":"+prayerList.get(dayNumber+1).verse_id;
        txtDailyPrayer.setText(prayerList.get(dayNumber+1).describe+" "+prayerList.get(dayNumber+1).book_name+prayerList.get(dayNumber+1).chapter_id+":"+prayerList.get(dayNumber+1).verse_id);
        listviewPrayers.setAdapter(adpter);
    }

    /**
     * Shows only the favourites. It replaces prayerList but leaves the top prayer text and
     * txtVserAndChapter as the last setUIdata set them.
     */
    private void setUIFavdata(){
        dbHelaper.openDataBase();
        prayerList = new ArrayList<>();
        prayerList = dbHelaper.getDailyPrayerFavList();
        adpter = new DailyeParyerAdpter(prayerList);
        checkBoxState = new boolean[prayerList.size()];
        for (int i=0;i<prayerList.size();i++){
            if (prayerList.get(i).isFav == 1){
                checkBoxState[i] = true;
            }else {
                checkBoxState[i] = false;
            }
        }
        listviewPrayers.setAdapter(adpter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnBack:
                onBackPressed();
                break;
            case R.id.imgShare:
                // Shares exactly the text now shown at the top, prayer and reference together, as
                // plain text through the system chooser.
                ShareCompat.IntentBuilder.from(this)
                        .setText(txtDailyPrayer.getText().toString())
                        .setType("text/plain")
                        .setChooserTitle(getResources().getString(R.string.sharewith))
                        .startChooser();
                break;
            case R.id.imgRadMore:
                // The title travels in the static CommonUtils.title and the body in the "readmore"
                // extra. Both must be set before the read-more screen starts.
                CommonUtils.title = txtVserAndChapter;
                startActivity(new Intent(DailyePrayerActivity.this,DailyReadMoreActivty.class)
                        .putExtra("readmore",txtDailyPrayer.getText().toString()));
                break;
            case R.id.imgColor:
                showColorOption();
                break;

            case R.id.imgFav :
                // Each tap flips the mode and swaps the icon. From 0 it loads the favourites and
                // sets 1; from 1 it reloads the recent days and sets 0.
                if (isFav == 0){
                    isFav = 1;
                    setUIFavdata();
                    imgFavrit.setImageResource(R.drawable.icon_favorite_white);
                }else {
                    isFav = 0;
                    imgFavrit.setImageResource(R.drawable.icon_unfivorite_white);
                    setUIdata();
                }
                break;
            case R.id.imgPrayerNotification:
                notificationDialog();
                break;
        }
    }



    void notificationDialog(){
        // The switch starts from MySharePreference, while changes are written through Preferences
        // under "PRAYER_NOTIFICATION".
        final boolean check = MySharePreference.getVerseNotification(this);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_daily_prayer_notification_setting,null));
        // The dialog is not cancelable, so back and outside taps do nothing. Done is the way to
        // close it.
        dialog.setCancelable(false);
        final Switch switchPrayer;
        TextView txtDone;
        switchPrayer = (Switch)dialog.findViewById(R.id.switchPrayer);
        txtDone = (TextView)dialog.findViewById(R.id.txtDone);
        switchPrayer.setChecked(check);


        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        switchPrayer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The switch state is read again here. The listener fires after the change, so
                // this matches the new value b.
                if (switchPrayer.isChecked()){
                    Preferences.setBoolean("PRAYER_NOTIFICATION",true);
                }else {
                    Preferences.setBoolean("PRAYER_NOTIFICATION",false);
                }
            }
        });


        dialog.show();
    }
    public void showTextSizeDialog() {
        final Dialog dialog = new Dialog(this);
        final SeekBar seekBar;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_textsize);
        dialog.setCancelable(false);
        final TextView text,txtClose,txtDone;
        text = (TextView)dialog.findViewById(R.id.textSize);
        seekBar = (SeekBar)dialog.findViewById(R.id.seekBarTextSize);
        txtClose = (TextView)dialog.findViewById(R.id.txtClose);
        txtDone = (TextView)dialog.findViewById(R.id.txtDone);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the same adapter again makes the list rebind all its rows before the
                // dialog closes.
                listviewPrayers.setAdapter(adpter);
                dialog.dismiss();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The size changes by the difference in progress, not by the progress itself. With
                // fontSize 18 and saveProgress 0, moving to 5 gives 23 and stores 5; moving back
                // to 2 gives 20.
                CommonUtils.fontSize = CommonUtils.fontSize + (progress - saveProgress);
                saveProgress = progress;
                text.setTextSize(CommonUtils.fontSize);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        dialog.show();
    }


    public void showReadmoreDialog(String readmoreText) {
        final Dialog dialog = new Dialog(this);
        SeekBar seekBar;
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        dialog.setContentView( R.layout.dialog_readmore);
        final TextView text,txtClose;
        text = (TextView)dialog.findViewById( R.id.textPayersReadmore );
        seekBar = (SeekBar)dialog.findViewById( R.id.seekBarTextSize );
        text.setMovementMethod(new ScrollingMovementMethod());
        // Opens at the current shared font size, so a size set in either dialog carries over.
        text.setTextSize(CommonUtils.fontSize);
        txtClose = (TextView)dialog.findViewById( R.id.txtClose );
        txtClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        } );

        seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // saveProgress is shared with the other size dialog and kept between openings. If
                // it is 5 from earlier and this bar moves to 1, the size drops by 4.
                CommonUtils.fontSize = CommonUtils.fontSize + (progress - saveProgress);
                saveProgress = progress;
                text.setTextSize( CommonUtils.fontSize );

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        } );


        dialog.show();
    }

    public void showColorOption() {
        final Dialog dialog = new Dialog(this);
        final ImageView imgClose;
        final TextView txtBackground,txtText;
        dialog.requestWindowFeature( Window.FEATURE_NO_TITLE);
        dialog.setContentView( R.layout.dialog_color);
        dialog.setCancelable(false);
        txtBackground = (TextView)dialog.findViewById( R.id.txtBackground );
        txtText = (TextView)dialog.findViewById( R.id.txtText );
        imgClose = (ImageView)dialog.findViewById( R.id.imgClose );
        imgClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        } );

        txtBackground.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the chooser first means only one dialog is on screen when the picker
                // opens.
                dialog.dismiss();
                colorBackgroundPicker();
            }
        } );

        txtText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                colorTextPicker();
            }
        } );
        dialog.show();
    }


    void colorBackgroundPicker(){
        ColorPickerDialog colorPickerDialog;
        colorPickerDialog = ColorPickerDialog.createColorPickerDialog(this);

        colorPickerDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color, String hexVal) {
                    // The colour is applied to the view only and nothing here stores it, so it
                    // lasts only as long as this view.
                    mainRelative.setBackgroundColor(color);
            }

        });
        colorPickerDialog.show();

    }
    /**
     * Sets the row text colour. Rows read colorText when they bind, so the list must be reloaded
     * for the new colour to show.
     */
    void colorTextPicker(){
        ColorPickerDialog colorPickerDialog;
        colorPickerDialog = ColorPickerDialog.createColorPickerDialog(this);

        colorPickerDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int color, String hexVal) {
                // Reloads the list that is showing, recent days or favourites, and rebinds its rows
                // with the new colour.
                colorText = color;
                if (isFav == 1) {
                    setUIFavdata();
                } else {
                    setUIdata();
                }
            }

        });
        colorPickerDialog.show();

    }





    /**
     * Binds prayer rows. Besides its own list it reads checkBoxState and colorText from the
     * activity, so all three must agree when the adapter is set.
     */
    public class DailyeParyerAdpter extends BaseAdapter {

        ArrayList<DailyPrayerBean> prayerListAdpter ;
        public DailyeParyerAdpter(ArrayList<DailyPrayerBean> prayerList) {
            prayerListAdpter = prayerList;
        }

        @Override
        public int getCount() {
            return prayerListAdpter.size();
        }

        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
                 // A recycled row view is reused as it is; a new one is inflated only when the
                 // list has none to give.
                 if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate( R.layout.daily_prayer_item, null);
            }
            TextView txtPrayer = (TextView) view.findViewById(R.id.txtPrayer);
            CheckBox mCheckFav = (CheckBox) view.findViewById(R.id.imgFav);
            ImageView imgShare = (ImageView) view.findViewById(R.id.imgShare);
            ImageView imgRead = (ImageView) view.findViewById(R.id.imgRead);
            // The checkbox state comes from the array, not the bean. A tap made since the last
            // load therefore still shows after the row scrolls away and back.
            mCheckFav.setChecked(checkBoxState[position] );
            final String prayaers = prayerListAdpter .get(position).describe + " " + prayerListAdpter .get(position).book_name +
                    prayerListAdpter .get(position).chapter_id + ":" + prayerListAdpter .get(position).verse_id;
            txtPrayer.setText(prayaers);
            txtPrayer.setTextColor(colorText);
            // Listeners are set again on every bind. A recycled view may have shown another
            // position, and each listener captures this call's position.
            mCheckFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((CheckBox) view).isChecked()) {
                        checkBoxState[position] = true;
                        // The favourite flag is written to the database at once by the row's id,
                        // keeping the array and the stored flag in step.
                        dbHelaper.isDailyPrayerFav(prayerListAdpter.get(position).id, 1);
                    } else {
                        checkBoxState[position] = false;
                        dbHelaper.isDailyPrayerFav(prayerListAdpter .get(position).id, 0);
                    }
                }
            });
            imgRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.title = prayerListAdpter.get(position).book_name+prayerListAdpter.get(position).chapter_id+":"+prayerListAdpter.get(position).verse_id;
                    startActivity(new Intent(DailyePrayerActivity.this,DailyReadMoreActivty.class)
                            .putExtra("readmore",prayerListAdpter.get(position).describe));
                }
            });

            imgShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareCompat.IntentBuilder.from(DailyePrayerActivity.this)
                            .setText(prayerListAdpter .get(position).describe + " " + prayerListAdpter .get(position).book_name +
                                    prayerListAdpter .get(position).chapter_id + ":" + prayerListAdpter .get(position).verse_id)
                            .setType("text/plain")
                            .setChooserTitle(getResources().getString(R.string.sharewith))
                            .startChooser();
                }
            });
            txtPrayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The verse location is passed through static CommonUtils fields, with
                    // isFromDailyVerse set to 1, rather than through intent extras.
                    Intent intent = new Intent(DailyePrayerActivity.this, IsiActivity.class);
                    CommonUtils.isFromDailyVerse = 1;
                    CommonUtils.dailyBookId = prayerListAdpter .get(position).book_id;
                    CommonUtils.dailyChapterId = prayerListAdpter .get(position).chapter_id;
                    CommonUtils.dailyVerseId = prayerListAdpter .get(position).verse_id;
                    startActivity(intent);
                    // Finishing removes this screen, so returning from the reader does not come
                    // back here.
                    finish();
                }});

             return view;
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // openDataBase runs on every reload, and the helper is closed once here when the screen is
        // destroyed.
        dbHelaper.close();
    }
}
