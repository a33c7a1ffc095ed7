package yuku.alkitab.audiobible.bean;

/**
 * One book of an audio volume, as read from the volume file. All values are kept as strings;
 * number_of_chapters is parsed where it is needed.
 */
public class BooksInfoBean {
    public String dam_id;
    public String book_id;
    public String book_name;
    public String number_of_chapters;
}
