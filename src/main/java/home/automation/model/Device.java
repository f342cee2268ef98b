package home.automation.model;

/**
 * Identity comes from Node, so two devices are equal when their ids match and both are exactly
 * Device.
 */
public class Device extends Node {

  /** Name of the device */
  protected String name;

  /** Type of the device */
  protected String deviceType;

  /** Name of the room that the device is assigned to */
  protected String room;

  /** Category number of the device, -1 if unset */
  protected int category = -1;

  /**
   * Node compares runtime classes, so a Device never equals a Task with the same id.
   */
  @Override
  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  public int getCategory() {
    return category;
  }

  public String getDeviceType() {
    return deviceType;
  }
  
  public String getName() {
    return name;
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  public String getRoom() {
    return room;
  }

  public void setCategory(int category) {
    this.category = category;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  /** Not stored by this model. */
  public void setDescription(String description) {
  }

  /** Not stored by this model. */
  public void setType(String type) {
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRoom(String room) {
    this.room = room;
  }

  @Override
  public String toString() {
    // Node's text ends in a newline, so this leaves a blank line before the name.
    String text = super.toString();
    text += "\nname: " + name + "\nroom: " + room;
    return text;
  }

}
