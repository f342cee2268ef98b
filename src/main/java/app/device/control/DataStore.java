package app.device.control;

import java.util.HashMap;
import java.util.Map;

public class DataStore {
    protected Map<DataKey, String> data;

    public DataStore() {
        data = new HashMap<>();
    }

    public String getData(DataKey k) {
        return data.get(k);
    }

    public void setData(DataKey k, String d) {
        data.put(k, d);
    }

    public enum DataKey {
        USER_DATA,
        DATA,
    }
}
