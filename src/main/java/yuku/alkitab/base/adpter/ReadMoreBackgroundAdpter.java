/*
 * Adapter for a horizontal strip of square background thumbnails. Each thumbnail view is built in
 * code rather than inflated from a layout.
 */
package yuku.alkitab.base.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.lucasr.twowayview.TwoWayView;

/**
 * Thumbnails of the read-more backgrounds, shown in a horizontal TwoWayView. Item i is the
 * thumbnail drawable thumbs[i].
 */
public class ReadMoreBackgroundAdpter extends BaseAdapter {
    private final Context context;
    private final int[] thumbs;

    public ReadMoreBackgroundAdpter(Context context, int[] thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    @Override
    public int getCount() {
        return thumbs.length;
    }

    @Override
    public Object getItem(int position) {
        return thumbs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is an ImageView made below, so it is reused and only its image changes.
        ImageView imgThumb = (ImageView) view;
        if (imgThumb == null) {
            float density = context.getResources().getDisplayMetrics().density;
            // Sizes are in dp. At density 2.0, the thumbnail is 128 px square with 8 px padding.
            int size = (int) (64 * density);
            int padding = (int) (4 * density);
            imgThumb = new ImageView(context);
            // TwoWayView casts its children's layout params to its own type.
            imgThumb.setLayoutParams(new TwoWayView.LayoutParams(size, size));
            imgThumb.setPadding(padding, padding, padding, padding);
            imgThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // getItem returns the same drawable resource id, boxed as an Integer.
        imgThumb.setImageResource(thumbs[position]);
        return imgThumb;
    }
}
