/*
 * Orders filters with hidden ones first, then by case-sensitive name; filters equal by id compare
 * as 0. Example: hidden "Zeta" sorts before visible "Alpha".
 */
package app.core.model;

import java.util.Comparator;

public class FilterComparator implements Comparator<DeviceFilter> {

    @Override
    public int compare(DeviceFilter o1, DeviceFilter o2) {
        if (o1.equals(o2)) {
            return 0;
        } else if (o1.isHidden() && !o2.isHidden()) {
            return -1;
        } else if (!o1.isHidden() && o2.isHidden()) {
            return 1;
        } else {
            return o1.getName().compareTo(o2.getName());
        }
    }

}
