/*
 * Extends the node with a Status, NONE at first, and a list of jobs that grows through addJob or
 * through the live list from getJobs. Identity still comes from the node's id and exact class.
 */
package home.automation.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A node with a status and the jobs belonging to it.
 */
public class Task extends Node {

  
  /** Current status of the task */
  protected Status status;
  
  /** Jobs of this task */
  protected Collection<Job> jobs;

  public Task(){
    status = Status.NONE;
    jobs = new ArrayList<>();
  }
  
  @Override
  public boolean equals(Object obj) {
    return super.equals(obj);
  }

  public void addJob(Job job) {
    jobs.add(job);
  }
  
  public Collection<Job> getJobs() {
    return jobs;
  }

  public void setStatus(Status status) {
    this.status = status;
  }
  
  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    // Status and jobs are appended after the node's id, capabilities and states, with each job
    // indented by a tab.
    sb.append(super.toString());

    sb.append("Status: ");
    sb.append(status);
    sb.append("\n");

    sb.append("Jobs:");

    sb.append("\n");

    for (Job job : jobs) {
      sb.append("\t");
      sb.append(job);
      sb.append("\n");
    }
    return sb.toString();
  }
}
