package yuku.alkitab.audiobible.bean;

/**
 * One downloaded chapter file as stored in AudioDatabase. path is the download folder relative to
 * external storage, filename the file's name in it, chapter the "Chapter N" label; the txt* values
 * are what the chapter text is fetched with.
 */
public class PathBean {
    public String chapter;
    public String bookname;
    public String filename;
    public String txtdamid;
    public String txtchapterid;
    public String txtbookid;
    public String path;

    @Override
    public String toString() {
        return "PathBean{chapter=" + chapter + ", bookname=" + bookname + ", filename=" + filename
                + ", txtdamid=" + txtdamid + ", txtchapterid=" + txtchapterid + ", txtbookid=" + txtbookid
                + ", path=" + path + "}";
    }
}
