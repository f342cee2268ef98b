/*
 * Maps a room element's name and id attributes and copies them into a new home.automation Room.
 */
package app.config.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="room")
public class Room
{

  @Attribute
  protected String name = "";
  @Attribute
  protected String id = "";

  public home.automation.model.Room toRoom()
  {
    home.automation.model.Room room = new home.automation.model.Room();
    room.setName(this.name);
    room.setId(this.id);
    return room;
  }
}
