package app.wink.api;

/**
 * The Wink server could not be reached or did not answer the request.
 */
public class DeviceUnavailableException extends Exception
{

    public DeviceUnavailableException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
