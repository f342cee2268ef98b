package app.config.model;

@h.b.a.n(name="room")
public class Room
{

  @h.b.a.a_2
  protected String name = "";
  @h.b.a.a_2
  protected String id = "";

  public app.license.model.Room toRoom()
  {
    app.license.model.Room room = new app.license.model.Room();
    room.setName(this.name);
    room.setId(this.id);
    return room;
  }
}
