/*
 * Holds a grid position as row, column and column span, and orders positions row first, then
 * column. Equality and hash use only row and column, so two cells that differ only in span are
 * equal and sort as equal.
 */
package app.core.model;

import java.util.Comparator;
import java.util.Objects;

public class Coordinates {
    /**
     * All three fields default to 0 and are package-private, so code in app.core.model can set
     * them directly.
     */
    int column;

    int row;

    int columnSpan;

    public int getColumn() {
        return column;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRow() {
        return row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public void setRow(int row) {
        this.row = row;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Coordinates that = (Coordinates) o;
        return row == that.row &&
                column == that.column;
    }

    @Override
    public int hashCode() {
        return Objects.hash(row, column);
    }

    /**
     * Sorts null before any non-null value and treats two nulls as equal.
     */
    public static class CoordinatesComparator implements Comparator<Coordinates> {
        @Override
        public int compare(Coordinates o1, Coordinates o2) {
            if (o1 == null && o2 != null){
                return -1;
            }
            else if (o1 != null && o2 == null){
                return 1;
            }
            else if (o1 == null && o2 == null){
                return 0;
            }
            else if (o1.equals(o2)) {
                return 0;
            } else {
                // Row decides first and column breaks ties. Example: row 1, column 5 against row
                // 2, column 0 returns -1 because row 1 is less than row 2.
                if ( o1.getRow() < o2.getRow() ){
                    return -1;
                }
                else if ( o1.getRow() > o2.getRow() ){
                    return 1;
                }
                else if ( o1.getColumn() < o2.getColumn() ){
                    return -1;
                }
                else if ( o1.getColumn() > o2.getColumn() ){
                    return 1;
                }
                else {
                    return 0;
                }
            }
        }
    }


}
