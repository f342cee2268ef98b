/*
 * Deserializes the XML text into one ConfigRoot with the Simple XML Persister and returns it
 * inside a list.
 */
package app.config;

import android.util.Log;

import org.simpleframework.xml.core.Persister;

import app.config.model.ConfigRoot;

import java.util.ArrayList;
import java.util.List;

public class ConfigReader
{
  private static final String TAG = ConfigReader.class.getName();

  public List<Object> readConfig(String configXml)
  {
    List<Object> container = new ArrayList<Object>();
    try
    {
      container.add(new Persister().read(ConfigRoot.class, configXml, false));
    }
    catch (Exception e)
    {
      Log.e(TAG, "Unable to read data configuration file " + "data.xml", e);
    }
    // If parsing fails, the list is empty, so the loader stores nothing.
    return container;
  }
}
