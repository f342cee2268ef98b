/*
 * Opens the "AuthToken" database at version 1 with one table of five TEXT columns.
 * authTokenColumns gives the projection order that AuthTokenDao.readRow reads by position.
 */
package com.dorsano.zcastle.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AuthTokenDbHelper extends SQLiteOpenHelper {
  
  static final String[] authTokenColumns = {
    "device_type",
    "username",
    "access_token",
    "refresh_token",
    "token_type"
  };

  
  public AuthTokenDbHelper(Context context) {
    super(context, "AuthToken", null, 1);
  }
  
  

  
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(
      "create table AuthToken ( "
    + "   device_type                   TEXT, "
    + "    username                      TEXT, "
    + "    access_token                  TEXT, "
    + "    refresh_token                 TEXT, "
    + "    token_type                    TEXT "
    + "  )");
  }

  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any version change drops the table and recreates it empty, so every saved token is lost and
    // users must obtain tokens again.
    db.execSQL("drop table AuthToken");
    onCreate(db);
  }


}
