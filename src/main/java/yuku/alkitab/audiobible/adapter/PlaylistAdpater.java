package yuku.alkitab.audiobible.adapter;

import android.content.Context;

import java.util.List;

/**
 * Rows of playlist names, used by the add-to-playlist dialog and by MyPlaylistActivity.
 */
public class PlaylistAdpater extends TextRowAdapter<String> {
    public PlaylistAdpater(Context context, List<String> playlists) {
        super(context, playlists);
    }

    @Override
    String text(String playlist) {
        return playlist;
    }
}
