package yuku.alkitab.audiobible.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import yuku.alkitab.debug.R;

public class Constants {
    /**
     * The album art of the player notification: the app icon, or a small grey square when the
     * icon cannot be decoded as a bitmap (e.g. an XML drawable).
     */
    public static Bitmap getDefaultAlbumArt(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GRAY);
        }
        return bitmap;
    }
}
