package app.config.model;

import h.b.a.f_2;

import java.util.HashSet;
import java.util.Set;

@h.b.a.n(name="root")
public class ConfigRoot
{

  @h.b.a.a_2
  protected String name = "";
  @h.b.a.a_2
  protected String id = "";
  @h.b.a.a_2
  protected String serial = "";



  @f_2
  protected Set<Device> devices = new HashSet();
  @f_2
  protected Set<Room> rooms = new HashSet();
  @f_2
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

  public void setId(String id) {
    this.id = id;
  }
}
