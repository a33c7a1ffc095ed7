package yuku.alkitab.audiobible.adapter;

import android.content.Context;

import java.util.ArrayList;

import yuku.alkitab.audiobible.activity.AudioBookActivity;
import yuku.alkitab.audiobible.bean.BooksInfoBean;
import yuku.alkitab.audiobible.bean.VolumeBean;

/**
 * Rows of the book list. It gets all volumes and shows the books of the one at
 * AudioBookActivity.selectedPosition, which is the list the activity's click handler indexes.
 */
public class AudioBookAdapter extends TextRowAdapter<BooksInfoBean> {
    public AudioBookAdapter(Context context, ArrayList<VolumeBean> volumes) {
        super(context, volumes.get(AudioBookActivity.selectedPosition).listBookInfo);
    }

    @Override
    String text(BooksInfoBean book) {
        return book.book_name;
    }
}
