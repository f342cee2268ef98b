/*
 * Maps one state element of a device. ConfigStore rewrites its value in place, and toState copies
 * key, type, value and name into a Variable.
 */
package app.config.model;

import home.automation.model.Variable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name="state")
public class State
{

  @Attribute
  protected String type;

  @Attribute
  protected String name;

  @Attribute
  protected String value;



  @Attribute
  protected String key;

  public String getName()
  {
    return this.name;
  }

  public String getType()
  {
    return this.type;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public Variable toState()
  {
    Variable state = new Variable();
    state.setId(this.key);
    state.setService(this.type);
    state.setValue(this.value);
    state.setVariable(this.name);
    return state;
  }

  /**
   * Equality compares only the key, so two states with the same key count as one in a device's
   * set.
   */
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (State.class != obj.getClass())
      return false;
    State other = (State)obj;
    if (!this.key.equals(other.key))
      return false;
    return true;
  }

  public int hashCode()
  {
    // This matches equals by hashing only the key, and a null key hashes to -1.
    return this.key == null ? -1 : this.key.hashCode();
  }
}
