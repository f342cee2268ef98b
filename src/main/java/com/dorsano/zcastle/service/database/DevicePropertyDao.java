package com.dorsano.zcastle.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.AbstractMap;

/**
 * Key/value store of per-device properties in a plain SQLite table. saveProperty keeps one row per
 * device and property pair.
 */
public class DevicePropertyDao {

    /**
     * The Database.
     */
    protected SQLiteDatabase database;

    /**
     * Instantiates a new Device property dao.
     *
     * @param db the db
     */
    public DevicePropertyDao(SQLiteDatabase db) {
        database = db;
    }

    /**
     * Find value string.
     *
     * @param deviceId the device id
     * @param property the property
     * @return the string
     */
    public String findValue(String deviceId, String property) {
        String value = null;
        // Column order comes from DevicePropertyDbHelper.columns, and readEntry reads by position.
        Cursor cursor = database.query(DevicePropertyDbHelper.TABLE_NAME, DevicePropertyDbHelper.columns,
                DevicePropertyDbHelper.KEY_ID + "=? AND " + DevicePropertyDbHelper.KEY_PROPERTY + "=?", new String[]{deviceId,property},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Returns the first non-null value among matching rows. Returns null when no row
                // matches or every match holds NULL.
                do {
                    AbstractMap.SimpleEntry<String,String> entry = readEntry(cursor);
                    value = entry.getValue();
                } while (value == null && cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Read entry abstract map . simple entry.
     *
     * @param cursor the cursor
     * @return the abstract map . simple entry
     */
    protected AbstractMap.SimpleEntry<String,String> readEntry(Cursor cursor) {
        // the device id column is read but not used
        cursor.getString(0);
        // Positions 1 and 2 rely on the column order device id, property, value.
        String property = cursor.getString(1);
        String value = cursor.getString(2);
        return new AbstractMap.SimpleEntry<>(property,value);
    }

    /**
     * Save property.
     *
     * @param deviceId the device id
     * @param property the property
     * @param value    the value
     */
    public void saveProperty(String deviceId, String property, String value) {
        // A null device id is ignored and nothing is written.
        if (deviceId != null) {
            // Delete and insert share one transaction, so the replacement of an existing row is
            // applied as a unit.
            database.beginTransaction();
            database.delete(DevicePropertyDbHelper.TABLE_NAME, DevicePropertyDbHelper.KEY_ID + "=? and " + DevicePropertyDbHelper.KEY_PROPERTY + "=?", new String[]{deviceId,property});
            ContentValues values = new ContentValues();
            values.put(DevicePropertyDbHelper.KEY_ID, deviceId);
            values.put(DevicePropertyDbHelper.KEY_PROPERTY, property);
            values.put(DevicePropertyDbHelper.KEY_VALUE, value);
            database.insert(DevicePropertyDbHelper.TABLE_NAME, null, values);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }
}
