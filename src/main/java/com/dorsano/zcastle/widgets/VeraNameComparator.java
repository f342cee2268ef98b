/*
 * Orders device items by inner device name with String.compareTo, so case matters: "Vera" sorts
 * before "attic".
 */
package com.dorsano.zcastle.widgets;

import java.io.Serializable;
import java.util.Comparator;

public class VeraNameComparator implements Comparator<VeraItem>, Serializable {
    @Override
    public int compare(VeraItem lhs, VeraItem rhs) {
        // Names Case-Sensitive order
        return lhs.getDevice().getDevice().getName().compareTo(rhs.getDevice().getDevice().getName());
    }
}
