/*
 * SQLite store for requests to be sent later; each row holds a method name, a JSON body and a due
 * time. insert stamps the due time thirty minutes ahead. loadPendingRequest reads the rows that
 * are already due, in id order, rebuilds the request class that matches each method name, hands it
 * to TPushHttp and deletes the row. Each method opens and closes the database itself, and with()
 * returns a new helper every time.
 */
package com.lanbelix.tpush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanbelix.tpush.request.CommandRequest;
import com.lanbelix.tpush.request.EventRequest;
import com.lanbelix.tpush.request.MetricsRequest;
import com.lanbelix.tpush.request.RegisterTokenRequest;
import com.lanbelix.tpush.util.TPushHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class TPushDB extends SQLiteOpenHelper {


    /**
     * Raising this runs onUpgrade, which drops tbLog, so any queued requests are lost on a schema
     * change.
     */
    private static final int DATABASE_VERSION = 3;


    private static final String DATABASE_NAME = "tpush.db";

    Context context;

    public TPushDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // The date column is TEXT, so due-time checks are string comparisons and need
        // Utils.getDateTime to produce values that sort in time order.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbLog(id INTEGER NOT NULL PRIMARY KEY" +
                " AUTOINCREMENT, method TEXT, date TEXT, json TEXT)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS tbLog");
        onCreate(db);
    }


    public void delete(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The id is bound as a parameter. Delete errors are ignored, and the database is
            // closed either way.
            db.delete("tbLog", " id = ?", new String[]{id});
        } catch (Exception e) {

        }
        db.close();
    }

    /**
     * Each call builds a fresh helper; SQLiteOpenHelper opens the file only on the first
     * getWritableDatabase.
     */
    public static TPushDB with(Context activity) {
        return new TPushDB(activity);

    }

    public void insert(String method, String json) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("method", method);
            // The offset is 30 * 60 * 1000 = 1,800,000, which is thirty minutes in milliseconds,
            // so the row is not due until later.
            values.put("date", Utils.getDateTime(30 * 60 * 1000));
            values.put("json", json);
            long newRowId = db.insert("tbLog", null, values);
        } catch (Exception e) {

        }
        db.close();

    }

    public void loadPendingRequest() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // Only rows whose date sorts before the current time are due. ORDER BY id replays them
            // in insertion order.
            Cursor cursor = db.rawQuery("SELECT  id, method, json , date FROM tbLog WHERE date < ('" + Utils.getDateTime() + "') ORDER BY id ASC", null);

            if (cursor.moveToFirst()) {

                do {

                    try {
                        String date = cursor.getString(3);
                        String intervalInSeconds = Utils.getCurrentUnixTime();

                        String id = cursor.getString(0);
                        String method = cursor.getString(1);
                        JSONObject json = new JSONObject(cursor.getString(2));

                        // An unknown method name sends nothing, yet the row is still deleted
                        // below.
                        if (method.equals("command")) {
                            TPushHttp.asynchttp(context, new CommandRequest(json));
                        } else if (method.equals("event")) {
                            TPushHttp.asynchttp(context, new EventRequest(json));
                        } else if (method.equals("registerToken")) {
                            TPushHttp.asynchttp(context, new RegisterTokenRequest(json));
                        } else if (method.equals("metrics")) {
                            TPushHttp.asynchttp(context, new MetricsRequest(json));
                        }
                        // The row is deleted right after the request is handed to
                        // TPushHttp.asynchttp, without waiting for its outcome. A row whose JSON
                        // fails to parse throws before this line and stays in the table.
                        delete(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        } catch (Exception e) {

        }
    }

}
