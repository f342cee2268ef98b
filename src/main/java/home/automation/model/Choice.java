/*
 * Holds an integer id with a display name. Equality and hashing use only the id, so two choices
 * with the same id but different names are equal.
 */
package home.automation.model;

public class Choice {

  /** Choice id **/
  protected int id;
  
  /** Choice name **/
  protected String name;
  
  public Choice() {
    super();
  }
  
  public Choice(int id, String name) {
    this.id = id;
    this.name = name;
  }

  public int getId() {
    return id;
  }
  
  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    if(obj == null || Choice.class != obj.getClass()) {
      return false;
    }
    Choice other = (Choice) obj;
    if(this.id != other.id) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // The id itself serves as the hash, which stays consistent with equals.
    return id;
  }
  
  @Override
  public String toString() {
    return name;
  }
  
}
