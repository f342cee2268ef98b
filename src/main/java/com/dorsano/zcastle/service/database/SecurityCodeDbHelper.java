/*
 * Defines a standalone SQLite database with one SecurityCode table holding a name, a numeric code
 * and access-level text, and opens it through SQLiteOpenHelper for SecurityCodeDao. The table has
 * no key or unique constraint, so one row per name depends on SecurityCodeDao.save.
 */
package com.dorsano.zcastle.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SecurityCodeDbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "SecurityCode";
    public static final String TABLE_NAME = "SecurityCode";

    // Key/Value table columns
    public static final String KEY_NAME = "name";
    public static final String KEY_CODE = "code";
    public static final String KEY_TYPE = "type";

    // List containing the column names for convenience
    static final String[] columns;

    // Class static initializer
    static {
        // SecurityCodeDao.readRow reads by position, so reordering this array changes what it
        // reads.
        columns = new String[]{
                KEY_NAME,
                KEY_CODE,
                KEY_TYPE
        };
    }

    // Table creation..
    public static final String CREATE_TABLE =
            "create table " + TABLE_NAME + " ("
                    + "    " + KEY_NAME + "                        TEXT, "
                    + "    " + KEY_CODE + "                        INTEGER, "
                    + "    " + KEY_TYPE + "                        TEXT  "
                    + ")";
    // Table deletion...
    public static final String DELETE_TABLE =
            "drop table " + TABLE_NAME;

    public SecurityCodeDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table, which erases all stored codes, and then
        // recreates it empty.
        db.execSQL(DELETE_TABLE);
        this.onCreate(db);
    }
}
