/*
 * Displays the text passed in the "readmore" extra on a card and lets the user restyle it before
 * sharing it as an image. The horizontal list picks the card background, the seek bar changes text
 * size through the static CommonUtils.fontSize, and the colour and font dialogs recolour or retype
 * the text. Share runs SaveImageTask, which takes the card's drawing cache and then hands the
 * bitmap to saveCaptureImage to write a PNG and open a share chooser. The back button resets the
 * shared font size to 16 before leaving.
 */
package yuku.alkitab.base.ac;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.lucasr.twowayview.TwoWayView;

import yuku.alkitab.base.adpter.CustomFontAdpter;
import yuku.alkitab.base.adpter.ReadMoreBackgroundAdpter;
import yuku.alkitab.base.colorpicker.ColorPickerDialog;
import yuku.alkitab.base.util.AdMobUtils;
import yuku.alkitab.base.util.CommonUtils;
import yuku.alkitab.debug.R;

public class DailyReadMoreActivty extends Activity implements AdapterView.OnItemClickListener,SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    TwoWayView listHorizantal;
    TextView txtReadMore;
    ReadMoreBackgroundAdpter adpter;
    RelativeLayout relativeBackground;
    SeekBar seekBar;
    /**
     * Last seek-bar progress, so that each change adds only the difference to the shared font
     * size.
     */
    int saveProgress =0;
    ProgressDialog pdia;
    ImageButton imgBtnBack;
    ImageView imgShare,imgColor,imgFont;
    Bitmap cardBitmap;
    /**
     * Static, so the last save location and file name stay visible to other classes.
     */
    public static String path;
    public static File savepicdir;
    String strReadMore;
    TextView txtTitle;
    public static String imagename="bible";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_readmore);
        strReadMore=getIntent().getStringExtra("readmore");
        intitUI();
    }
    private void intitUI() {
        AdMobUtils.loadBannerAdd(this, getResources().getString(R.string.ad_unit_id), (FrameLayout) findViewById(R.id.layoutAdView));
        listHorizantal = (TwoWayView)findViewById(R.id.listHorizantal);
        txtReadMore=(TextView)findViewById(R.id.txtReadmore);
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        relativeBackground=(RelativeLayout)findViewById(R.id.relativeBackground);
        seekBar=(SeekBar)findViewById(R.id.seekBar);
        imgShare=(ImageView)findViewById(R.id.imgShare);
        imgBtnBack=(ImageButton) findViewById(R.id.imgBtnBack);
        imgColor=(ImageView)findViewById(R.id.imgColor);
        imgFont=(ImageView)findViewById(R.id.imgFont);

        imgShare.setOnClickListener(this);
        imgBtnBack.setOnClickListener(this);
        imgColor.setOnClickListener(this);
        imgFont.setOnClickListener(this);
        txtReadMore.setText(strReadMore);
        txtReadMore.setMovementMethod(new ScrollingMovementMethod());

        adpter=new ReadMoreBackgroundAdpter(DailyReadMoreActivty.this, CommonUtils.prayerReadMoreBackgroundThum);
        listHorizantal.setAdapter(adpter);
        listHorizantal.setOnItemClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        txtTitle.setText(CommonUtils.title);
        // "none" hides the title with INVISIBLE, which keeps its layout space.
        if(CommonUtils.title.equalsIgnoreCase("none")){
            txtTitle.setVisibility(View.INVISIBLE);
        }else {
            txtTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Thumbnail position i is used directly as an index into the full-size background array,
        // so both arrays must list the same backgrounds in the same order.
        relativeBackground.setBackgroundResource(CommonUtils.prayerReadMoreBackground[i]);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Applies the change in progress rather than the absolute value. With fontSize 16 and
        // saveProgress 0, moving to 5 gives 21, and moving back to 2 gives 18.
        CommonUtils.fontSize+=i-saveProgress;
        saveProgress=i;
        txtReadMore.setTextSize(CommonUtils.fontSize);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgColor:
                colorPicker();
                break;
            case R.id.imgShare:
                new SaveImageTask().execute();
                break;
            case R.id.imgBtnBack:
                // Restores the shared default because fontSize is static and is not reset anywhere
                // else here.
                CommonUtils.fontSize=16;
                onBackPressed();
                break;
            case R.id.imgFont:
                fontPicker();
                break;
        }
    }
    public void saveCaptureImage(Bitmap bitmap) {
        // The card folder is built from two string resources appended to the external storage
        // root.
        path = Environment.getExternalStorageDirectory().toString();
        savepicdir = new File(path+ getResources().getString(R.string.cardfolder) + getResources().getString(R.string.cardPath));
        if (!savepicdir.exists()) {
        savepicdir.mkdirs();
    }

    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());

    OutputStream fOut = null;
    // Named after the current time in milliseconds, so each share writes a new file instead of
    // overwriting an earlier one.
    imagename=System.currentTimeMillis()+".png";
    File file = new File(savepicdir , imagename );
        try {
        fOut = new FileOutputStream(file);

        // PNG ignores the quality argument, so 100 only fills the parameter.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        fOut.close();
    } catch (Exception e) {
        e.printStackTrace();
        CommonUtils.showToast(this, "Could not save the image");
        // When writing fails, no share is attempted.
        return;
    }
    Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        Uri imageUri = Uri.fromFile(file);
        share.putExtra(Intent.EXTRA_STREAM,imageUri);
        startActivity(Intent.createChooser(share,"Share Image"));
}
    class SaveImageTask extends AsyncTask<byte[], Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia = new ProgressDialog(DailyReadMoreActivty.this);
            pdia.setMessage("Preparing...");
            pdia.show();

        }

        @Override
        protected Void doInBackground(byte[]... params) {
            // Reading the view's drawing cache has to happen on the UI thread, so the work is
            // posted there from the background method.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relativeBackground.setDrawingCacheEnabled(true);
                    cardBitmap = relativeBackground.getDrawingCache();
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Saving and sharing run on the main thread after the task ends, using the bitmap
            // captured above.
            saveCaptureImage(cardBitmap);
            pdia.cancel();

        }
    }
    void colorPicker() {

        ColorPickerDialog colorDialog = ColorPickerDialog.createColorPickerDialog(this);
        colorDialog.setOnColorPickedListener(new ColorPickerDialog.OnColorPickedListener() {
            @Override
            public void onColorPicked(int i, String s) {
                // The picked int is the colour applied to the text; the string argument is unused.
                txtReadMore.setTextColor(i);

            }

        });
        colorDialog.show();
    }

    void fontPicker(){
        // Both branches build the same font list and differ only in dialog theme, with Holo Light
        // on API 11 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

            final Dialog dialog=new Dialog(contextThemeWrapper);
            LayoutInflater inflater = getLayoutInflater(); //layoutInflater when in dialog getlayoutInflater() when in activity
            View customView = inflater.inflate(R.layout.font_dailog, null);

            ListView lv=(ListView)customView.findViewById(R.id.custom_list);
            lv.setAdapter(new CustomFontAdpter(DailyReadMoreActivty.this,CommonUtils.fontArrya));

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each entry names a file under the assets "font/" folder, loaded when tapped.
                    Typeface type = Typeface.createFromAsset(getAssets(),"font/"+CommonUtils.fontArrya[i]);
                    txtReadMore.setTypeface(type);
                    dialog.dismiss();
                }
            });
            dialog.setContentView(customView);

            dialog.show();

        }else {
            final Dialog dialog=new Dialog(new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar));
            LayoutInflater inflater = getLayoutInflater(); //layoutInflater when in dialog getlayoutInflater() when in activity
            View customView = inflater.inflate(R.layout.font_dailog, null);

            ListView lv=(ListView)customView.findViewById(R.id.custom_list);
            lv.setAdapter(new CustomFontAdpter(DailyReadMoreActivty.this,CommonUtils.fontArrya));

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Typeface type = Typeface.createFromAsset(getAssets(),"font/"+CommonUtils.fontArrya[i]);
                    txtReadMore.setTypeface(type);
                    dialog.dismiss();
                }
            });
            dialog.setContentView(customView);

            dialog.show();
        }

    }
}
