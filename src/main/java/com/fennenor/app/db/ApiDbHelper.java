/*
 * Caches server data in SQLite: the ApiResponse table holds Gson JSON of DTOs under an id built
 * from the DTO class and call parameters, with a server hash and a dirty flag, and the UrlResponse
 * table holds raw content per URL with an update time. The constructor hands the helper to the
 * private DatabaseManager singleton, and the public methods that take no database argument get the
 * writable database through it, so an ApiDbHelper must be constructed before any lookup. Every
 * public read and write except clear() checks DebugUtil.shouldNotRunInMainThread. Any schema
 * version change drops both tables and recreates them empty.
 */
package com.fennenor.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.fennenor.app.util.DebugUtil;
import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.Date;

public class ApiDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 8;
    public static final String DATABASE_NAME = "ApiResponseReader.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * The id column carries no UNIQUE constraint; the protected saveOrUpate keeps one row per id
     * by looking the row up before choosing update or insert.
     */
    public static final String CREATE_API_RESPONSE_TABLE =
            "CREATE TABLE " + ReaderContract.ApiResponse.TABLE_NAME + " (" +
                    ReaderContract.ApiResponse._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    ReaderContract.ApiResponse.COLUMN_NAME_DIRTY + INTEGER_TYPE + COMMA_SEP +
                    ReaderContract.ApiResponse.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP +
                    ReaderContract.ApiResponse.COLUMN_NAME_HASH + TEXT_TYPE + COMMA_SEP +
                    ReaderContract.ApiResponse.COLUMN_NAME_JSON + TEXT_TYPE +
                    " )";

    /**
     * updated_at defaults to the insert time; saveOrUpdateUrlResponse sets it explicitly on
     * updates, where a default does not apply.
     */
    public static final String CREATE_URL_CACHE_TABLE =
            "CREATE TABLE " + ReaderContract.UrlResponse.TABLE_NAME + " (" +
                    ReaderContract.UrlResponse._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    ReaderContract.UrlResponse.COLUMN_HASH + TEXT_TYPE + COMMA_SEP +
                    ReaderContract.UrlResponse.COLUMN_CONTENT + TEXT_TYPE + COMMA_SEP +
                    ReaderContract.UrlResponse.COLUMN_UPDATED_AT + " TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP " +
                    ")";


    public ApiDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // initializeInstance keeps only the first helper it receives, so later ApiDbHelper
        // instances still share the first one's database.
        DatabaseManager.initializeInstance(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_API_RESPONSE_TABLE);
        db.execSQL(CREATE_URL_CACHE_TABLE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // This database is only a cache for online data, so its upgrade policy is
        // to simply to discard the data and start over
        db.execSQL("DROP TABLE IF EXISTS " + ReaderContract.UrlResponse.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ReaderContract.ApiResponse.TABLE_NAME);
        onCreate(db);
    }
    /**
     * Routing downgrades through the drop-and-recreate path avoids SQLiteOpenHelper's default
     * onDowngrade, which throws.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Empties both tables but keeps their schema; the SSO login calls this when the stored
     * features change.
     */
    public void clear() {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL("delete from "+ ReaderContract.ApiResponse.TABLE_NAME);
        db.execSQL("delete from "+ ReaderContract.UrlResponse.TABLE_NAME);
    }

    public String getUrlResponse(String path) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        return getUrlResponse(path, db);
    }

    /**
     * Returns only the content column; a null path or a URL with no row yields null. The timestamp
     * and hash are read into a local object but not returned.
     */
    public String getUrlResponse(String path, SQLiteDatabase db) {
        DebugUtil.shouldNotRunInMainThread();

        if (path == null) {
            return null;
        }

        String selection = ReaderContract.UrlResponse.COLUMN_HASH + "=?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = path;

        Cursor cursor;
        ReaderContract.UrlResponse urlResponse = new ReaderContract.UrlResponse();
        cursor = db.query(ReaderContract.UrlResponse.TABLE_NAME,
                new String[]{ReaderContract.UrlResponse.COLUMN_UPDATED_AT, ReaderContract.UrlResponse.COLUMN_HASH, ReaderContract.UrlResponse.COLUMN_CONTENT},
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        // moveToFirst comes before the count check; with a count of zero the early return still
        // passes through finally, which closes the cursor.
        cursor.moveToFirst();
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            // Timestamp.valueOf accepts both the yyyy-mm-dd hh:mm:ss text of SQLite's
            // CURRENT_TIMESTAMP and the Timestamp.toString text written on update.
            urlResponse.updatedAt = Timestamp.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.UrlResponse.COLUMN_UPDATED_AT)));
            urlResponse.content = cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.UrlResponse.COLUMN_CONTENT));
            urlResponse.hash = cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.UrlResponse.COLUMN_HASH));
        } catch (CursorIndexOutOfBoundsException e) {
            cursor.close();
            e.printStackTrace();
            return null;
        } finally {
            cursor.close();
        }
        return urlResponse.content;
    }

    /**
     * Keyed by the URL itself. Returns true when a new row is inserted and false when an existing
     * row is updated; synchronized so the lookup and the following write are not interleaved with
     * another call on this helper.
     */
    public synchronized boolean saveOrUpdateUrlResponse(String url, String jsonContent) {
        DebugUtil.shouldNotRunInMainThread();

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put(ReaderContract.UrlResponse.COLUMN_HASH, url);
        values.put(ReaderContract.UrlResponse.COLUMN_CONTENT, jsonContent);
        String response = getUrlResponse(url, db);
        if (response != null) {
            values.put(ReaderContract.UrlResponse.COLUMN_UPDATED_AT, new Timestamp((new Date()).getTime()).toString());
            String selection = ReaderContract.UrlResponse.COLUMN_HASH + "=?";
            String[] selectionArgs = {url};
            db.update(ReaderContract.UrlResponse.TABLE_NAME, values, selection, selectionArgs);
            return false;
        } else {
            db.insert(ReaderContract.UrlResponse.TABLE_NAME, null, values);
            return true;
        }
    }

    /**
     * Returns the cached DTO only when a row exists, is not dirty, and its stored hash differs
     * from the given one ignoring case; an equal hash yields null. Example: stored hash abc with
     * caller hash ABC returns null, with caller hash abd returns the parsed DTO.
     */
    public Object getApiResponse(String hash, Class dtoClass, String... params) {
        DebugUtil.shouldNotRunInMainThread();

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String id = generateId(dtoClass, params);
        ReaderContract.ApiResponse apiResponse = getApiResponse(id, db);
        if (apiResponse != null &&
                !apiResponse.dirty &&
                !(apiResponse.hash.equalsIgnoreCase(hash))) { //hash matches don't respond with empty response
            Gson gson = new Gson();
            return gson.fromJson(apiResponse.json, dtoClass);
        }
        return null;
    }


    /**
     * Same lookup without the hash test: any existing clean row is parsed and returned, and a
     * missing or dirty row yields null.
     */
    public Object getApiResponse(Class dtoClass, String... params) {
        DebugUtil.shouldNotRunInMainThread();

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String id = generateId(dtoClass, params);
        ReaderContract.ApiResponse apiResponse = getApiResponse(id, db);
        if (apiResponse != null &&
                !apiResponse.dirty) {
            Gson gson = new Gson();
            return gson.fromJson(apiResponse.json, dtoClass);
        }
        return null;
    }

    /**
     * Deletes by prefix match, so all rows whose id starts with this one go: params ("7") removes
     * class X_7 and also class X_7_a and class X_70.
     */
    public void clearApiResponse(Class dtoClass, String... params) {
        DebugUtil.shouldNotRunInMainThread();

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String id = generateId(dtoClass, params);
        db.delete(ReaderContract.ApiResponse.TABLE_NAME, ReaderContract.ApiResponse.COLUMN_NAME_ID + " LIKE ?", new String[]{id + "%"});
    }


    /**
     * Marks the row dirty so the public getApiResponse methods return null for it until
     * saveOrUpate rewrites it; a missing row is left alone.
     */
    public void setApiResponseDirty(Class dtoClass, String... params) {
        DebugUtil.shouldNotRunInMainThread();

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String id = generateId(dtoClass, params);
        setDirty(id, db);
    }

    /**
     * Serializes the DTO with Gson and returns whether a row was inserted or updated.
     */
    public boolean saveOrUpate(Class dtoClass, Object dto, String hash, String... params) {
        DebugUtil.shouldNotRunInMainThread();

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        String id = generateId(dtoClass, params);
        Gson gson = new Gson();
        String json = gson.toJson(dto);
        return saveOrUpate(id, json, hash, db);
    }

    // IMPL
    protected synchronized void setDirty(String id, SQLiteDatabase db) {
        ReaderContract.ApiResponse apiResponse = getApiResponse(id, db);

        if (apiResponse == null || apiResponse.dirty) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(ReaderContract.ApiResponse.COLUMN_NAME_DIRTY, 1);
        String selection = ReaderContract.ApiResponse.COLUMN_NAME_ID + "=?";
        String[] selectionArgs = {id};
        db.update(ReaderContract.ApiResponse.TABLE_NAME, values, selection, selectionArgs);
    }


    /**
     * Skips the write only when a clean row already has exactly the same hash, compared
     * case-sensitively unlike the hash read path. A dirty row is rewritten even with an equal
     * hash, which also clears its dirty flag.
     */
    protected synchronized boolean saveOrUpate(String id, String json, String hash, SQLiteDatabase db) {
        ReaderContract.ApiResponse apiResponse = getApiResponse(id, db);

        if (apiResponse != null && apiResponse.hash.equals(hash) && !apiResponse.dirty) {
            // no update
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(ReaderContract.ApiResponse.COLUMN_NAME_ID, id);
        values.put(ReaderContract.ApiResponse.COLUMN_NAME_HASH, hash);
        values.put(ReaderContract.ApiResponse.COLUMN_NAME_JSON, json);
        // Stored as 0 and read back by getApiResponse through getInt() != 0.
        values.put(ReaderContract.ApiResponse.COLUMN_NAME_DIRTY, false);

        if (apiResponse != null) {
            String selection = ReaderContract.ApiResponse.COLUMN_NAME_ID + "=?";
            String[] selectionArgs = {id};
            db.update(ReaderContract.ApiResponse.TABLE_NAME, values, selection, selectionArgs);
            return true;
        } else {
            db.insert(ReaderContract.ApiResponse.TABLE_NAME, null, values);
            return true;
        }
    }

    /**
     * On an empty result moveToFirst leaves the cursor before the first row, so the first
     * getString throws CursorIndexOutOfBoundsException, which is caught as the no-row case and
     * turned into null. With several rows sharing an id, the first one is returned.
     */
    protected synchronized ReaderContract.ApiResponse getApiResponse(String id, SQLiteDatabase db) {
        Cursor cursor;
        ReaderContract.ApiResponse apiResponse = new ReaderContract.ApiResponse();
        cursor = db.query(ReaderContract.ApiResponse.TABLE_NAME,
                new String[]{ReaderContract.ApiResponse.COLUMN_NAME_ID, ReaderContract.ApiResponse.COLUMN_NAME_HASH, ReaderContract.ApiResponse.COLUMN_NAME_JSON, ReaderContract.ApiResponse.COLUMN_NAME_DIRTY},
                ReaderContract.ApiResponse.COLUMN_NAME_ID + "=?",
                new String[]{id},
                null,
                null,
                null
        );


        cursor.moveToFirst();
        try {
            apiResponse.id = cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.ApiResponse.COLUMN_NAME_ID));
            apiResponse.json = cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.ApiResponse.COLUMN_NAME_JSON));
            apiResponse.hash = cursor.getString(cursor.getColumnIndexOrThrow(ReaderContract.ApiResponse.COLUMN_NAME_HASH));
            apiResponse.dirty = cursor.getInt(cursor.getColumnIndexOrThrow(ReaderContract.ApiResponse.COLUMN_NAME_DIRTY)) != 0;
        } catch (CursorIndexOutOfBoundsException e) {
            cursor.close();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return apiResponse;
    }

    /**
     * Class.toString() yields text such as class com.x.Foo, and each non-empty param is appended
     * after an underscore; empty params are skipped. Example: Foo with ("12", "", "a") gives class
     * com.x.Foo_12_a.
     */
    private String generateId(Class dtoClass, String... params) {
        StringBuilder concatIds = new StringBuilder();
        concatIds.append(dtoClass.toString());
        for (String param: params) {
            if (param.length() != 0) {
                concatIds.append("_" + param);
            }
        }
        return concatIds.toString();
    }


    /* Inner class that defines the table contents */
    private static class ReaderContract {

        /**
         * Holds the column names and, in its private fields, one row as read by getApiResponse.
         */
        private static class ApiResponse implements BaseColumns {

            public static final String TABLE_NAME = "ApiResponse";
            public static final String COLUMN_NAME_JSON = "json";
            public static final String COLUMN_NAME_HASH = "hash";
            public static final String COLUMN_NAME_ID = "id";
            public static final String COLUMN_NAME_DIRTY = "dirty";

            private String hash;
            private String json;
            private String id;
            private boolean dirty = false;
        }

        /**
         * Column names and fields for one row read by getUrlResponse.
         */
        private static class UrlResponse implements BaseColumns {
            public static final String TABLE_NAME = "UrlResponse";
            public static final String COLUMN_HASH = "hash";
            public static final String COLUMN_CONTENT = "content";
            public static final String COLUMN_UPDATED_AT = "updated_at";

            private String hash;
            private String content;
            private Timestamp updatedAt;
        }
    }

    /**
     * Static holder for the first registered helper; getInstance throws IllegalStateException
     * until ApiDbHelper's constructor has run.
     */
    private static class DatabaseManager {

        private static DatabaseManager instance;
        private static SQLiteOpenHelper mDatabaseHelper;

        public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
            if (instance == null) {
                instance = new DatabaseManager();
                mDatabaseHelper = helper;
            }
        }

        public static synchronized DatabaseManager getInstance() {
            if (instance == null) {
                throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                        " is not initialized, call initialize(..) method first.");
            }

            return instance;
        }

        public SQLiteDatabase getDatabase() {
            // SQLiteOpenHelper opens the database once and returns the same open instance on later
            // calls.
            return mDatabaseHelper.getWritableDatabase();
        }
    }
}
