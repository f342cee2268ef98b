package app.device.control;

public class DefaultState extends Request {
    public DefaultState() {
        super(null);
    }
}
