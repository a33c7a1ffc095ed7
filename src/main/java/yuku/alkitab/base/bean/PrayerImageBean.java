package yuku.alkitab.base.bean;

/**
 * One picture of the prayers server's "getallpics" answer: {"id":"1","title":"...","image":"http://..."}.
 */
public class PrayerImageBean {
    public String id;
    public String title;
    public String image;
}
