/*
 * Job and task states, each with an integer code. A static map filled from every constant lets
 * fromCode turn a code back into its state.
 */
package home.automation.model;

import java.util.HashMap;
import java.util.Map;

public enum Status {

  NONE(-1), 
  WAITING_TO_START(0), 
  IN_PROGRESS(1), 
  ERROR(2), 
  ABORTED(3), 
  DONE(4),
  WAITING_FOR_CALLBACK(5);

  static final Map<Integer, Status> BY_CODE = new HashMap<Integer, Status>();

  static {
    for (Status p : values()) {
      BY_CODE.put(p.getCode(), p);
    }
  }

  protected int code;

  private Status(int code) {
    this.code = code;
  }

  public static Status fromCode(int code) {
    // Codes not in the map give null, for example fromCode(9), while fromCode(4) gives DONE.
    return BY_CODE.get(code);
  }

  public int getCode() {
    return code;
  }
}
