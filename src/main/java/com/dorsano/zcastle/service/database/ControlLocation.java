/*
 * Grid placement of a control: row, column and column span, each null until set;
 * DeviceControlRecord copies it to and from Coordinates.
 */
package com.dorsano.zcastle.service.database;

public class ControlLocation {

  protected Integer column;
  protected Integer columnSpan;
  protected Integer row;


  public Integer getColumn() {
    return this.column;
  }


  public Integer getColumnSpan() {
    return this.columnSpan;
  }


  public Integer getRow() {
    return this.row;
  }


  public void setColumn(Integer column) {
    this.column = column;
  }


  public void setColumnSpan(Integer columnSpan) {
    this.columnSpan = columnSpan;
  }


  public void setRow(Integer row) {
    this.row = row;
  }


}
