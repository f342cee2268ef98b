package app.core.model;

/**
 * Base of the state a device reports (switch level, lock, sensor, thermostat, camera...).
 * The id is kept with the state in the local cache.
 */
public class DeviceState implements Cloneable {

    protected Long id = null;

    public DeviceState() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "id: " + id;
    }
}
