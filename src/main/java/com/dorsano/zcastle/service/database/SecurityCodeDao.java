/*
 * Reads and writes security codes in the SecurityCode table through a caller-supplied
 * SQLiteDatabase, converting rows to app.core.model.SecurityCode and back. save replaces a code by
 * name: in one transaction it deletes any row with that name and then inserts the new one, because
 * the table itself has no key. insert and readRow both follow the column layout of
 * SecurityCodeDbHelper.
 */
package com.dorsano.zcastle.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for persistent Security Codes.
 */
public class SecurityCodeDao {

    /**
     * The Database.
     */
    protected SQLiteDatabase database;

    /**
     * Instantiates a new Security code dao.
     *
     * @param db the db
     */
    public SecurityCodeDao(SQLiteDatabase db) {
        database = db;
    }

    /**
     * Delete by name.
     *
     * @param name the name
     */
    public void deleteByName(String name) {
        database.beginTransaction();
        // Removes every row with this name. A name that has no row changes nothing.
        database.delete(SecurityCodeDbHelper.TABLE_NAME, SecurityCodeDbHelper.KEY_NAME + "=?", new String[]{name});
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Read row security code.
     *
     * @param cursor the cursor
     * @return the security code
     */
    protected app.core.model.SecurityCode readRow(Cursor cursor) {
        // Positions follow SecurityCodeDbHelper.columns, which getAll passes as the projection: 0
        // is name, 1 is code and 2 is access level.
        String name = cursor.getString(0);
        long code = cursor.getLong(1);
        // The level is stored as the enum constant's name, so valueOf throws if the stored text
        // matches no AccessLevel constant.
        app.core.model.SecurityCode.AccessLevel level = app.core.model.SecurityCode.AccessLevel.valueOf(cursor.getString(2));
        return new app.core.model.SecurityCode(name, code, level);
    }

    /**
     * Gets all.
     *
     * @return the all
     */
    public List<app.core.model.SecurityCode> getAll() {
        List<app.core.model.SecurityCode> list = new ArrayList<>();
        Cursor cursor = database.query(SecurityCodeDbHelper.TABLE_NAME, SecurityCodeDbHelper.columns,
                null, null, null, null, null);
        if (cursor != null) {
            // An empty table skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    app.core.model.SecurityCode settings = readRow(cursor);
                    list.add(settings);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Save.
     *
     * @param settings the settings
     */
    public void save(app.core.model.SecurityCode settings) {
        if (settings != null) {
            database.beginTransaction();
            // Deleting first keeps at most one row per name, as long as every write goes through
            // save.
            database.delete(SecurityCodeDbHelper.TABLE_NAME, SecurityCodeDbHelper.KEY_NAME + "=?", new String[]{settings.getName()});
            insert(settings);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Insert.
     *
     * @param settings the settings
     */
    protected void insert(app.core.model.SecurityCode settings) {
        ContentValues values = new ContentValues();
        values.put(SecurityCodeDbHelper.KEY_NAME, settings.getName());
        values.put(SecurityCodeDbHelper.KEY_CODE, settings.getCode());
        // Stores the enum name so that readRow can rebuild the level with valueOf.
        values.put(SecurityCodeDbHelper.KEY_TYPE, settings.getAccess().name());
        database.insert(SecurityCodeDbHelper.TABLE_NAME, null, values);
    }
}
