/*
 * Parses a configuration XML string through ConfigReader and stores the first ConfigRoot it finds
 * in the shared ConfigStore singleton, where ConfigService later reads and changes it.
 */
package app.config;

import android.util.Log;

import app.config.model.ConfigRoot;

import java.util.List;

public class ConfigLoader
{
  private static final String TAG = ConfigLoader.class.getName();

  static
  {
    new ConfigLoader();
  }

  protected ConfigStore store = ConfigStore.getInstance();

  public void load(String configXml)
  {
    List<Object> cfgObjects = new ConfigReader().readConfig(configXml);
    processObjects(cfgObjects);
  }

  protected void processObjects(List<Object> cfgObjects)
  {
    Log.d(TAG, "Num cfg objects: " + cfgObjects.size());
    for (Object cfgObj : cfgObjects)
    {
      Log.d(TAG, "Config object: " + cfgObj);
      if ((cfgObj instanceof ConfigRoot))
      {
        this.store.setRootConfig((ConfigRoot)cfgObj);
        Log.d(TAG, "Found Root Configuration");
        // Only the first ConfigRoot is stored, and any later objects are ignored.
        break;
      }
    }
  }
}
