/*
 * Wraps a scene descriptor for list display. Equality and hash follow the wrapped descriptor, and
 * toString returns the scene name, which the adapters show and the configure screen compares when
 * restoring a saved choice.
 */
package com.dorsano.zcastle.widgets;

import app.core.model.DeviceDescriptor;

import java.util.Objects;

public class SceneItem {

    protected DeviceDescriptor scene;

    public SceneItem(DeviceDescriptor scene) {
        this.scene = scene;
    }

    public DeviceDescriptor getScene() {
        return scene;
    }


    @Override
    public boolean equals(Object _other) {
        if (this == _other) {
            return true;
        }
        if (_other == null || getClass() != _other.getClass()) {
            return false;
        }

        SceneItem other = (SceneItem) _other;

        return Objects.equals(scene, other.scene);
    }

    @Override
    public int hashCode() {
        return scene != null ? scene.hashCode() : 0;
    }


    @Override
    public String toString() {
        // Needs a non-null scene.
        return scene.getName();
    }
}
