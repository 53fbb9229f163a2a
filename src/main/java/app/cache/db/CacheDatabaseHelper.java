/*
 * Caches API responses in a SQLite table keyed by the api string, storing each save time in
 * milliseconds. save inserts a row when exists finds none and updates it otherwise; get returns a
 * response only while its age is within the shared CacheConfig.maxAge, deleting stale rows as it
 * reads them.
 */
package app.cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.cache.db.config.CacheConfig;

public class CacheDatabaseHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public CacheDatabaseHelper(Context c) {
        super(c, "cache.sqlite", null, VERSION);
    }

    /**
     * An entry stays fresh up to an age of exactly maxAge: with maxAge 60000, a row saved 90000 ms
     * ago is stale because 90000 > 60000.
     */
    private static boolean isFresh(long time) {

        if (System.currentTimeMillis() - time > CacheConfig.maxAge) {
            return false;
        }

        return true;
    }

    private ContentValues buildValues(String api, String response) {

        ContentValues cv = new ContentValues();

        cv.put("api", api);
        cv.put("response", response);
        // Because the time is set here, every save, updates included, restarts the entry's age.
        cv.put("time", System.currentTimeMillis());

        return cv;
    }

    private int deleteByApi(String api) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete("requests", "api = ?", new String[]{api});
    }

    public boolean exists(String api) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("Select * from requests where api = ?", new String[]{api});
        if (c.getCount() > 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    public void save(String api, String response) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = buildValues(api, response);
        // api is the primary key, so inserting an existing key would not replace its row; the
        // update path overwrites it instead.
        if (exists(api) == false)
            db.insert("requests", null, cv);
        else
            db.update("requests", cv, "api = ?", new String[]{api});
        db.close();
    }

    public String get(String api) {
        String response = null;

        String sql = "SELECT * FROM requests WHERE api = ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(sql, new String[]{api});
        if (c.moveToFirst()) {
            do {
                // Indexes 1 and 2 depend on the column order set in onCreate: api, response, time.
                response = c.getString(1);
                long time = c.getLong(2);
                // expired entries are removed and not returned
                if (!isFresh(time)) {
                    deleteByApi(api);
                    response = null;
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return response;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String INIT_SQL = "CREATE TABLE requests ( api TEXT PRIMARY KEY, response TEXT, time TEXT)";
        db.execSQL(INIT_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards every cached entry rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS requests");
        onCreate(db);
    }
}
