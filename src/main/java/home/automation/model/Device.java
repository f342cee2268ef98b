package home.automation.model;

public class Device extends Node {

  /** Name of the device */
  protected String name;

  /** Label of the device */
  protected String label;

  /** Name of the room that the device is assigned to */
  protected String room;

  /** Index of the device, -1 if unset */
  protected int index = -1;

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  public int getIndex() {
    return index;
  }

  public String getLabel() {
    return label;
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

  public void setIndex(int index) {
    this.index = index;
  }

  public void setLabel(String label) {
    this.label = label;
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
    String text = super.toString();
    text += "\nname: " + name + "\nroom: " + room;
    return text;
  }

}
