/*
 * Turns one language's volume file from the app's assets into VolumeBean objects, each holding its
 * BooksInfoBean list in file order. readAsset loads the whole asset as text, and getBookListInfo
 * parses that text with org.json in one pass. Parsing is all or nothing: any read or parse failure
 * is logged and gives null, never a partial list.
 */
package yuku.alkitab.audiobible.service;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import yuku.alkitab.audiobible.bean.BooksInfoBean;
import yuku.alkitab.audiobible.bean.VolumeBean;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Reads the volumes of one language from assets/audio/fileName, a JSON array of
     * {"volume_name", "language_family_english", "books": [{"dam_id", "book_id", "book_name",
     * "number_of_chapters"}, ...]}. Returns null when the file cannot be read or parsed (also for
     * a null fileName); the caller then shows an empty list.
     */
    public static ArrayList<VolumeBean> getBookListInfo(Context context, String fileName) {
        try {
            // The path is relative to the assets root, so fileName is looked up under the audio
            // folder. A missing file throws here and ends up in the catch.
            JSONArray volumes = new JSONArray(readAsset(context, "audio/" + fileName));
            ArrayList<VolumeBean> result = new ArrayList<>();
            for (int i = 0; i < volumes.length(); i++) {
                JSONObject jsonVolume = volumes.getJSONObject(i);
                VolumeBean volume = new VolumeBean();
                volume.volume_name = jsonVolume.getString("volume_name");
                volume.language_family_english = jsonVolume.getString("language_family_english");
                volume.listBookInfo = new ArrayList<>();
                // getJSONArray and getString throw when a key is missing, so one bad book entry
                // drops the whole file. getString also accepts a JSON number and returns its text,
                // so number_of_chapters may be written as 50 or as "50".
                JSONArray books = jsonVolume.getJSONArray("books");
                for (int j = 0; j < books.length(); j++) {
                    JSONObject jsonBook = books.getJSONObject(j);
                    BooksInfoBean book = new BooksInfoBean();
                    book.dam_id = jsonBook.getString("dam_id");
                    book.book_id = jsonBook.getString("book_id");
                    book.book_name = jsonBook.getString("book_name");
                    book.number_of_chapters = jsonBook.getString("number_of_chapters");
                    volume.listBookInfo.add(book);
                }
                result.add(volume);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "cannot read volume file " + fileName, e);
            return null;
        }
    }

    private static String readAsset(Context context, String name) throws Exception {
        InputStream input = context.getAssets().open(name);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so each line gets a newline added back.
                text.append(line).append('\n');
            }
            return text.toString();
        } finally {
            // Closing the stream in finally releases it when decoding fails as well.
            input.close();
        }
    }
}
