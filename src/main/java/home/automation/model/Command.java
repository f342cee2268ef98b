/*
 * Pairs a command class with an optional modifier string. Equality and hashing consider only the
 * command class, so the modifier affects only the text forms.
 */
package home.automation.model;

/**
 * Home Automation commands and modifier for them
 */
public class Command {

  protected CommandClass commandClass;
  protected String modifier;

  public Command(CommandClass commandClass, String modifier) {
    this(commandClass);
    this.modifier = modifier;
  }

  public Command(CommandClass commandClass) {
    this.commandClass = commandClass;
  }

  /**
   * Joins the class text and the modifier with no separator, so class text "A" with modifier "B"
   * gives "AB". A null modifier is left out.
   */
  public String getDescription() {
    StringBuilder sb = new StringBuilder();
    sb.append(commandClass);
    if (this.modifier != null) {
      sb.append(modifier);
    }
    return sb.toString();
  }

  public CommandClass getCommandClass() {
    return commandClass;
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    if(obj == null) {
      return false;
    }
    if(Command.class != obj.getClass()) {
      return false;
    }
    Command other = (Command) obj;
    // Command classes are compared by reference, not with equals.
    if(this.commandClass != other.commandClass) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A null command class contributes 0, giving a hash of 31.
    result = prime * result + ((this.commandClass == null) ? 0 : this.commandClass.hashCode());
    return result;
  }
  

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Command: "); sb.append(commandClass);
    if(modifier != null){
      sb.append(" Modifier: "); sb.append(modifier);
    }
    
    return sb.toString();
  }
}
