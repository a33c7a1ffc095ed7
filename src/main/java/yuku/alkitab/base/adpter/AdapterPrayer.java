/*
 * Grid adapter that binds each PrayerImageBean's image URL to a cell. It loads images through a
 * Volley ImageLoader with a small in-memory cache. Each cell's ImageView keeps its pending load as
 * its tag, so the load can be cancelled when the view is reused for another position.
 */
package yuku.alkitab.base.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import yuku.alkitab.base.bean.PrayerImageBean;
import yuku.alkitab.debug.R;

/**
 * Grid cells of the prayer pictures. Each cell loads its picture's URL with Volley; a recycled cell
 * cancels the load it was showing before.
 */
public class AdapterPrayer extends BaseAdapter {
    private final Context context;
    private final ArrayList<PrayerImageBean> listPrayer;
    private final ImageLoader imageLoader;

    public AdapterPrayer(Context context, ArrayList<PrayerImageBean> listPrayer) {
        this.context = context;
        this.listPrayer = listPrayer;
        // LruCache counts entries by default, so this holds up to 20 bitmaps, keyed as ImageLoader
        // passes them.
        final LruCache<String, Bitmap> cache = new LruCache<>(20);
        imageLoader = new ImageLoader(Volley.newRequestQueue(context), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    @Override
    public int getCount() {
        return listPrayer.size();
    }

    @Override
    public Object getItem(int position) {
        return listPrayer.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_prayer_image, parent, false);
        }
        ImageView imgPrayer = (ImageView) view.findViewById(R.id.imgPrayer);
        // Cancelling the earlier load stops a late response from putting the old position's
        // picture into a reused cell.
        ImageLoader.ImageContainer old = (ImageLoader.ImageContainer) imgPrayer.getTag();
        if (old != null) {
            old.cancelRequest();
        }
        // The cell is cleared first. With resource ids of 0, the listener sets no placeholder or
        // error image, so the cell stays blank until its bitmap arrives.
        imgPrayer.setImageDrawable(null);
        imgPrayer.setTag(imageLoader.get(listPrayer.get(position).image, ImageLoader.getImageListener(imgPrayer, 0, 0)));
        return view;
    }
}
