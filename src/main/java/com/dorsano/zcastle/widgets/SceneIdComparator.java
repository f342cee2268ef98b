/*
 * Orders scene items by node id with String.compareTo, so uppercase sorts first, e.g. "B" before
 * "a".
 */
package com.dorsano.zcastle.widgets;

import java.io.Serializable;
import java.util.Comparator;

public class SceneIdComparator implements Comparator<SceneItem>, Serializable {
    @Override
    public int compare(SceneItem lhs, SceneItem rhs) {
        // Id Case-Sensitive order
        return lhs.getScene().getNodeId().compareTo(rhs.getScene().getNodeId());
    }
}
