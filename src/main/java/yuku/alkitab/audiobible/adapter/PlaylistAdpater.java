package yuku.alkitab.audiobible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import yuku.alkitab.debug.R;

/**
 * Rows of playlist names, used by the add-to-playlist dialog and by MyPlaylistActivity.
 */
public class PlaylistAdpater extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> playlists;

    public PlaylistAdpater(Context context, List<String> playlists) {
        this.inflater = LayoutInflater.from(context);
        this.playlists = playlists;
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return playlists.get(position);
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
        txtRowName.setText(playlists.get(position));
        return convertView;
    }
}
