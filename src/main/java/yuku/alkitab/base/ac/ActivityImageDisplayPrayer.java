/*
 * Full-screen viewer for one prayer picture. A Volley image request fetches the picture, and it is
 * put into the view when it arrives.
 */
package yuku.alkitab.base.ac;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import yuku.alkitab.debug.R;

/**
 * Shows one prayer picture full screen: the one at the int extra "selected_pos" of
 * DailyPrayerImageActivity.listPrayerData.
 */
public class ActivityImageDisplayPrayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_display_prayer);
        final ImageView imgPrayerDisplay = (ImageView) findViewById(R.id.imgPrayerDisplay);
        // Without the extra, this shows the first picture. The position indexes the shared list,
        // which must already hold the pictures when this screen opens.
        int selectedPos = getIntent().getIntExtra("selected_pos", 0);
        String url = DailyPrayerImageActivity.listPrayerData.get(selectedPos).image;
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imgPrayerDisplay.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        Volley.newRequestQueue(this).add(request);
    }
}
