/*
 * Keeps every agent's trigger rows in one SQLite table behind a single shared open helper. Callers
 * get the helper from getInstance, open a database from it and pass that database to the static
 * helpers. Those helpers delete, insert or query rows by agent id, stored in guid, and by trigger
 * type, so an agent's rows of one type can be replaced by deleteValues followed by one insertValue
 * per row.
 */
package com.weltevan.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: one table of agents' trigger rows (id, guid, type, key1, key2).
 */
public class DatabaseUtil extends SQLiteOpenHelper {
    /**
     * Cached helper; it is replaced only when a call brings a different application context.
     */
    private static DatabaseUtil instance;

    private final Context context;

    private DatabaseUtil(Context context) {
        super(context, "weltevan.db", null, 1);
        this.context = context;
    }

    /**
     * The one helper of this application.
     */
    public static synchronized DatabaseUtil getInstance(Context c) {
        // Using the application context keeps the cached helper from holding on to an activity,
        // and makes calls from any component compare equal.
        Context app = c.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseUtil(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE triggers (id INTEGER PRIMARY KEY AUTOINCREMENT, guid TEXT, type INTEGER, "
                + "key1 TEXT, key2 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every trigger row; none are carried over.
        db.execSQL("DROP TABLE IF EXISTS triggers");
        onCreate(db);
    }

    public static void deleteValues(SQLiteDatabase db, String agentId, int type) {
        // Removes every row for this agent and type, so the inserts that follow make up the whole
        // new set.
        db.delete("triggers", "guid = ? AND type = ?", new String[] { agentId, String.valueOf(type) });
    }

    public static void insertValue(SQLiteDatabase db, String agentId, int type, String key1, String key2) {
        ContentValues values = new ContentValues();
        values.put("guid", agentId);
        values.put("type", type);
        values.put("key1", key1);
        values.put("key2", key2);
        db.insert("triggers", null, values);
    }

    /**
     * The rows of the trigger type, with columns id, guid and key1.
     */
    public static Cursor getTriggers(SQLiteDatabase db, int type) {
        // key1 is column index 2 of this cursor, after id and guid, and the caller must close the
        // cursor.
        return db.query("triggers", new String[] { "id", "guid", "key1" }, "type = ?",
                new String[] { String.valueOf(type) }, null, null, null);
    }
}
