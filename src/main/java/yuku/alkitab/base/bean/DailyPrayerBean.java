package yuku.alkitab.base.bean;

/**
 * One row of the daily data: a prayer (or a daily verse / wisdom saying) with its Bible reference.
 * book_id is the DBT book id (e.g. "John"), book_name the name shown, e.g. "John" + "3" + ":" + "16".
 * isFav is 1 for a favourite prayer, else 0.
 */
public class DailyPrayerBean {
    public int id;
    public String describe;
    public String book_name;
    public String book_id;
    public String chapter_id;
    public String verse_id;
    public int isFav;
}
