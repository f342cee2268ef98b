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

  public app.license.model.Room toRoom()
  {
    app.license.model.Room room = new app.license.model.Room();
    room.setName(this.name);
    room.setId(this.id);
    return room;
  }
}
