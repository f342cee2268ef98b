package app.wink.api;

/**
 * The Wink server refused the request because too many were sent (HTTP 429).
 */
public class RateLimitException extends DeviceUnavailableException
{

    public RateLimitException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
