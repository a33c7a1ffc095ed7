// Replacement for the DBT SDK (dbt.*): only the members the app calls; plain HTTP to http://dbt.io and org.json.
package dbt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import dbt.callback.AudioLocationCallback;
import dbt.callback.AudioPathCallback;
import dbt.callback.VerseCallback;
import dbt.callback.VolumeLanguageFamilyCallback;
import dbt.model.AudioLocation;
import dbt.model.AudioPath;
import dbt.model.Verse;
import dbt.model.VolumeLanguageFamily;

/**
 * Each call is one GET on a background thread; the JSON array answered is turned into models and
 * handed to the callback on the main thread. An HTTP error or bad JSON goes to failure(Exception).
 */
public class Dbt {
    private static final String BASE_URL = "http://dbt.io";

    public static void getLibraryVolumeLanguageFamily(String languageFamilyCode, String media, VolumeLanguageFamilyCallback callback, Context context) {
        get("/library/volumelanguagefamily?code=" + enc(languageFamilyCode) + "&media=" + enc(media), o -> {
            VolumeLanguageFamily f = new VolumeLanguageFamily();
            f.setLanguageFamilyCode(o.getString("language_family_code"));
            f.setLanguageFamilyName(o.getString("language_family_name"));
            f.setLanguageFamilyEnglish(o.getString("language_family_english"));
            f.setLanguageIsoFamilyIso(o.getString("language_family_iso"));
            return f;
        }, callback::success, callback::failure);
    }

    public static void getAudioLocation(AudioLocationCallback callback, Context context) {
        get("/audio/location?protocol=http", o -> new AudioLocation(o.getString("server") + o.getString("root_path")),
                callback::success, callback::failure);
    }

    public static void getAudioPath(String damId, String bookId, String chapterId, AudioPathCallback callback, Context context) {
        get("/audio/path?dam_id=" + enc(damId) + "&book_id=" + enc(bookId) + "&chapter_id=" + enc(chapterId),
                o -> new AudioPath(o.getString("path")), callback::success, callback::failure);
    }

    public static void getTextVerse(String damId, String bookId, String chapterId, String verseStart, String verseEnd, VerseCallback callback, Context context) {
        String query = "/text/verse?dam_id=" + enc(damId) + "&book_id=" + enc(bookId) + "&chapter_id=" + enc(chapterId);
        if (verseStart != null) query += "&verse_start=" + enc(verseStart);
        if (verseEnd != null) query += "&verse_end=" + enc(verseEnd);
        get(query, o -> new Verse(o.getString("verse_id"), o.getString("verse_text")), callback::success, callback::failure);
    }

    private interface Parser<T> {
        T parse(JSONObject o) throws Exception;
    }

    private interface Success<T> {
        void success(List<T> list);
    }

    private interface Failure {
        void failure(Exception e);
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> void get(String pathAndQuery, Parser<T> parser, Success<T> success, Failure failure) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<T> list = new ArrayList<>();
            Exception error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + pathAndQuery).openConnection();
                try {
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + code + " for " + BASE_URL + pathAndQuery);
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
                    JSONArray array = new JSONArray(out.toString("UTF-8"));
                    for (int i = 0; i < array.length(); i++) {
                        list.add(parser.parse(array.getJSONObject(i)));
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                error = e;
            }
            Exception finalError = error;
            main.post(() -> {
                if (finalError != null) {
                    failure.failure(finalError);
                } else {
                    success.success(list);
                }
            });
        }).start();
    }
}
