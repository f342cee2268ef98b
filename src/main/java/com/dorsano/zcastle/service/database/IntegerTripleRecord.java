package com.dorsano.zcastle.service.database;

public class IntegerTripleRecord {

  protected Integer second;
  protected Integer third;
  protected Integer first;


  public Integer getSecond() {
    return this.second;
  }


  public Integer getThird() {
    return this.third;
  }


  public Integer getFirst() {
    return this.first;
  }


  public void setSecond(Integer second) {
    this.second = second;
  }


  public void setThird(Integer third) {
    this.third = third;
  }


  public void setFirst(Integer first) {
    this.first = first;
  }


}
