package app.device.control;

public class SettingsException extends Exception {
    public SettingsException(String str, Throwable e) {
        super(str, e);
    }
}
