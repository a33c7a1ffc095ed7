package yuku.alkitab.audiobible.adapter;

/**
 * Only the declared type of AudioChapterActivity.bookAdapter, a field that is never assigned or
 * used. No member of it is called anywhere, so it has none.
 */
public class AudioBookSpinnerAdapter {
}
