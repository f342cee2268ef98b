/*
 * Keeps string values in a HashMap keyed by the DataKey enum. A key that was never set reads as
 * null, and setting a key again replaces its value.
 */
package app.device.control;

import java.util.HashMap;
import java.util.Map;

public class DataStore {
    protected Map<DataKey, String> data;

    public DataStore() {
        data = new HashMap<>();
    }

    public String getData(DataKey key) {
        return data.get(key);
    }

    public void setData(DataKey key, String value) {
        data.put(key, value);
    }

    public enum DataKey {
        USER_DATA,
        DATA,
    }
}
