/*
 * Keeps playlist chapters in one SQLite table and answers the playlist screens' queries: the
 * distinct names, one playlist's chapters, whether a link is already in a playlist, and removal by
 * chapter name. insertPlaylist appends without any uniqueness constraint, so callers that want no
 * repeats check isPlaylistChapterAvalible first. The autoincrement id is the only ordering used,
 * giving creation order for both names and chapters.
 */
package yuku.alkitab.audiobible.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import yuku.alkitab.audiobible.bean.PlaylistBean;

/**
 * The playlists: one row per chapter in a playlist. A playlist exists as long as it has a chapter;
 * there is no separate table of names.
 * Every method gets the database itself, so a call before openDataBase() or after close() works
 * too; openDataBase() only opens it early.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {
    /**
     * A file of its own, separate from AudioDatabase's audio_download.db.
     */
    private static final String DATABASE_NAME = "audio_playlist.db";
    /**
     * onUpgrade is empty, so raising this number would run it and leave the existing table as it
     * is.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PLAYLIST = "playlist";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "playlist_name";
    private static final String COLUMN_ITEM_NAME = "playlist_item_name";
    private static final String COLUMN_ITEM_URL = "playlist_item_url";
    private static final String COLUMN_LOCAL = "playlist_local";
    private static final String COLUMN_BOOK = "playlist_book";
    private static final String COLUMN_TXTDAMID = "playlist_txtdamid";
    private static final String COLUMN_TXTCHAPTERID = "playlist_txtchapterid";
    private static final String COLUMN_TXTBOOKID = "playlist_txtbookid";

    public PlaylistDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so a column added here never
        // reaches a database already created.
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, "
                + COLUMN_ITEM_NAME + " TEXT, "
                + COLUMN_ITEM_URL + " TEXT, "
                + COLUMN_LOCAL + " INTEGER, "
                + COLUMN_BOOK + " TEXT, "
                + COLUMN_TXTDAMID + " TEXT, "
                + COLUMN_TXTCHAPTERID + " TEXT, "
                + COLUMN_TXTBOOKID + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDataBase() {
        getWritableDatabase();
    }

    /**
     * Appends a row on every call; adding the same chapter to a playlist twice gives two rows.
     */
    public void insertPlaylist(PlaylistBean bean) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, bean.playlist_name);
        values.put(COLUMN_ITEM_NAME, bean.playlist_item_name);
        values.put(COLUMN_ITEM_URL, bean.playlist_item_url);
        // 1 for a stream link and 0 for a local file, per PlaylistBean.
        values.put(COLUMN_LOCAL, bean.playlist_local);
        values.put(COLUMN_BOOK, bean.playlist_book);
        values.put(COLUMN_TXTDAMID, bean.playlist_txtdamid);
        values.put(COLUMN_TXTCHAPTERID, bean.playlist_txtchapterid);
        values.put(COLUMN_TXTBOOKID, bean.playlist_txtbookid);
        getWritableDatabase().insert(TABLE_PLAYLIST, null, values);
    }

    /**
     * The playlist names, each once, in the order they were created. The list can be added to.
     */
    public ArrayList<String> getPlaylist() {
        ArrayList<String> names = new ArrayList<>();
        // GROUP BY folds a playlist's many chapter rows into one name, and ORDER BY MIN(_id) ranks
        // each name by its earliest row: rows 1 A, 2 B, 3 A give A then B.
        Cursor cursor = getWritableDatabase().rawQuery("SELECT " + COLUMN_NAME + " FROM " + TABLE_PLAYLIST
                + " GROUP BY " + COLUMN_NAME + " ORDER BY MIN(" + COLUMN_ID + ")", null);
        try {
            while (cursor.moveToNext()) {
                // Index 0 is the only selected column, the name.
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /**
     * The chapters of one playlist in the order they were added.
     */
    public ArrayList<PlaylistBean> getPlaylistAllChapterList(String playlistName) {
        ArrayList<PlaylistBean> beans = new ArrayList<>();
        // Ordered by _id, the insertion order; an unknown name gives an empty list.
        Cursor cursor = getWritableDatabase().query(TABLE_PLAYLIST, null, COLUMN_NAME + " = ?",
                new String[]{playlistName}, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                PlaylistBean bean = new PlaylistBean();
                bean.playlist_name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
                bean.playlist_item_name = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ITEM_NAME));
                bean.playlist_item_url = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ITEM_URL));
                bean.playlist_local = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_LOCAL));
                bean.playlist_book = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BOOK));
                bean.playlist_txtdamid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TXTDAMID));
                bean.playlist_txtchapterid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TXTCHAPTERID));
                bean.playlist_txtbookid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TXTBOOKID));
                beans.add(bean);
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    /**
     * Number of times this link or file is in the playlist.
     */
    public int isPlaylistChapterAvalible(String playlistName, String url) {
        // Matches name and URL together, so the same link in another playlist is not counted; a
        // result above 1 means it was added more than once.
        return (int) DatabaseUtils.queryNumEntries(getWritableDatabase(), TABLE_PLAYLIST,
                COLUMN_NAME + " = ? AND " + COLUMN_ITEM_URL + " = ?", new String[]{playlistName, url});
    }

    public void deletePlaylistChapter(String playlistName, String chapterName) {
        // Removes every row of that playlist with this chapter name, repeats included; when they
        // were its last rows the playlist no longer appears in getPlaylist.
        getWritableDatabase().delete(TABLE_PLAYLIST, COLUMN_NAME + " = ? AND " + COLUMN_ITEM_NAME + " = ?",
                new String[]{playlistName, chapterName});
    }
}
