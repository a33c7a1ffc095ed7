/*
 * SQLite store for the three daily lists, built from JSON assets by SQLiteOpenHelper on first
 * open. The three tables share one schema and one reader, readList, which turns rows into
 * DailyPrayerBean objects. Callers may open the database with openDataBase and close it through
 * the helper. Every query goes through database(), which reopens the database when needed. Prayers
 * are read as whole lists, as a window of recent days, or as favourites, and isFav is the only
 * column ever updated. Verses and wisdom are read one row per day, chosen by wrapping the day
 * index over the row count.
 */
package yuku.alkitab.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import yuku.alkitab.base.bean.DailyPrayerBean;

/**
 * Daily prayers, daily verses and daily wisdom sayings. On first use the tables are filled from the
 * shipped assets daily/prayers.json, daily/verses.json and daily/wisdom.json, each a JSON array of
 * {"describe":"...","book_name":"John","book_id":"John","chapter_id":"3","verse_id":"16"}.
 * Rows keep the file order, so the id of the row at list index i is i+1.
 */
public class DailyVersePrayerWisdomDatabase extends SQLiteOpenHelper {
    /**
     * Raising the version runs onUpgrade, which rebuilds the tables from the assets.
     */
    private static final String DATABASE_NAME = "daily_prayer_verse_wisdom.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PRAYERS = "prayers";
    private static final String TABLE_VERSES = "verses";
    private static final String TABLE_WISDOM = "wisdom";

    private final Context context;
    private SQLiteDatabase db;

    public DailyVersePrayerWisdomDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Keeping the application context means the helper does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when getWritableDatabase first creates the database file.
        createTable(db, TABLE_PRAYERS, "daily/prayers.json");
        createTable(db, TABLE_VERSES, "daily/verses.json");
        createTable(db, TABLE_WISDOM, "daily/wisdom.json");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and refilling the tables also resets every isFav to 0.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRAYERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WISDOM);
        onCreate(db);
    }

    private void createTable(SQLiteDatabase db, String table, String assetName) {
        // isFav defaults to 0, so newly loaded rows start out as not favourite.
        db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY, describe TEXT, book_name TEXT, book_id TEXT,"
                + " chapter_id TEXT, verse_id TEXT, isFav INTEGER NOT NULL DEFAULT 0)");
        try {
            JSONArray array = new JSONArray(readAsset(assetName));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ContentValues values = new ContentValues();
                // Ids come from the file position, so the first entry gets id 1 and ORDER BY id
                // gives file order.
                values.put("id", i + 1);
                values.put("describe", o.getString("describe"));
                values.put("book_name", o.getString("book_name"));
                values.put("book_id", o.getString("book_id"));
                values.put("chapter_id", o.getString("chapter_id"));
                values.put("verse_id", o.getString("verse_id"));
                db.insert(table, null, values);
            }
        } catch (IOException | JSONException e) {
            // The data ships with the app; without it the daily screens have nothing to show.
            throw new RuntimeException("cannot load " + assetName, e);
        }
    }

    private String readAsset(String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The bytes are gathered whole and decoded once at the end, so a UTF-8 character split
            // across two reads is not broken.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public void openDataBase() {
        // Opening also triggers onCreate or onUpgrade when the file is new or its version is old.
        db = getWritableDatabase();
    }

    private SQLiteDatabase database() {
        // After close(), the field still holds the closed handle, so isOpen is checked as well as
        // null.
        if (db == null || !db.isOpen()) {
            openDataBase();
        }
        return db;
    }

    public ArrayList<DailyPrayerBean> getAllDailyPrayerList() {
        // Returns all prayers in id order, which is file order.
        return readList(database().rawQuery("SELECT * FROM " + TABLE_PRAYERS + " ORDER BY id", null));
    }

    /**
     * The prayers at list indexes n-6 .. n (fewer near the start), oldest first.
     */
    public ArrayList<DailyPrayerBean> get7DailyPrayerList(int n) {
        // For example, n = 10 gives start 4 and count 7, the rows with ids 5 to 11. n = 2 gives
        // start 0 and count 3, ids 1 to 3.
        int start = Math.max(0, n - 6);
        int count = n - start + 1;
        return readList(database().rawQuery("SELECT * FROM " + TABLE_PRAYERS + " ORDER BY id LIMIT ? OFFSET ?",
                new String[]{String.valueOf(count), String.valueOf(start)}));
    }

    public ArrayList<DailyPrayerBean> getDailyPrayerFavList() {
        // Returns only the rows that isDailyPrayerFav has marked with 1.
        return readList(database().rawQuery("SELECT * FROM " + TABLE_PRAYERS + " WHERE isFav = ? ORDER BY id",
                new String[]{"1"}));
    }

    public void isDailyPrayerFav(int id, int fav) {
        ContentValues values = new ContentValues();
        values.put("isFav", fav);
        // The row is matched by id; an id with no row changes nothing.
        database().update(TABLE_PRAYERS, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The verse for a day index; the verses repeat when the index passes their count.
     */
    public DailyPrayerBean getDailyVerse(int day) {
        return getForDay(TABLE_VERSES, day);
    }

    /**
     * The wisdom saying for a day index; the sayings repeat when the index passes their count.
     */
    public DailyPrayerBean getDailyWisdom(int day) {
        return getForDay(TABLE_WISDOM, day);
    }

    private DailyPrayerBean getForDay(String table, int day) {
        // For example, with 30 rows, day 31 gives index 1, the row with id 2. Day 30 gives index
        // 0, the first row.
        long count = DatabaseUtils.queryNumEntries(database(), table);
        long index = day % count;
        ArrayList<DailyPrayerBean> list = readList(database().rawQuery("SELECT * FROM " + table + " ORDER BY id LIMIT 1 OFFSET ?",
                new String[]{String.valueOf(index)}));
        // The offset is always below the row count, so the query yields one row.
        return list.get(0);
    }

    private ArrayList<DailyPrayerBean> readList(Cursor cursor) {
        ArrayList<DailyPrayerBean> list = new ArrayList<>();
        try {
            // Columns are looked up by name, so the column order of SELECT * does not matter.
            while (cursor.moveToNext()) {
                DailyPrayerBean bean = new DailyPrayerBean();
                bean.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                bean.describe = cursor.getString(cursor.getColumnIndexOrThrow("describe"));
                bean.book_name = cursor.getString(cursor.getColumnIndexOrThrow("book_name"));
                bean.book_id = cursor.getString(cursor.getColumnIndexOrThrow("book_id"));
                bean.chapter_id = cursor.getString(cursor.getColumnIndexOrThrow("chapter_id"));
                bean.verse_id = cursor.getString(cursor.getColumnIndexOrThrow("verse_id"));
                bean.isFav = cursor.getInt(cursor.getColumnIndexOrThrow("isFav"));
                list.add(bean);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return list;
    }
}
