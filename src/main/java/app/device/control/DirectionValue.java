/*
 * Command payload holding one of four directions: up, down, left or right.
 */
package app.device.control;

public class DirectionValue implements DeviceValue {
    protected Direction value;

    public DirectionValue(Direction value) {
        this.value = value;
    }

    public Direction getDirection() {
        return value;
    }

    public enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }
}
