package app.config.model;

@h.b.a.n(name="room")
public class Room
{

  @h.b.a.a_2
  protected String name = "";
  @h.b.a.a_2
  protected String id = "";

  public home.automation.model.Room toRoom()
  {
    home.automation.model.Room room = new home.automation.model.Room();
    room.setName(this.name);
    room.setId(this.id);
    return room;
  }
}
