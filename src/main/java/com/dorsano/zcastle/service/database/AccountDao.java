/*
 * Stores Account objects as rows of the Account table, using a SQLiteDatabase passed in by the
 * caller, and turns rows back into Account objects. The flags manualDefined and localOnly are
 * written as the text "true" or "false" by String.valueOf and read back with parseBoolean. getAll
 * and getByAccountId both ask for AccountDbHelper.accountColumns, so readRow can read columns by
 * position in that order. Each write runs in a transaction of its own.
 */
package com.dorsano.zcastle.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.core.model.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {
  protected final static String TAG = "com.dorsano.zcastle.service.database.b";
  
  protected SQLiteDatabase database;

  
  public AccountDao(SQLiteDatabase database) {
    this.database = database;
  }
  
  
  /**
   * The match ignores case, so only "true" in any case gives true; "false" or any other text gives
   * false. The value must not be null, because equalsIgnoreCase is called on it.
   */
  protected static boolean parseBoolean(String value) {
    return value.equalsIgnoreCase("true");
  }

  
  /**
   * A null account is silently skipped. Nothing checks for an existing uuid, so inserting the same
   * account twice leaves two rows, and getByAccountId then returns whichever of them the cursor
   * yields first.
   */
  public void insert(Account account) {
    if(account != null) {
      Log.i(TAG, "Adding account: " + account.getPlatform() + " id: " + account.getUuid() + " manual: " + account.isManualDefined() + " localOnly: " + account.isLocalOnly());
      database.beginTransaction();
      ContentValues values = new ContentValues();
      values.put("acct_type", account.getPlatform());
      values.put("acct_id", account.getUuid());
      values.put("username", account.getUsername());
      values.put("password", account.getPassword());
      values.put("manual_defined", String.valueOf(account.isManualDefined()));
      values.put("local_only", String.valueOf(account.isLocalOnly()));
      database.insert("Account", null, values);
      database.setTransactionSuccessful();
      database.endTransaction();
    }
  }

  
  /**
   * Removes every row with this acct_id. When no row matches, the table is left as it was.
   */
  public void deleteByAccountId(String accountId) {
    database.beginTransaction();
    database.delete("Account", "acct_id=?", new String[] { accountId });
    database.setTransactionSuccessful();
    database.endTransaction();
  }
  
  
  /**
   * Indexes 0 to 5 follow the order of AccountDbHelper.accountColumns. Reordering that array
   * without changing these indexes would put values into the wrong fields.
   */
  protected Account readRow(Cursor cursor) {
    String accountType = cursor.getString(0);
    String accountId = cursor.getString(1);
    String username = cursor.getString(2);
    String password = cursor.getString(3);
    String manualDefined = cursor.getString(4);
    String localOnly = cursor.getString(5);
    return new Account(accountType, accountId, username, password, parseBoolean(manualDefined), parseBoolean(localOnly));
  }

  
  /**
   * Returns an empty list when the table has no rows, and closes the cursor before returning.
   */
  public List<Account> getAll() {
    List<Account> acctList = new ArrayList<Account>();
    Cursor cursor = database.query("Account", AccountDbHelper.accountColumns, null, null, null, null, null);
    if(cursor != null) {
      if(cursor.moveToFirst()) {
        do {
          Account acct = readRow(cursor);
          acctList.add(acct);
        } while(cursor.moveToNext());
      }
      if(!cursor.isClosed()) cursor.close();
    }
    return acctList;
  }
  
  
  /**
   * Returns null when no row matches. When several rows share the id, only the first one is read.
   */
  public Account getByAccountId(String accountId) {
    Account acct = null;
    Cursor cursor = database.query("Account", AccountDbHelper.accountColumns, "acct_id=?", new String[] { accountId }, null, null, null);
    if(cursor != null) {
      if(cursor.moveToFirst()) acct = readRow(cursor);
      if(!cursor.isClosed()) cursor.close();
    }
    return acct;
  }


}
