/*
 * Persists the audio player's choices and lists in a private preferences file, one key per value.
 * Setters write through edit().apply(), and getters fall back to fixed defaults when a key is
 * absent: 0 for positions, false for flags, "" for ids, "none" for the download path and "[]" for
 * lists, which parse to empty lists. Book lists and playlist chapters round-trip through JSON into
 * new bean objects; language families are written as JSON but read back only as the raw text. Any
 * JSONException is rethrown as a RuntimeException.
 */
package yuku.alkitab.audiobible.database;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import dbt.model.VolumeLanguageFamily;
import yuku.alkitab.audiobible.bean.BooksInfoBean;
import yuku.alkitab.audiobible.bean.PlaylistBean;

/**
 * The audio player's state, in a preferences file of its own. Lists are stored as JSON arrays
 * whose objects carry the beans' field names as keys.
 */
public class AudioSharePreference {
    /**
     * Every method uses this one name, so all values live in a single file apart from the default
     * preferences that yuku.afw.storage.Preferences reads.
     */
    private static final String PREF_NAME = "audio_bible_pref";

    /**
     * Keys inside that file. Renaming one leaves any value stored under the old name behind, and
     * the getter then returns its default.
     */
    private static final String KEY_BOOK_LIST = "book_list";
    private static final String KEY_IS_FROM_AUDIO_LIST = "is_from_audio_list";
    private static final String KEY_BOOK_POSITION = "book_position";
    private static final String KEY_DAM_ID = "dam_id";
    private static final String KEY_BOOK_ID = "book_id";
    private static final String KEY_BOOK_TITLE = "book_title";
    private static final String KEY_AUDIO_DOWNLOAD_PATH = "audio_download_path";
    private static final String KEY_CHAPTER_LIST_AUDIO = "chapter_list_audio";
    private static final String KEY_CHAPTER_LIST_PLAYLIST = "chapter_list_playlist";
    private static final String KEY_TEXT_DAM_ID = "text_dam_id";
    private static final String KEY_LANGUAGE_LIST = "language_list";
    private static final String KEY_LANGUAGE_POSITION = "language_position";
    private static final String KEY_LANGUAGE_CODE = "language_code";
    private static final String KEY_IS_LANGUAGE_SELECTED = "is_language_selected";

    /**
     * Looked up on each call instead of cached, so any Context of the app, activity or
     * application, reaches the same file.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a getter
     * called right after already sees the new value.
     */
    private static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void setBookList(Context context, ArrayList<BooksInfoBean> books) {
        // Stored as JSON text; getBookList later builds new BooksInfoBean objects from it, so
        // changes made to the given beans after this call are not reflected.
        putString(context, KEY_BOOK_LIST, booksToJson(books));
    }

    public static List<BooksInfoBean> getBookList(Context context) {
        // The "[]" default makes the result an empty list while nothing has been stored.
        return booksFromJson(get(context).getString(KEY_BOOK_LIST, "[]"));
    }

    public static void setisFromAuioList(Context context, boolean isFromAudioList) {
        get(context).edit().putBoolean(KEY_IS_FROM_AUDIO_LIST, isFromAudioList).apply();
    }

    /**
     * true: the chapter screen shows a book's chapters; false: it shows a playlist.
     */
    public static boolean getisFromAuioList(Context context) {
        // Defaults to false, so before the first write the chapter screen is in playlist mode.
        return get(context).getBoolean(KEY_IS_FROM_AUDIO_LIST, false);
    }

    public static void setBookPosition(Context context, int position) {
        get(context).edit().putInt(KEY_BOOK_POSITION, position).apply();
    }

    public static int getBookPosition(Context context) {
        return get(context).getInt(KEY_BOOK_POSITION, 0);
    }

    public static void setDamID(Context context, String damID) {
        putString(context, KEY_DAM_ID, damID);
    }

    public static String getDamID(Context context) {
        // Defaults to "" while no DAM id has been stored; the book id and title getters below work
        // the same way.
        return get(context).getString(KEY_DAM_ID, "");
    }

    public static void setBookID(Context context, String bookID) {
        putString(context, KEY_BOOK_ID, bookID);
    }

    public static String getBookID(Context context) {
        return get(context).getString(KEY_BOOK_ID, "");
    }

    public static void setBookTitle(Context context, String title) {
        putString(context, KEY_BOOK_TITLE, title);
    }

    public static String getBookTitle(Context context) {
        return get(context).getString(KEY_BOOK_TITLE, "");
    }

    public static void setAudioDownloadPath(Context context, String path) {
        putString(context, KEY_AUDIO_DOWNLOAD_PATH, path);
    }

    /**
     * The download folder relative to external storage, or "none" while none is stored.
     */
    public static String getAudioDownloadPath(Context context) {
        // Callers tell the unset case by comparing with "none", since this default is neither null
        // nor empty.
        return get(context).getString(KEY_AUDIO_DOWNLOAD_PATH, "none");
    }

    public static void setChapterArryaListAudioList(Context context, ArrayList<BooksInfoBean> books) {
        // Same JSON form as the book list but under its own key, so the audio chapter list and the
        // book list are kept apart.
        putString(context, KEY_CHAPTER_LIST_AUDIO, booksToJson(books));
    }

    public static ArrayList<BooksInfoBean> getChapterArryaListAudioList(Context context) {
        return booksFromJson(get(context).getString(KEY_CHAPTER_LIST_AUDIO, "[]"));
    }

