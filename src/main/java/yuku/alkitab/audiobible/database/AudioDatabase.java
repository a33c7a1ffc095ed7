package yuku.alkitab.audiobible.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import yuku.alkitab.audiobible.bean.PathBean;

/**
 * The downloaded chapter files: one row per download folder (path) and chapter label
 * ("Chapter N"). A second download of the same chapter into the same folder replaces its row, so
 * the callers' "exactly one row" checks hold.
 * Every method gets the database itself, so a call before openDataBase() or after close() works
 * too; openDataBase() only opens it early.
 */
public class AudioDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "audio_download.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PATH = "download_path";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_CHAPTER = "chapter";
    private static final String COLUMN_BOOKNAME = "bookname";
    private static final String COLUMN_FILENAME = "filename";
    private static final String COLUMN_TXTDAMID = "txtdamid";
    private static final String COLUMN_TXTCHAPTERID = "txtchapterid";
    private static final String COLUMN_TXTBOOKID = "txtbookid";
    private static final String COLUMN_PATH = "path";

    public AudioDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PATH + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CHAPTER + " TEXT, "
                + COLUMN_BOOKNAME + " TEXT, "
                + COLUMN_FILENAME + " TEXT, "
                + COLUMN_TXTDAMID + " TEXT, "
                + COLUMN_TXTCHAPTERID + " TEXT, "
                + COLUMN_TXTBOOKID + " TEXT, "
                + COLUMN_PATH + " TEXT, "
                + "UNIQUE (" + COLUMN_PATH + ", " + COLUMN_CHAPTER + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDataBase() {
        getWritableDatabase();
    }

    public void insertPath(PathBean bean) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CHAPTER, bean.chapter);
        values.put(COLUMN_BOOKNAME, bean.bookname);
        values.put(COLUMN_FILENAME, bean.filename);
        values.put(COLUMN_TXTDAMID, bean.txtdamid);
        values.put(COLUMN_TXTCHAPTERID, bean.txtchapterid);
        values.put(COLUMN_TXTBOOKID, bean.txtbookid);
        values.put(COLUMN_PATH, bean.path);
        getWritableDatabase().insertWithOnConflict(TABLE_PATH, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Number of rows for this download folder and chapter label.
     */
    public int isFileAvalible2(String path, String chapterName) {
        return (int) DatabaseUtils.queryNumEntries(getWritableDatabase(), TABLE_PATH,
                COLUMN_PATH + " = ? AND " + COLUMN_CHAPTER + " = ?", new String[]{path, chapterName});
    }

    public ArrayList<PathBean> getDownloadData(String path, String chapterName) {
        ArrayList<PathBean> beans = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(TABLE_PATH, null,
                COLUMN_PATH + " = ? AND " + COLUMN_CHAPTER + " = ?", new String[]{path, chapterName},
                null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                beans.add(toBean(cursor));
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    /**
     * The row for this download folder and chapter label, or null when there is none.
     */
    public PathBean getFile(String path, String chapterName) {
        Cursor cursor = getWritableDatabase().query(TABLE_PATH, null,
                COLUMN_PATH + " = ? AND " + COLUMN_CHAPTER + " = ?", new String[]{path, chapterName},
                null, null, COLUMN_ID + " DESC", "1");
        try {
            return cursor.moveToFirst() ? toBean(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Number of rows that name this file.
     */
    public int getDeletedFileInfo(String filename) {
        return (int) DatabaseUtils.queryNumEntries(getWritableDatabase(), TABLE_PATH,
                COLUMN_FILENAME + " = ?", new String[]{filename});
    }

    /**
     * Removes the rows that name this file (the file itself is gone already).
     */
    public void deletedFile(String filename) {
        getWritableDatabase().delete(TABLE_PATH, COLUMN_FILENAME + " = ?", new String[]{filename});
    }

    private static PathBean toBean(Cursor cursor) {
        PathBean bean = new PathBean();
        bean.chapter = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CHAPTER));
        bean.bookname = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BOOKNAME));
        bean.filename = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_FILENAME));
        bean.txtdamid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TXTDAMID));
        bean.txtchapterid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TXTCHAPTERID));
        bean.txtbookid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TXTBOOKID));
        bean.path = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PATH));
        return bean;
    }
}
