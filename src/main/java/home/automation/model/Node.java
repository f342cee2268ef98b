/*
 * Models a node with an id, a list of state variables and a list of commands it supports. Adding a
 * state named Capabilities also parses its value into commands. Equality uses the id and the exact
 * runtime class, and the Device and Task subclasses reuse this.
 */
package home.automation.model;

import app.license.CapabilityParser;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class Node {

  /** Physical ID */
  protected String id;
  
  /** Capabilities of this node */
  protected Collection<Command> capabilities;
  
  protected Collection<Variable> states;
  
  public Node(){
    capabilities = new ArrayList<>();
    states = new ArrayList<>();
  }
  
  public void addState(Variable state) {
    // The name match ignores case, so "capabilities" also triggers parsing. The state itself is
    // still stored afterwards.
    if(state.getVariable().equalsIgnoreCase("Capabilities")) {
      Collection <Command> coms = CapabilityParser.parseCapabilities(state.getValue());
      // A null parse result adds nothing.
      if(coms != null) {
        capabilities.addAll(coms);
      }
    }
    states.add(state);
  }
  

  public Collection<Command> getCapabilities() {
    return capabilities;
  }
  
  public String getId() {
    return id;
  }

  public Collection<Variable> getVariables() {
    return states;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    // Comparing runtime classes keeps a Device and a Task with the same id unequal.
    if(obj == null || getClass() != obj.getClass()) {
      return false;
    }
    Node other = (Node) obj;
    return Objects.equals(this.id, other.id);
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(id);
  }
  
  

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("id: ");
    sb.append(id);
    sb.append("\n");

    sb.append("Capabilities:");
    sb.append("\n");

    for (Command command : capabilities) {
      sb.append("\t");
      sb.append(command);
      sb.append("\n");
    }
    sb.append("\n");

    sb.append("States:");
    sb.append("\n");

    for (Variable v : states) {
      sb.append("\t");
      sb.append(v);
      sb.append("\n");
    }

    return sb.toString();
  }

  
}
