/*
 * Maps the root XML element: its name, id and serial attributes plus lists of devices, rooms and
 * scenes, which Simple XML reads into sets.
 */
package app.config.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.HashSet;
import java.util.Set;

@Root(name="root")
public class ConfigRoot
{

  @Attribute
  protected String name = "";
  @Attribute
  protected String id = "";
  @Attribute
  protected String serial = "";



  /**
   * These are HashSets, so iterating them does not follow the element order in the XML.
   */
  @ElementList
  protected Set<Device> devices = new HashSet();
  @ElementList
  protected Set<Room> rooms = new HashSet();
  @ElementList
  protected Set<Scene> scenes = new HashSet();

  public String getSerial() {
    return this.serial;
  }

  public Set<Device> getDevices() {
    return this.devices;
  }

  public String getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public Set<Room> getRooms() {
    return this.rooms;
  }

  public Set<Scene> getScenes() { return this.scenes; }

  /**
   * This is the only setter, and ConfigStore.setRootId uses it to store the house mode.
   */
  public void setId(String id) {
    this.id = id;
  }
}
