package app.core.model;

import java.util.Comparator;
import java.util.Objects;

public class Coordinates {
    int group;

    int index;

    int rank;

    public int getGroup() {
        return group;
    }

    public int getRank() {
        return rank;
    }

    public int getIndex() {
        return index;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Coordinates that = (Coordinates) o;
        return index == that.index &&
                group == that.group;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, group);
    }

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
                if ( o1.getIndex() < o2.getIndex() ){
                    return -1;
                }
                else if ( o1.getIndex() > o2.getIndex() ){
                    return 1;
                }
                else if ( o1.getGroup() < o2.getGroup() ){
                    return -1;
                }
                else if ( o1.getGroup() > o2.getGroup() ){
                    return 1;
                }
                else {
                    return 0;
                }
            }
        }
    }


}
