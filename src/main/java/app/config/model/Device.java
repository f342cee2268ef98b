/*
 * Maps a device element and its nested states, and converts itself into the home.automation Device
 * model for ConfigService.getUserData.
 */
package app.config.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.HashSet;
import java.util.Set;

@Root(name="device")
public class Device
{

  @Attribute
  protected String id = "";
  @Attribute
  protected String number = "";
  @Attribute
  protected String label = "";
  @Attribute
  protected String model = "";

  @Attribute
  protected String type = "";
  @Attribute
  protected String room = "";
  @Attribute
  protected String name = "";

  /**
   * A HashSet that uses State.equals, so states that share a key end up as one entry.
   */
  @ElementList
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
      // The category comes from the number attribute, and a number that does not parse leaves the
      // category unset.
      device.setCategory(Integer.parseInt(this.number));
    }
    catch (NumberFormatException e)
    {
    }
    // Attributes are copied under different names: name goes to type, room to description, label
    // to name, and model to room.
    device.setDeviceType(this.type);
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
