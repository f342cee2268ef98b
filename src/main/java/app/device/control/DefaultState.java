package app.device.control;

public class DefaultState extends State {
    public DefaultState() {
        super(null);
    }
}
