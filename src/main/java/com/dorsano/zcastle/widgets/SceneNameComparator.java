/*
 * Orders scene items by name with String.compareTo, so "Zone" sorts before "attic" because
 * uppercase comes first.
 */
package com.dorsano.zcastle.widgets;

import java.io.Serializable;
import java.util.Comparator;

public class SceneNameComparator implements Comparator<SceneItem>, Serializable {
    @Override
    public int compare(SceneItem lhs, SceneItem rhs) {
        // Names Case-Sensitive order
        return lhs.getScene().getName().compareTo(rhs.getScene().getName());
    }
}