    /**
     * Each chapter becomes one JSON object with all eight PlaylistBean fields, playlist_local as a
     * number, in list order; an empty list stores "[]".
     */
    public static void setChapterArryaListPlaylist(Context context, ArrayList<PlaylistBean> chapters) {
        JSONArray json = new JSONArray();
        try {
            for (PlaylistBean chapter : chapters) {
                JSONObject item = new JSONObject();
                // A null field leaves its key out, because JSONObject.put with a null value
                // removes the mapping; the reader's optString with a null fallback then gives null
                // back.
                item.put("playlist_name", chapter.playlist_name);
                item.put("playlist_item_name", chapter.playlist_item_name);
                item.put("playlist_item_url", chapter.playlist_item_url);
                item.put("playlist_local", chapter.playlist_local);
                item.put("playlist_book", chapter.playlist_book);
                item.put("playlist_txtdamid", chapter.playlist_txtdamid);
                item.put("playlist_txtchapterid", chapter.playlist_txtchapterid);
                item.put("playlist_txtbookid", chapter.playlist_txtbookid);
                json.put(item);
            }
        } catch (JSONException e) {
            // Rethrown unchecked so the setter does not declare JSONException; nothing is stored
            // when it happens, since putString comes only after the loop.
            throw new RuntimeException(e);
        }
        putString(context, KEY_CHAPTER_LIST_PLAYLIST, json.toString());
    }

    public static ArrayList<PlaylistBean> getChapterArryaListPlaylist(Context context) {
        ArrayList<PlaylistBean> chapters = new ArrayList<>();
        try {
            // Stored text that is not an array of objects makes the constructor or getJSONObject
            // throw, which surfaces below as a RuntimeException.
            JSONArray json = new JSONArray(get(context).getString(KEY_CHAPTER_LIST_PLAYLIST, "[]"));
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                PlaylistBean chapter = new PlaylistBean();
                // optString with a null fallback gives null for a missing key rather than an empty
                // string.
                chapter.playlist_name = item.optString("playlist_name", null);
                chapter.playlist_item_name = item.optString("playlist_item_name", null);
                chapter.playlist_item_url = item.optString("playlist_item_url", null);
                // optInt gives 0 for a missing or non-numeric value, which by PlaylistBean's rule
                // marks the URL as a local file path.
                chapter.playlist_local = item.optInt("playlist_local");
                chapter.playlist_book = item.optString("playlist_book", null);
                chapter.playlist_txtdamid = item.optString("playlist_txtdamid", null);
                chapter.playlist_txtchapterid = item.optString("playlist_txtchapterid", null);
                chapter.playlist_txtbookid = item.optString("playlist_txtbookid", null);
                chapters.add(chapter);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return chapters;
    }

    public static void setTextDAMID(Context context, String textDamID) {
        putString(context, KEY_TEXT_DAM_ID, textDamID);
    }

    /**
     * The DAM id the chapter text is fetched with; the volumes use their audio DAM id for the text too.
     */
    public static String getTextDAMID(Context context) {
        return get(context).getString(KEY_TEXT_DAM_ID, "");
    }

    /**
     * The cached language families as JSON array text; "[]" while none are cached.
     */
    public static String getLanguageArryaList(Context context) {
        return get(context).getString(KEY_LANGUAGE_LIST, "[]");
    }

    /**
     * Stores four fields per family under the language list key; getLanguageArryaList hands the
     * same text back unparsed.
     */
    public static void setLanguageArryaList(Context context, List<VolumeLanguageFamily> families) {
        JSONArray json = new JSONArray();
        try {
            for (VolumeLanguageFamily family : families) {
                JSONObject item = new JSONObject();
                item.put("language_family_code", family.getLanguageFamilyCode());
                item.put("language_family_name", family.getLanguageFamilyName());
                // The English name is the one AudioLanguageAdapter shows and filters on.
                item.put("language_family_english", family.getLanguageFamilyEnglish());
                item.put("language_family_iso", family.getLanguageFamilyIso());
                json.put(item);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        putString(context, KEY_LANGUAGE_LIST, json.toString());
    }

    public static void setLanguagePosition(Context context, int position) {
        get(context).edit().putInt(KEY_LANGUAGE_POSITION, position).apply();
    }

    public static void setLanguageCode(Context context, String code) {
        putString(context, KEY_LANGUAGE_CODE, code);
    }

    /**
     * Only ever writes true; nothing in this class sets the flag back to false.
     */
    public static void setisLanguageSelected(Context context) {
        get(context).edit().putBoolean(KEY_IS_LANGUAGE_SELECTED, true).apply();
    }

    public static boolean getisLanguageSelected(Context context) {
        return get(context).getBoolean(KEY_IS_LANGUAGE_SELECTED, false);
    }

    /**
     * Shared by the book list and the audio chapter list, so both use the same keys;
     * number_of_chapters is kept as a string, matching the bean.
     */
    private static String booksToJson(List<BooksInfoBean> books) {
        JSONArray json = new JSONArray();
        try {
            for (BooksInfoBean book : books) {
                JSONObject item = new JSONObject();
                item.put("dam_id", book.dam_id);
                item.put("book_id", book.book_id);
                item.put("book_name", book.book_name);
                item.put("number_of_chapters", book.number_of_chapters);
                json.put(item);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }

    /**
     * Keys absent from an object give null fields, and an empty array gives an empty list.
     */
    private static ArrayList<BooksInfoBean> booksFromJson(String text) {
        ArrayList<BooksInfoBean> books = new ArrayList<>();
        try {
            JSONArray json = new JSONArray(text);
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.getJSONObject(i);
                BooksInfoBean book = new BooksInfoBean();
                book.dam_id = item.optString("dam_id", null);
                book.book_id = item.optString("book_id", null);
                book.book_name = item.optString("book_name", null);
                book.number_of_chapters = item.optString("number_of_chapters", null);
                books.add(book);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return books;
    }
}
