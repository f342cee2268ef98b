/*
 * Opens the "GatewayDevice" database at version 3 and defines a table of 16 columns, with
 * local_port as INTEGER and every other column as TEXT. An upgrade from 2 to 3 adds the
 * include_floor column and keeps existing rows. Any other upgrade drops the table and creates it
 * again empty.
 */
package com.dorsano.zcastle.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GatewayDeviceDbHelper extends SQLiteOpenHelper {
  
  /**
   * The order matches the create statement, and GatewayDeviceDao.readRow reads columns by these
   * positions.
   */
  static final String[] gatewayDeviceColumns = {
    "acct_id",
    "device_type",
    "device_id",
    "name",
    "api_version",
    "vera_server",
    "vera_alt_server",
    "internal_ip",
    "external_ip",
    "server_device_host",
    "server_event_host",
    "server_relay_host",
    "server_support_host",
    "server_storage_host",
    "local_port", 
    "include_floor" 
  };

  
  public GatewayDeviceDbHelper(Context context) {
    super(context, "GatewayDevice", null, 3);
  }

  
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(
      "create table GatewayDevice ( "
    + "   acct_id                 TEXT, "
    + "    device_type             TEXT, "
    + "    device_id               TEXT, "
    + "    name                    TEXT, "
    + "    api_version             TEXT, "
    + "   vera_server             TEXT, "
    + "   vera_alt_server         TEXT, "
    + "   internal_ip             TEXT, "
    + "   external_ip             TEXT, "
    + "   server_device_host      TEXT, "
    + "   server_event_host       TEXT, "
    + "   server_relay_host       TEXT, "
    + "   server_support_host     TEXT, "
    + "   server_storage_host     TEXT, "
    + "   local_port              INTEGER, "
    + "   include_floor           TEXT "
    + ")");
  }

  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if(oldVersion == 2 && newVersion == 3) {
      // Version 2 lacks include_floor; existing rows are set to true
      db.execSQL("alter table GatewayDevice ADD COLUMN include_floor TEXT");
      // Boolean.TRUE becomes the text "true", the same text insert writes, so readRow marks these
      // older rows active.
      db.execSQL("update GatewayDevice set include_floor='" + Boolean.TRUE + "'");
    } else {
      // "if exists" lets the rebuild go ahead even when the table is missing. For example, an
      // upgrade from 1 to 3 lands here and loses all rows.
      db.execSQL("drop table if exists GatewayDevice");
      onCreate(db);
    }
  }


}
