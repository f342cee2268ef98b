/*
 * Saves HubDevice details for each account in the GatewayDevice table and rebuilds them as
 * GatewayDeviceRecord objects that pair an account id with a device. insert first removes any row
 * for the same account and device id, so saving a device again replaces its row. Both readers pass
 * GatewayDeviceDbHelper.gatewayDeviceColumns, which lets readRow read positions 0 to 15 in that
 * order. The API version is stored as its toString text and read back through ApiVersion.valueOf.
 * The device's active flag is kept in the include_floor column as "true" or "false".
 */
package com.dorsano.zcastle.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.core.model.DeviceRecord;
import app.core.model.HubDevice;
import app.license.ApiVersion;

import java.util.ArrayList;
import java.util.List;

public class GatewayDeviceDao {
  protected final static String TAG = "com.dorsano.zcastle.service.database.b0";
  
  protected SQLiteDatabase database;

  
  public GatewayDeviceDao(SQLiteDatabase database) {
    this.database = database;
  }

  
  /**
   * A null record is ignored. The delete call opens its own transaction inside this one;
   * SQLiteDatabase nests them, and nothing is committed until the outer endTransaction runs.
   */
  public void insert(DeviceRecord deviceRecord) {
    if(deviceRecord != null) {
      database.beginTransaction();
      ContentValues values = new ContentValues();
      HubDevice device = deviceRecord.getDevice();
      // getAccess() and getDevice() are dereferenced here, so neither may return null.
      deleteByAccountAndDevice(deviceRecord.getAccess().getUuid(), device.getDeviceId());
      values.put("acct_id", deviceRecord.getAccess().getUuid());
      values.put("device_type",device.getHubType());
      values.put("device_id", device.getDeviceId());
      values.put("name", device.getName());
      // With no API version the column stays NULL, and readRow then leaves the device's API
      // version unset.
      if(device.getApiVersion() != null) values.put("api_version", device.getApiVersion().toString());
      values.put("vera_server", device.getVeraServer());
      values.put("vera_alt_server", device.getVeraAltServer());
      values.put("internal_ip", device.getInternalIp());
      values.put("external_ip", device.getExternalIp());
      values.put("server_device_host", device.getServerDeviceHost());
      values.put("server_event_host", device.getServerEventHost());
      values.put("server_relay_host", device.getServerRelayHost());
      values.put("server_support_host", device.getServerSupportHost());
      values.put("server_storage_host", device.getServerStorageHost());
      values.put("local_port", device.getLocalPort());
      // The active flag is written as "true" or "false", which readRow parses back with
      // Boolean.valueOf.
      values.put("include_floor", String.valueOf(device.isActive()));
      database.insert("GatewayDevice", null, values);
      Log.d(TAG, "Internal IP: " + device.getInternalIp());
      database.setTransactionSuccessful();
      database.endTransaction();
    }
  }
  
  /**
   * Does nothing when either id is null. Otherwise it removes every row that matches both ids.
   */
  public void deleteByAccountAndDevice(String accountId, String deviceId) {
    if(accountId != null && deviceId != null) {
      database.beginTransaction();
      database.delete("GatewayDevice", "acct_id=? and device_id=?", new String[] { accountId, deviceId });
      database.setTransactionSuccessful();
      database.endTransaction();
    }
  }

  
  /**
   * Removes every device row of the account.
   */
  public void deleteByAccount(String accountId) {
    database.beginTransaction();
    database.delete("GatewayDevice", "acct_id=?", new String[] { accountId });
    database.setTransactionSuccessful();
    database.endTransaction();
  }

  
  /**
   * The indexes follow gatewayDeviceColumns: 14 is local_port, read as an int, and 15 is
   * include_floor.
   */
  protected GatewayDeviceRecord readRow(Cursor cursor) {
    String accountId = cursor.getString(0);
    String hubType = cursor.getString(1);
    String deviceId = cursor.getString(2);
    String name = cursor.getString(3);
    String apiVersion = cursor.getString(4);
    String veraServer = cursor.getString(5);
    String veraAltServer = cursor.getString(6);
    String internalIp = cursor.getString(7);
    String externalIp = cursor.getString(8);
    String serverDeviceHost = cursor.getString(9);
    String serverEventHost = cursor.getString(10);
    String serverRelayHost = cursor.getString(11);
    String serverSupportHost = cursor.getString(12);
    String serverStorageHost = cursor.getString(13);
    int localPort = cursor.getInt(14);
    String includeFloor = cursor.getString(15);
    HubDevice device = new HubDevice();
    device.setHubType(hubType);
    device.setDeviceId(deviceId);
    device.setName(name);
    // A NULL api_version skips the setter. Text that ApiVersion.valueOf does not accept makes it
    // throw.
    if(apiVersion != null) device.setApiVersion(ApiVersion.valueOf(apiVersion));
    device.setVeraServer(veraServer);
    device.setVeraAltServer(veraAltServer);
    device.setInternalIp(internalIp);
    device.setExternalIp(externalIp);
    device.setServerDeviceHost(serverDeviceHost);
    device.setServerEventHost(serverEventHost);
    device.setServerRelayHost(serverRelayHost);
    device.setServerSupportHost(serverSupportHost);
    device.setServerStorageHost(serverStorageHost);
    device.setLocalPort(localPort);
    // Boolean.valueOf returns true only for "true" in any case, so NULL or any other text marks
    // the device inactive.
    device.setActive(Boolean.valueOf(includeFloor));
    return new GatewayDeviceRecord(accountId, device);
  }

  
  /**
   * Returns an empty list when the account has no rows. The finally block closes the cursor even
   * when readRow throws partway through.
   */
  public List<GatewayDeviceRecord> getByAccount(String accountId) {
    List<GatewayDeviceRecord> deviceList = new ArrayList<GatewayDeviceRecord>();
    Cursor cursor = database.query("GatewayDevice", GatewayDeviceDbHelper.gatewayDeviceColumns, "acct_id=?", new String[] { accountId }, null, null, null);
    if(cursor != null) {
      try {
        if(cursor.moveToFirst()) {
          do {
            GatewayDeviceRecord device = readRow(cursor);
            deviceList.add(device);
          } while(cursor.moveToNext());
        }
      } finally {
        if(!cursor.isClosed()) cursor.close();
      }
    }
    return deviceList;
  }

  
  /**
   * Same as getByAccount but with no filter, so the list holds the devices of every account.
   */
  public List<GatewayDeviceRecord> getAll() {
    List<GatewayDeviceRecord> deviceList = new ArrayList<GatewayDeviceRecord>();
    Cursor cursor = database.query("GatewayDevice", GatewayDeviceDbHelper.gatewayDeviceColumns, null, null, null, null, null);
    if(cursor != null) {
      try {
        if(cursor.moveToFirst()) {
          do {
            GatewayDeviceRecord device = readRow(cursor);
            deviceList.add(device);
          } while(cursor.moveToNext());
        }
      } finally {
        if(!cursor.isClosed()) cursor.close();
      }
    }
    return deviceList;
  }
  


}
