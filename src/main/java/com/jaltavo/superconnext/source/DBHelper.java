package com.jaltavo.superconnext.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved devices, one row each, matched by the device address (column uuid). getStateMain
 * gives every row as "<id>#<name>#<address>#<password>#<ON|OFF>#", in the order they were added.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "device.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_MAIN = "State_Main";
    private static final String COL_ID = "id", COL_NAME = "name", COL_UUID = "uuid", COL_PASS = "pass", COL_STATUS = "status";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MAIN + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_NAME + " TEXT, " + COL_UUID + " TEXT, " + COL_PASS + " TEXT, " + COL_STATUS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MAIN);
        onCreate(db);
    }

    public List<String> getStateMain() {
        List<String> rows = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_MAIN, new String[]{COL_ID, COL_NAME, COL_UUID, COL_PASS, COL_STATUS},
                null, null, null, null, COL_ID);
        while (cursor.moveToNext()) {
            rows.add(cursor.getLong(0) + "#" + cursor.getString(1) + "#" + cursor.getString(2) + "#"
                    + cursor.getString(3) + "#" + cursor.getString(4) + "#");
        }
        cursor.close();
        return rows;
    }

    /**
     * The row with this address, split into the fields getStateMain gives, or null when it has none.
     */
    public String[] getRow(String address) {
        for (String row : getStateMain()) {
            String[] field = row.split("#");
            if (field.length > 4 && field[2].equals(address)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Writes name, password and status into the row with t's address, or adds a row when the
     * address has none.
     */
    public void update_State_Main(Table_Main t) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COL_NAME, t.getName());
        values.put(COL_UUID, t.getUUID());
        values.put(COL_PASS, t.getPASS());
        values.put(COL_STATUS, t.getSTATUS());
        if (db.update(TABLE_MAIN, values, COL_UUID + " = ?", new String[]{String.valueOf(t.getUUID())}) == 0) {
            db.insert(TABLE_MAIN, null, values);
        }
    }

    public void delete_State_Main(Table_Main t) {
        getWritableDatabase().delete(TABLE_MAIN, COL_UUID + " = ?", new String[]{String.valueOf(t.getUUID())});
    }

    public void deleteAllStateMain() {
        getWritableDatabase().delete(TABLE_MAIN, null, null);
    }
}
