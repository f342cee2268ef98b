/*
 * Keeps one AuthToken per pair of device type and username in the AuthToken table. save replaces
 * any earlier row for the pair inside one transaction. getByDeviceAndUser reads the row back by
 * position, using the AuthTokenDbHelper.authTokenColumns projection.
 */
package com.dorsano.zcastle.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.wink.api.AuthToken;

public class AuthTokenDao {
  protected SQLiteDatabase database;

  
  public AuthTokenDao(SQLiteDatabase database) {
    this.database = database;
  }


  /**
   * Returns null when no row matches. readRow always returns an object, so the loop stops after
   * the first matching row.
   */
  public AuthToken getByDeviceAndUser(String deviceType, String username) {
    AuthToken token = null;
    Cursor cursor = database.query("AuthToken", AuthTokenDbHelper.authTokenColumns, "device_type=? AND username=?", new String[] {deviceType, username}, null, null, null);
    if(cursor != null) {
      if(cursor.moveToFirst()) {
        do {
          token = readRow(cursor);
        } while(token == null && cursor.moveToNext());
      }
      if(!cursor.isClosed()) cursor.close();
    }
    return token;
  } 
    
  
  /**
   * Positions 2 to 4 hold the access token, refresh token and token type, in the order of
   * authTokenColumns.
   */
  protected AuthToken readRow(Cursor cursor) {
    String deviceType = cursor.getString(0);
    String username = cursor.getString(1);
    String accessToken = cursor.getString(2);
    String refreshToken = cursor.getString(3);
    String tokenType = cursor.getString(4);
    
    return new AuthToken(accessToken, refreshToken, tokenType);
  }   


  /**
   * Nothing is saved when deviceType is null. If anything throws before setTransactionSuccessful,
   * for example a null token, endTransaction in finally rolls back the delete as well, so the old
   * row survives.
   */
  public void save(String deviceType, String username, AuthToken token) {
    if(deviceType != null) {
      database.beginTransaction();
      try {
        database.delete("AuthToken", "device_type=? and username=?", new String[] { deviceType, username });
        ContentValues values = new ContentValues();
        values.put("device_type", deviceType);
        values.put("username", username);
        values.put("access_token", token.getAccessToken());
        values.put("refresh_token", token.getRefreshToken());
        values.put("token_type", token.getTokenType());

        database.insert("AuthToken", null, values);
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } 
  }


}
