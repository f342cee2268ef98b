/*
 * Gathers a home's configuration: a mode, a name, a version, and lists of devices, rooms and
 * scenes. The lists start empty, and each add method appends a whole collection. The getters hand
 * out the live lists, so changes made through them show in this object and in toString.
 */
package home.automation.model;

import java.util.ArrayList;
import java.util.Collection;

public class HomeConfig {

  /** Mode, -1 if unset */
  protected int mode;

  /** List of devices in this system */
  protected Collection<Device> devices;

  /** List of rooms in this system */
  protected Collection<Room> rooms;

  /** List of scenes in this system */
  protected Collection<Scene> scenes;

  /** Version of this data */
  protected int version;

  /** Name of this data */
  protected String name;

  /**
   * Defaults are mode -1 (unset), version 1 and an empty name.
   */
  public HomeConfig() {
    mode = -1;
    devices = new ArrayList<>();
    rooms = new ArrayList<>();
    scenes = new ArrayList<>();
    name = "";
    version = 1;
  }

  public void addDevices(Collection<Device> devices) {
    // Appends in order and keeps duplicates, since the backing list is an ArrayList.
    this.devices.addAll(devices);
  }

  public void addRooms(Collection<Room> rooms) {
    this.rooms.addAll(rooms);
  }

  public void addScenes(Collection<Scene> scenes) {
    this.scenes.addAll(scenes);
  }

  public int getMode() {
    return this.mode;
  }

  public Collection<Device> getDevices() {
    return devices;
  }

  public int getVersion() {
    return version;
  }

  public Collection<Room> getRooms() {
    return rooms;
  }

  public Collection<Scene> getScenes() {
    return scenes;
  }

  public String getName() {
    return name;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    // Builds a text report: the mode, then each device followed by a dashed separator line, then
    // rooms and scenes one per line, with blank lines between sections.
    StringBuilder sb = new StringBuilder();

    sb.append("Mode: ");
    sb.append(mode);
    sb.append("\n");
    sb.append("\n");

    sb.append("Devices:");
    sb.append("\n");

    for (Device device : devices) {
      sb.append(device);
      sb.append("\n");
      sb.append("-------------------");
      sb.append("\n");
    }
    sb.append("\n");

    sb.append("Rooms:");
    sb.append("\n");

    for (Room r : rooms) {
      sb.append(r);
      sb.append("\n");
    }
    sb.append("\n");

    sb.append("Scenes:");
    sb.append("\n");

    for (Scene scene : scenes) {
      sb.append(scene);
      sb.append("\n");
    }
    return sb.toString();
  }
}
