package home.automation.model;

/**
 * Without equals or hashCode, scenes compare by identity even when their ids match.
 */
public class Scene {

  /** Id of this scene */
  protected String id;

  /** Name of this scene */
  protected String name;

  /** Room that the scene is assigned to */
  protected String room;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getRoom() {
    return room;
  }

  /** Not stored by this model. */
  public void setDescription(String description) {
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRoom(String room) {
    this.room = room;
  }
}
