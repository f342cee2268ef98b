/*
 * Holds the one parsed ConfigRoot for the process and applies device commands to it by rewriting
 * state values in place. Every accessor synchronizes on the single instance, so a command's scan
 * of devices and states cannot interleave with other store calls.
 */
package app.config;

import app.config.model.ConfigRoot;
import app.config.model.Device;
import app.config.model.State;

import java.util.Set;

public class ConfigStore
{
  /**
   * Created eagerly, and the private constructor keeps it the only instance.
   */
  protected static final ConfigStore INSTANCE = new ConfigStore();
  protected ConfigRoot rootConfig = null;

  private ConfigStore()
  {
  }

  public static synchronized ConfigStore getInstance()
  {
    return INSTANCE;
  }

  public synchronized ConfigRoot getRootConfig()
  {
    return this.rootConfig;
  }

  public synchronized void setRootConfig(ConfigRoot config)
  {
    this.rootConfig = config;
  }

  /**
   * A root must already be set, or this throws NullPointerException.
   */
  public synchronized void setRootId(String id)
  {
    this.rootConfig.setId(id);
  }

  /**
   * Updates states of every device whose id equals deviceId. Devices whose type contains Dim
   * follow the dimmer rules below. All other devices take the raw value, but only in states whose
   * type equals serviceId and whose name is Status or CurrentSetpoint.
   */
  public synchronized void applyCommand(String serviceId, String deviceId, String methodCmd, String value)
  {
    Set<Device> devices = this.rootConfig.getDevices();
    if (devices != null)
      for (Device device : devices)
        if (device.getId().equals(deviceId))
        {
          Set<State> states = device.getStates();
          if (states != null)
            for (State state : states)
            {
              if (device.getType().contains("Dim"))
              {
                if (methodCmd.equals("SetTarget"))
                {
                  // A value that is not a number leaves -1 here, which sets both Status and
                  // LoadLevelStatus to 0.
                  int targetValue = -1;
                  try
                  {
                    targetValue = Integer.parseInt(value);
                  }
                  catch (NumberFormatException e)
                  {
                  }

                  // the mapped value applies to this state only; other states keep the raw value
                  String stateValue;
                  // Status becomes 1 for any target above 0 and 0 otherwise. For example, a target
                  // of 50 gives 1.
                  if (state.getName().equals("Status"))
                  {
                    if (targetValue > 1)
                      stateValue = "1";
                    else if (targetValue <= 0)
                      stateValue = "0";
                    else
                      stateValue = "1";
                    state.setValue(stateValue);
                    continue;
                  }
                  else if (state.getName().equals("LoadLevelStatus"))
                  {
                    // Targets 1 and 0 become 100 and 0. A larger target, such as 60, falls through
                    // and is stored raw as 60.
                    if (targetValue <= 1)
                    {
                      if (targetValue == 1)
                        stateValue = "100";
                      else
                        stateValue = "0";
                      state.setValue(stateValue);
                      continue;
                    }
                  }
                  else
                  {
                    // SetTarget leaves every other state of a dimmer unchanged.
                    continue;
                  }
                } else {
                    // On a dimmer, only SetLoadLevelTarget (matched without regard to case) passes
                    // this check, and it writes the raw value to LoadLevelStatus alone.
                    if (!methodCmd.equalsIgnoreCase("SetLoadlevelTarget")) {
                        continue;
                    }
                    else if ((!state.getName().equals("LoadLevelStatus"))) {
                        continue;
                    }
                }
              } else if (!serviceId.equals(state.getType())
                  || !(state.getName().equals("Status") || state.getName().equals("CurrentSetpoint")))
              {
                continue;
              }

              state.setValue(value);
            }
        }
  }
}
