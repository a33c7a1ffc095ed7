package yuku.alkitab.audiobible.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import yuku.alkitab.debug.R;

/**
 * Rows of playlist names, used by the add-to-playlist dialog and by MyPlaylistActivity.
 */
public class PlaylistAdpater extends ArrayAdapter<String> {
    public PlaylistAdpater(Context context, List<String> playlists) {
        super(context, R.layout.item_text_row, R.id.txtRowName, playlists);
    }
}
