/*
 * Opens the "Image" database at version 1 with one table holding two TEXT keys and a BLOB. Any
 * version change drops the table and creates it again, discarding all cached images.
 */
package com.dorsano.zcastle.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ImageDbHelper extends SQLiteOpenHelper {
  
  /**
   * Position 2, image_data, is what ImageDao.getImage reads.
   */
  static final String[] imageColumns = {
    "service_id",
    "device_id",
    "image_data"
  };

  
  public ImageDbHelper(Context context) {
    super(context, "Image", null, 1);
  }

  
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL(
      "create table Image ( "
    + "   service_id                  TEXT, "
    + "    device_id                   TEXT, "
    + "    image_data                  BLOB "
    + " )");
  }

  
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("drop table Image");
    onCreate(db);
  }


}
