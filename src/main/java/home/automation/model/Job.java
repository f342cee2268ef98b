/*
 * Describes a job with an id, a name, comments and a Status that starts as NONE. Only the id
 * decides equality and hashing, so renaming a job or changing its status keeps its identity.
 */
package home.automation.model;

import java.util.Objects;

/**
 * A job with an id, name, comments and status.
 */
public class Job {
  
  /** Job id */
  protected String id;
  
  /** Job name */
  protected String name;
  
  /** Comments */
  protected String comments;
  
  /** Current status of the job */
  protected Status status;

  public Job() {
    super();
    status = Status.NONE;
  }

  public String getId() {
    return id;
  }
  
  public Status getStatus() {
    return status;
  }
  
  public void setComments(String comments) {
    this.comments = comments;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    // The exact class must match, so a subclass instance never equals a Job.
    if(obj == null || Job.class != obj.getClass()) {
      return false;
    }
    Job other = (Job) obj;
    // Two jobs whose ids are both null count as equal.
    return Objects.equals(this.id, other.id);
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public int hashCode() {
    // Hashes only the id, to match equals.
    return Objects.hash(id);
  }
  
  @Override
  public String toString() {
    return "id: " + id + " name: " + name +  " comments: " + comments + " status: " + status;
  }
  
}
