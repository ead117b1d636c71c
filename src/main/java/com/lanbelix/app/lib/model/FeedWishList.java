/*
 * Stores wish-list entries as raw JSON strings in a local SQLite table with two text columns, a
 * key and the JSON, and turns them back into FeedItem lists. Entries are added under a key made of
 * a caller prefix followed by the JSON's own id, and insertion is skipped when that key already
 * exists. getAllJsonString later marks each entry as music when its key contains music_ and as
 * download otherwise. The static load method then pages through that marked list and builds a
 * FeedItem of the matching type for every entry in the requested range.
 */
package com.lanbelix.app.lib.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanbelix.app.lib.debug.TBLog;
import com.lanbelix.app.lib.manager.ConfigManager;
import com.lanbelix.app.lib.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedWishList extends SQLiteOpenHelper {

    // DB Version
    private static final int DATABASE_VERSION = 1;

    // DB Name
    private static final String DATABASE_NAME = com.lanbelix.app.lib.util.Utilities.hash("wishlist") + com.lanbelix.app.lib.util.Utilities.hash(ConfigManager.getProjectId()) + com.lanbelix.app.lib.util.Utilities.hash(ConfigManager.getProjectState()) ;

    // Table Name

    private static final String TABLE_CONTACTS = "whistlist";

    // Table column
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "json";

    String whistListFilePath = "";
    String whistListFileName = "whist_list.txt";
    String whistListActualFile = whistListFilePath + whistListFileName;

    Context context;

    public FeedWishList(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + TABLE_CONTACTS + "("
                + KEY_ID + " TEXT,"
                + KEY_NAME + " TEXT" + ")");

    }

    /**
     * Any version change drops the table and recreates it empty, discarding stored entries.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

        onCreate(db);
    }

    /**
     * Returns FeedItems for positions init up to init + limit, clamped to the list size. For
     * example, init 10, limit 5 and 12 entries give items 10 and 11, while limit -1 takes every
     * entry from init to the end.
     */
    public static List<FeedItem> load(ArrayList<JSONObject> jsonArray, int init, int limit) {
        if (!Utilities.hasValue(jsonArray)) {
            return new ArrayList<FeedItem>();
        } else {
            try {
                List<FeedItem> feedItems = new ArrayList<FeedItem>(jsonArray.size());

                // A limit of -1 means all items
                int finalLimit = limit==-1 ? jsonArray.size() : limit + init ;

                finalLimit = jsonArray.size() < finalLimit ? jsonArray.size() : finalLimit;

                for (int i = init; i < finalLimit; i++) {
                    // jsonType is added by getAllJsonString. An entry without it throws
                    // JSONException, and the whole call then returns an empty list.
                    String tipoLista = jsonArray.get(i).getString("jsonType");
                    if(tipoLista.equals("music")) {
                        FeedItem item = new FeedItem(jsonArray.get(i), "","music");
                        feedItems.add(item);
                    } else {
                        FeedItem item = new FeedItem(jsonArray.get(i), "","download");
                        feedItems.add(item);
                    }


                }

                return feedItems;

            } catch (JSONException ex) {
                TBLog.e("com.lanbelix.app.base", ex.getMessage(), ex);
                return new ArrayList<FeedItem>();
            }
        }
    }


    /**
     * Stores the entry under the bare JSON id, with no prefix.
     */
    public boolean addJsonString(String jsonString) { return  addJsonString(jsonString,""); }

    public boolean addJsonString(String jsonString,String id) {



        boolean bOK = false;
        SQLiteDatabase db = this.getWritableDatabase();
        JSONObject json = null;

        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The key is the prefix followed by the JSON's id; for example, prefix music_ and id
            // 42 give music_42. An existing key leaves the table unchanged, logs the stored JSON
            // and returns false.
            if(!existsJsonString(id + json.getString("id"))) {

                ContentValues valores = new ContentValues();
                try {
                    valores.put(KEY_ID, id + json.getString("id"));
                    valores.put(KEY_NAME, jsonString);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if ((db.insert(TABLE_CONTACTS, null, valores)) != -1) {
                    bOK = true;
                }
                db.close();
            } else {
                Log.i("WhistList",getJsonString(id + json.getString("id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bOK;
    }

    public boolean existsJsonString(String id) {
        boolean existe = false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CONTACTS,
                new String[]{KEY_ID, KEY_NAME}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            existe = true;
        }
        cursor.close();
        return existe;
    }

    /**
     * Returns the JSON column of the first row with that key.
     */
    public String getJsonString(String id) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CONTACTS,
                new String[]{KEY_ID, KEY_NAME}, KEY_ID + "=?",
                new String[]{id}, null, null, null, null);


        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();


        }

        String resultado = cursor.getString(1);
        cursor.close();
        return resultado;

    }

    /**
     * Loads every row into memory. The type tag depends only on whether the key contains music_,
     * and load's music check relies on it.
     */
    public ArrayList<JSONObject> getAllJsonString() {
        ArrayList<JSONObject> contactList = new ArrayList<JSONObject>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_CONTACTS,
                null);

        if (cursor.moveToFirst()) {
            do {

                // Tag each entry with its type, derived from the id prefix
                try {
                    // JSONObject.put returns the same object, so the tagged entry is added in one
                    // step. A row whose text is not valid JSON is skipped.
                    contactList.add(new JSONObject(cursor.getString(1)).put("jsonType",cursor.getString(0).contains("music_")?"music":"download"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactList;
    }

    /**
     * Counts rows by running a full select and reading the cursor size.
     */
    public int getJsonStringCount() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_CONTACTS,
                null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Rewrites both columns of the rows whose key equals id and returns how many rows changed,
     * which is 0 when none exists.
     */
    public int updateJsonString(String id, String json) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put(KEY_NAME, json);
        valores.put(KEY_ID, id);

        int rowsUpdated = db.update(TABLE_CONTACTS, valores, KEY_ID + " = ?",
                new String[]{id});


        return rowsUpdated;
    }

    /**
     * Returns true when at least one row with that key was removed.
     */
    public boolean deleteJsonString(String id) {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();
        int idContato = db.delete(TABLE_CONTACTS, KEY_ID + " = ?",
                new String[]{id});

        if (idContato > 0) {
            result = true;
        }
        db.close();
        return result;
    }
}
