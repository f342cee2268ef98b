/*
 * Defines a standalone SQLite database with one table of text rows, each linking a device id and a
 * property name to a value, and opens it through SQLiteOpenHelper. DevicePropertyDao queries the
 * table using the constants and column array here. The table has no key or unique constraint, so
 * DevicePropertyDao deletes before it inserts to keep one row per device and property.
 */
package com.dorsano.zcastle.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DevicePropertyDbHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "DeviceProperty";
    public static final String TABLE_NAME = "DeviceProperty";

    // Key/Value table columns
    public static final String KEY_ID = "device_id";
    public static final String KEY_PROPERTY = "property_name";
    public static final String KEY_VALUE = "property_value";

    // List containing the column names for convenience
    static final String[] columns;

    // Class static initializer
    static {
        // The order matters because DevicePropertyDao.readEntry reads cursor positions 0, 1 and 2
        // as id, property and value.
        columns = new String[]{
                KEY_ID,
                KEY_PROPERTY,
                KEY_VALUE
        };
    }

    // Table creation..
    public static final String CREATE_TABLE =
            "create table " + TABLE_NAME + " ("
                    + "    " + KEY_ID + "                   TEXT, "
                    + "    " + KEY_PROPERTY + "               TEXT, "
                    + "    " + KEY_VALUE + "              TEXT   "
                    + ")";
    // Table deletion...
    public static final String DELETE_TABLE =
            "drop table " + TABLE_NAME;

    public DevicePropertyDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any rise in DATABASE_VERSION drops the table, so every stored property is lost and none
        // is migrated.
        db.execSQL(DELETE_TABLE);
        this.onCreate(db);
    }
}
