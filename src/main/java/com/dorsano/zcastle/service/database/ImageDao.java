/*
 * Caches image bytes for each pair of service id and device id in the Image table. saveImage
 * replaces the image for a pair, getImage returns it, and clear empties the table.
 */
package com.dorsano.zcastle.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ImageDao {
  protected SQLiteDatabase database;

  
  public ImageDao(SQLiteDatabase database) {
    this.database = database;
  }


  public void clear() {
    database.beginTransaction();
    database.delete("Image", null, null);
    database.setTransactionSuccessful();
    database.endTransaction();
  }
  
  
  /**
   * Column 2 is image_data in the imageColumns order. Returns null when no row matches. If several
   * rows match, the loop keeps the blob of the last one.
   */
  public byte[] getImage(String serviceId, String deviceId) {
    byte[] imageData = null;
    Cursor cursor = database.query("Image", ImageDbHelper.imageColumns,"service_id=? AND device_id=?", new String[] { serviceId, deviceId }, null, null, null);
    if(cursor != null) {
      if(cursor.moveToFirst()) {
        do {
          imageData = cursor.getBlob(2);
        } while(cursor.moveToNext());
      }
      if(!cursor.isClosed()) cursor.close();
    }
    return imageData;
  }
  


  public void saveImage(String serviceId, String deviceId, byte[] imageBytes) {
    // If any argument is null, nothing is written and the existing image stays.
    if(serviceId != null && deviceId != null && imageBytes != null) {
      database.beginTransaction();
      // The delete and insert share one transaction, so after a save this pair has exactly one
      // row.
      database.delete("Image", "service_id=? AND device_id=?", new String[] { serviceId, deviceId });
      insertImage(serviceId, deviceId, imageBytes);
      database.setTransactionSuccessful();
      database.endTransaction();
    }
  }
  
  
  /**
   * Opens no transaction of its own; saveImage supplies one around it.
   */
  protected void insertImage(String serviceId, String deviceId, byte[] imageBytes) {
    ContentValues values = new ContentValues();
    values.put("image_data", imageBytes);
    values.put("service_id", serviceId);
    values.put("device_id", deviceId);
    database.insert("Image", null, values);
  }


}
