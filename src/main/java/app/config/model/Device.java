package app.config.model;

import h.b.a.f_2;

import java.util.HashSet;
import java.util.Set;

@h.b.a.n(name="device")
public class Device
{

  @h.b.a.a_2
  protected String id = "";
  @h.b.a.a_2
  protected String number = "";
  @h.b.a.a_2
  protected String label = "";
  @h.b.a.a_2
  protected String model = "";

  @h.b.a.a_2
  protected String type = "";
  @h.b.a.a_2
  protected String room = "";
  @h.b.a.a_2
  protected String name = "";

  @f_2
  protected Set<State> states = new HashSet();

  public String getType()
  {
    return this.type;
  }

  public String getId()
  {
    return this.id;
  }

  public Set<State> getStates()
  {
    return this.states;
  }

  public home.automation.model.Device toDevice()
  {

    home.automation.model.Device device = new home.automation.model.Device();
    try
    {
      device.setIndex(Integer.parseInt(this.number));
    }
    catch (NumberFormatException e)
    {
    }
    device.setLabel(this.type);
    device.setType(this.name);
    device.setDescription(this.room);
    device.setName(this.label);
    device.setRoom(this.model);

    device.setId(this.id);
    for (State state : this.states)
    {
      device.addState(state.toState());
    }
    return device;
  }
}
