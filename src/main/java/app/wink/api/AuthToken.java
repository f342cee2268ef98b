package app.wink.api;

/**
 * OAuth token pair for the Wink cloud API. Refreshing a token updates this instance in place,
 * so a client holding it retries with the new access token.
 */
public class AuthToken
{

    protected String accessToken;

    protected String refreshToken;

    protected String tokenType;

    public AuthToken(String accessToken, String refreshToken, String tokenType)
    {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }

    public String getTokenType()
    {
        return tokenType;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken)
    {
        this.refreshToken = refreshToken;
    }

    public void setTokenType(String tokenType)
    {
        this.tokenType = tokenType;
    }
}
