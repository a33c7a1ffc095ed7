package yuku.alkitab.audiobible.bean;

import java.util.ArrayList;

/**
 * One audio volume of a language, with its books.
 */
public class VolumeBean {
    public String volume_name;
    public String language_family_english;
    public ArrayList<BooksInfoBean> listBookInfo;
}
