package yuku.alkitab.audiobible.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import yuku.alkitab.audiobible.adapter.PlaylistAdpater;
import yuku.alkitab.audiobible.database.AudioSharePreference;
import yuku.alkitab.audiobible.database.PlaylistDatabase;
import yuku.alkitab.base.App;
import yuku.alkitab.debug.R;

/**
 * Lists the playlists. A tap opens AudioChapterActivity in playlist mode on the tapped playlist.
 */
public class MyPlaylistActivity extends Activity {
    ListView listPlaylist;
    List<String> playlists;

    public static Intent createIntent() {
        return new Intent(App.context, MyPlaylistActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_playlist);

        listPlaylist = (ListView) findViewById(R.id.listPlaylist);
        listPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // AudioChapterActivity shows a playlist when the audio-list flag is false, and
                // reads the playlist's name from "title".
                AudioSharePreference.setisFromAuioList(MyPlaylistActivity.this, false);
                startActivity(new Intent(MyPlaylistActivity.this, AudioChapterActivity.class)
                        .putExtra("title", playlists.get(position))
                        .putExtra("isFrom", "playlist"));
            }
        });
    }

    /**
     * Reloaded on every return, since the chapter screen can empty (and so remove) a playlist.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PlaylistDatabase playlistDatabase = new PlaylistDatabase(this);
        playlistDatabase.openDataBase();
        playlists = playlistDatabase.getPlaylist();
        playlistDatabase.close();
        listPlaylist.setAdapter(new PlaylistAdpater(this, playlists));
    }
}
