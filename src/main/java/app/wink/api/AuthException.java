package app.wink.api;

/**
 * The Wink account refused the credentials or the token.
 */
public class AuthException extends Exception
{

    public AuthException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
