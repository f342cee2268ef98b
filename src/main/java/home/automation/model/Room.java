/*
 * Holds a room's id and name. Equality and hashing use only the id, and two rooms with null ids
 * are equal.
 */
package home.automation.model;

import java.util.Objects;

public class Room {

  /** Id of this room */
  protected String id;

  /** Name of this room */
  protected String name;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setId(String id) {
    this.id = id;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    // The exact class must match, so a subclass instance is never equal to a Room.
    if(obj == null || Room.class != obj.getClass()) {
      return false;
    }
    Room other = (Room) obj;
    return Objects.equals(this.id, other.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }
  
  @Override
  public String toString() {
    return "id: " + id + " name: " + name;
  }
}
