/*
 * Answers home-automation requests from a configuration held in memory. The constructor loads the
 * XML into the ConfigStore singleton, which it shares with ConfigLoader, so every instance sees
 * and changes the same data. Commands that change state pass a service id, a device id, a command
 * name and a value to ConfigStore.applyCommand, which rewrites the matching state values.
 * getUserData turns the stored root, with its devices, rooms and scenes, into a HomeConfig.
 */
package app.config;

import android.util.Log;

import app.config.model.Device;
import app.config.model.Room;
import app.config.model.Scene;
import app.license.VeraClient;
import home.automation.model.Choice;
import home.automation.model.HomeConfig;
import home.automation.model.SystemState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class ConfigService extends VeraClient
{
  ConfigLoader loader ;

  /**
   * Loading happens in the constructor, so this XML's root is in the store before any other method
   * runs. If parsing fails, the store keeps whatever root it already had, which starts as null.
   * Calls that use the root then throw NullPointerException.
   */
  public ConfigService(String configXml) {
    this.loader = new ConfigLoader();

    this.loader.load(configXml);
  }

  public String runScene(String sceneId)
  {
    return null;
  }

  public String setThermostatMode(String deviceId, ThermostatMode mode)
  {
    return null;
  }

  public String setFanMode(String deviceId, FanMode mode)
  {
    return null;
  }

  /**
   * For a device whose type does not contain Dim, this writes the number as text into each state
   * whose type is the cool-setpoint service and whose name is Status or CurrentSetpoint.
   */
  public String setCoolSetpoint(String deviceId, int targetCoolTemp)
  {
    this.loader.store.applyCommand("urn:upnp-org:serviceId:TemperatureSetpoint1_Cool", deviceId, "SetCurrentSetpoint",
        String.valueOf(targetCoolTemp));

    return null;
  }

  public String setHeatSetpoint(String deviceId, int targetHeatTemp)
  {
    return null;
  }

  /**
   * Records the mode string as the root id, which getUserData later parses as the mode. The return
   * value is a new random UUID.
   */
  public String setHouseMode(String newMode)
  {
    this.loader.store.setRootId(newMode);
    return UUID.randomUUID().toString();
  }

  /**
   * Chooses the command name that applyCommand acts on. Unknown services fall back to SetTarget,
   * the same as switches and door locks. For example, Dimming1 with value 50 sends
   * SetLoadLevelTarget, which on a dimmer sets only LoadLevelStatus, to 50.
   */
  public String setServiceValue(String deviceId, String serviceId, String newValue)
  {
    String cmd;
    switch (serviceId) {
      case "urn:upnp-org:serviceId:Dimming1": {
          cmd = "SetLoadLevelTarget";
          break;
      }
      case "urn:micasaverde-com:serviceId:DoorLock1":
      case "urn:upnp-org:serviceId:SwitchPower1": {
          cmd = "SetTarget";
          break;
      }
      case "urn:micasaverde-com:serviceId:SecuritySensor1": {
          cmd = "SetArmed";
          break;
      }
      default: {
          cmd = "SetTarget";
      }
    }
    this.loader.store.applyCommand(serviceId, deviceId, cmd , newValue);
    return null;
  }

  public HomeConfig getUserData()
  {
    HomeConfig config = new HomeConfig();
    try
    {
      // The mode is the root id parsed as an int, with 1 used when it is not a number.
      config.setMode(Integer.parseInt(this.loader.store.getRootConfig().getId()));
    }
    catch (NumberFormatException e)
    {
      config.setMode(1);
      Log.i(TAG, "Unable to parse mode from: " + this.loader.store.getRootConfig().getId(), e);
    }
    // The version is parsed from the root's name attribute, with 15 used when it is not a number.
    try
    {              config.setVersion(Integer.parseInt(this.loader.store.getRootConfig().getName()));
    }
    catch (NumberFormatException e)
    {
      config.setVersion(15);
      Log.i(TAG, "Unable to parse mode change delay secs: " + this.loader.store.getRootConfig().getName());
    }



    config.setName(this.loader.store.getRootConfig().getSerial());

    // Each model object converts itself through its own to-method, and the raw collections are
    // handed to HomeConfig's add methods.
    Collection devices = new ArrayList();
    for (Device d : this.loader.store.getRootConfig().getDevices())
    {
      devices.add(d.toDevice());
    }
    config.addDevices(devices);

    Set<Room> rooms = this.loader.store.getRootConfig().getRooms();
    Collection rms = new ArrayList();
    for (Room r : rooms) {
      rms.add(r.toRoom());
    }
    config.addRooms(rms);

    Set<Scene> scenes = this.loader.store.getRootConfig().getScenes();
    Collection scns = new ArrayList();
    for (Scene s : scenes)
    {
      scns.add(s.toScene());
    }
    config.addScenes(scns);

    return config;
  }

  public String moveCamera(String id, PtzDirection dir) {
    return null;
  }

  public boolean isLocalReachable() {
    return true;
  }

  public SystemState fetchStatus() {
    return null;
  }

  public byte[] getCameraImage(String id) {
    return null;
  }

  public void setLocalMode(boolean checked)
  {
  }

  public List<Choice> getHouseModes()
  {
    return super.getHouseModes();
  }
}
