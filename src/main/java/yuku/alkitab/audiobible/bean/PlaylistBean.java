package yuku.alkitab.audiobible.bean;

/**
 * One chapter in a playlist. playlist_item_url is a stream link when playlist_local is 1 and a
 * local file path when it is 0.
 */
public class PlaylistBean {
    public String playlist_name;
    public String playlist_item_name;
    public String playlist_item_url;
    public int playlist_local;
    public String playlist_book;
    public String playlist_txtdamid;
    public String playlist_txtchapterid;
    public String playlist_txtbookid;
}
