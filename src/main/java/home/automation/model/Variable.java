/*
 * Holds one state entry of a node: an id, a variable name, a value and a service. Only the id
 * counts for equality and hashing, so two entries with the same id but different values are equal.
 * Node reads the name and value to detect capability lists.
 */
package home.automation.model;

import java.util.Objects;

public class Variable {

  /** Id of this variable */
  protected String id;

  /** Variable of this current state */
  protected String variable;

  /** Value of this current state */
  protected String value;

  /** Service of this current state */
  protected String service;

  public String getService() {
    return service;
  }

  public String getValue() {
    return value;
  }

  public String getVariable() {
    return variable;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setService(String service) {
    this.service = service;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public void setVariable(String variable) {
    this.variable = variable;
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    if(obj == null || Variable.class != obj.getClass()) {
      return false;
    }
    Variable other = (Variable) obj;
    // Two variables with null ids are equal.
    return Objects.equals(this.id, other.id);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }
  
  @Override
  public String toString() {
    // The service is left out of the text.
    return "id: " + id + " variable: " + variable +  " value: " + value;
  }

}
