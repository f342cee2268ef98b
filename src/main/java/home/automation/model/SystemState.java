/*
 * Snapshot of a system's home, gateway and controller ids, together with the state of each device
 * and scene. Device entries are Task nodes, so each one carries its variables, status and jobs.
 * The getters return the live lists, and only the device list has an add method.
 */
package home.automation.model;

import java.util.ArrayList;
import java.util.Collection;

public class SystemState {

  /** Home ID */
  protected String homeId;

  /** Gateway ID */
  protected String gatewayId;

  /** Controller id */
  protected String controllerId;

  /** Devices in this system */
  protected Collection<Task> devices;

  /** Scenes in this system */
  protected Collection<Scene> scenes;

  /**
   * Ids default to the string "0" rather than null.
   */
  public SystemState() {
    homeId = "0";
    gatewayId = "0";
    controllerId = "0";
    devices = new ArrayList<>();
    scenes = new ArrayList<>();
  }

  public void addDevices(Collection<Task> devices) {
    // Appends all given tasks, keeping their order and any duplicates.
    this.devices.addAll(devices);
  }

  public String getHomeId() {
    return homeId;
  }

  public Collection<Task> getDevices() {
    return devices;
  }

  public String getControllerId() {
    return controllerId;
  }

  public Collection<Scene> getScenes() {
    return scenes;
  }

  public String getGatewayId() {
    return gatewayId;
  }

  public void setHomeId(String homeId) {
    this.homeId = homeId;
  }

  public void setControllerId(String controllerId) {
    this.controllerId = controllerId;
  }

  public void setGatewayId(String gatewayId) {
    this.gatewayId = gatewayId;
  }

  @Override
  public String toString() {
    // Prints each device framed by a header line, then a scene section. Each scene prints as the
    // default Object text, since Scene does not override toString.
    StringBuilder sb = new StringBuilder();
    sb.append("Device States:");
    sb.append("\n");

    for (Task device : devices) {
      sb.append("*******  Device ********");
      sb.append("\n");
      sb.append(device);
      sb.append("\n");
      sb.append("\n");
    }
    sb.append("\n");

    sb.append("******* Scene States *********");
    sb.append("\n");

    for (Scene scene : scenes) {
      sb.append("Scene: ");
      sb.append(scene);
      sb.append("\n");
      sb.append("\n");
    }
    return sb.toString();
  }
}
