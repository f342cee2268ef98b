/*
 * Turns Wink list responses into app objects: parseDevices keeps the controllable object types as
 * DeviceDescriptors whose state comes from last_reading, and parseHubs keeps only hubs as
 * WinkDevice. Thermostat readings pass through parseThermostat, which uses toFahrenheit for each
 * temperature. Malformed JSON or a missing required field surfaces as an IOException, so callers
 * see one error type.
 */
package app.wink.api;

import app.core.model.DeviceDescriptor;
import app.core.model.DeviceType;
import app.core.model.DimmerSetting;
import app.core.model.LevelSetting;
import app.core.model.LockDevice;
import app.core.model.SwitchState;
import app.core.model.ThermostatMode;
import app.core.model.ThermostatState;
import app.util.TemperatureConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Wink API's lists, {"data":[...]}: each item has object_type, object_id, name, hub_id
 * (the hub the device belongs to; a hub names its own) and last_reading (the device's reported state).
 */
public class WinkResponseParser
{
    /**
     * Returns the switches, outlets, light bulbs, locks, thermostats and scenes of the list.
     * The device's key is "{object_id}:{the API path of its type}", e.g. "7:outlets".
     */
    public static List<DeviceDescriptor> parseDevices(String data) throws IOException
    {
        List<DeviceDescriptor> devices = new ArrayList<>();

        try
        {
            // A missing data array or a non-object item throws JSONException, which aborts the
            // whole list rather than skipping the item.
            JSONArray items = new JSONObject(data).getJSONArray("data");

            for (int i = 0; i < items.length(); i++)
            {
                JSONObject item = items.getJSONObject(i);
                JSONObject reading = item.optJSONObject("last_reading");
                String id = item.getString("object_id");
                String path;
                DeviceType type;

                // An item without last_reading gets an empty reading, so the opt reads below fall
                // back to their defaults: powered false, lock flag false, thermostat OFF.
                if (reading == null)
                {
                    reading = new JSONObject();
                }

                // The object type chooses both the app type and the API path in the key; binary
                // switches and outlets share SWITCH_ON_OFF and differ only by path.
                switch (item.getString("object_type"))
                {
                    case "binary_switch":
                        path = "binary_switches";
                        type = DeviceType.SWITCH_ON_OFF;
                        break;
                    case "outlet":
                        path = "outlets";
                        type = DeviceType.SWITCH_ON_OFF;
                        break;
                    case "light_bulb":
                        path = "light_bulbs";
                        type = DeviceType.SWITCH_DIMMER;
                        break;
                    case "lock":
                        path = "locks";
                        type = DeviceType.DOOR_LOCK;
                        break;
                    case "thermostat":
                        path = "thermostats";
                        type = DeviceType.THERMOSTAT;
                        break;
                    case "scene":
                        path = "scenes";
                        type = DeviceType.SCENE;
                        break;
                    default:
                        // hubs and devices the app doesn't control
                        continue;
                }

                // hub_id is optional and becomes null; the path suffix makes keys differ when two
                // types share an object_id, e.g. 7:outlets and 7:locks.
                DeviceDescriptor device = new DeviceDescriptor(item.optString("hub_id", null), id,
                        item.getString("name"), null, id + ":" + path);
                device.setType(type);

                // Scenes match none of these branches and get no state.
                if (type == DeviceType.SWITCH_ON_OFF)
                {
                    device.setState(new LevelSetting(reading.optBoolean("powered")));
                }
                else if (type == DeviceType.SWITCH_DIMMER)
                {
                    boolean powered = reading.optBoolean("powered");
                    // Brightness is scaled by 100 and rounded, e.g. 0.456 gives 46; an unpowered
                    // bulb gets level 0 whatever brightness it reports, and a missing brightness
                    // reads as 0.
                    DimmerSetting dimmer = new DimmerSetting(powered ? (int) Math.round(reading.optDouble("brightness", 0) * 100) : 0);
                    dimmer.setStateOn(powered);
                    device.setState(dimmer);
                }
                else if (type == DeviceType.DOOR_LOCK)
                {
                    device.setState(new LockDevice(reading.optBoolean("locked")));
                }
                else if (type == DeviceType.THERMOSTAT)
                {
                    device.setState(parseThermostat(reading));
                }

                devices.add(device);
            }
        }
        catch (JSONException e)
        {
            throw new IOException("Unreadable Wink device list", e);
        }

        return devices;
    }

    /**
     * Returns the hubs of the list, named by their hub_id, with the address they report.
     */
    public static List<WinkDevice> parseHubs(String data) throws IOException
    {
        List<WinkDevice> hubs = new ArrayList<>();

        try
        {
            JSONArray items = new JSONObject(data).getJSONArray("data");

            for (int i = 0; i < items.length(); i++)
            {
                JSONObject item = items.getJSONObject(i);

                // object_type is required on every item, and name and hub_id on hubs; any missing
                // one fails the whole list.
                if (item.getString("object_type").equals("hub"))
                {
                    JSONObject reading = item.optJSONObject("last_reading");
                    hubs.add(new WinkDevice(item.getString("name"), item.getString("hub_id"),
                            reading == null ? null : reading.optString("ip_address", null)));
                }
            }
        }
        catch (JSONException e)
        {
            throw new IOException("Unreadable Wink hub list", e);
        }

        return hubs;
    }

    /**
     * Reads a thermostat: powered and mode (cool_only, heat_only, auto), fan_mode (on, auto), and the
     * temperature, max_set_point (cooling) and min_set_point (heating) in °C, which the app shows in °F.
     */
    protected static ThermostatState parseThermostat(JSONObject reading) throws JSONException
    {
        ThermostatState thermostat = new ThermostatState();
        // optString gives an empty string for a missing mode, so the equals calls never see null
        // and a powered thermostat without a known mode becomes AUTO.
        String mode = reading.optString("mode");

        // Power is checked first: an unpowered or unreported thermostat is OFF whatever its mode.
        if (!reading.optBoolean("powered"))
        {
            thermostat.setThermoMode(ThermostatMode.OFF);
        }
        else if (mode.equals("cool_only"))
        {
            thermostat.setThermoMode(ThermostatMode.COOL);
        }
        else if (mode.equals("heat_only"))
        {
            thermostat.setThermoMode(ThermostatMode.HEAT);
        }
        else
        {
            thermostat.setThermoMode(ThermostatMode.AUTO);
        }

        // Any fan_mode but on, including none, maps to AUTO.
        thermostat.setFanMode(reading.optString("fan_mode").equals("on") ? SwitchState.ON : SwitchState.AUTO);
        thermostat.setCurrentTemp(toFahrenheit(reading, "temperature"));
        thermostat.setCoolSetTemp(toFahrenheit(reading, "max_set_point"));
        thermostat.setHeatSetTemp(toFahrenheit(reading, "min_set_point"));

        return thermostat;
    }

    protected static Integer toFahrenheit(JSONObject reading, String key) throws JSONException
    {
        // A missing key yields null rather than a converted default; e.g. 21.5 °C gives 70.7 °F,
        // rounded to 71. A non-numeric value throws JSONException, which parseDevices reports as
        // IOException.
        return reading.has(key) ? Math.round(TemperatureConverter.celsiusToFahrenheit((float) reading.getDouble(key))) : null;
    }
}
