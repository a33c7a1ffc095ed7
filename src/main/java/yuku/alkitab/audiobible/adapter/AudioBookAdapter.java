package yuku.alkitab.audiobible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import yuku.alkitab.audiobible.activity.AudioBookActivity;
import yuku.alkitab.audiobible.bean.BooksInfoBean;
import yuku.alkitab.audiobible.bean.VolumeBean;
import yuku.alkitab.debug.R;

/**
 * Rows of the book list. It gets all volumes and shows the books of the one at
 * AudioBookActivity.selectedPosition, which is the list the activity's click handler indexes.
 */
public class AudioBookAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<BooksInfoBean> books;

    public AudioBookAdapter(Context context, ArrayList<VolumeBean> volumes) {
        this.inflater = LayoutInflater.from(context);
        this.books = volumes.get(AudioBookActivity.selectedPosition).listBookInfo;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_text_row, parent, false);
        }
        TextView txtRowName = (TextView) convertView.findViewById(R.id.txtRowName);
        txtRowName.setText(books.get(position).book_name);
        return convertView;
    }
}
