/*
 * Opens the SQLite database named "Account" at schema version 4 and defines its one table of six
 * TEXT columns. The accountColumns array lists those columns in table order, and AccountDao reads
 * rows by that order. For the version pairs accepted by isSupportedUpgrade an upgrade keeps the
 * table; any other upgrade drops it and recreates it empty, which loses every stored account.
 */
package com.dorsano.zcastle.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AccountDbHelper extends SQLiteOpenHelper {
  
  /**
   * AccountDao.readRow reads these columns by position, so this order must stay in step with it.
   */
  static final String[] accountColumns = {
    "acct_type",
    "acct_id",
    "username",
    "password",
    "manual_defined",  
    "local_only" 
  };

  
  public AccountDbHelper(Context context) {
    super(context, "Account", null, 4);
  }
  
  
  // Version pairs for which the existing table is kept on upgrade
  private boolean isSupportedUpgrade(int oldVersion, int newVersion) {
    // For example, 4 to 6 and 5 to 6 keep the table, while 3 to 4 returns false and leads to a
    // rebuild.
    if(oldVersion == 4) {
      if(newVersion == 4 || newVersion == 6) return true;
    } else if(oldVersion == 5 && newVersion == 6) {
      return true;
    }
    return false;
  }

  
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(
      "create table Account ( "
    + "    acct_type      TEXT,  "
    + "    acct_id        TEXT,  "
    + "    username       TEXT,  "
    + "    password       TEXT,  "
    + "    manual_defined TEXT,"
    + "    local_only     TEXT "
    + ")");
  }

  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Every other pair drops the table and creates it again, discarding all rows.
    if(isSupportedUpgrade(oldVersion, newVersion)) return;
    db.execSQL("drop table Account");
    onCreate(db);
  }


}
