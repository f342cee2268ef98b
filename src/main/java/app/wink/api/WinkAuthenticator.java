package app.wink.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtains and refreshes the OAuth tokens of a Wink account (POST /oauth2/token).
 */
public class WinkAuthenticator
{
    /**
     * Returns the address of the Wink API, for the client's requests too: the zcastle.wink.apiUrl system
     * property, by default https://api.wink.com.
     */
    public static String getApiUrl()
    {
        return System.getProperty("zcastle.wink.apiUrl", "https://api.wink.com");
    }

    /**
     * Signs in with the account's user name and password.
     *
     * @return the account's token
     * @throws AuthException the server refused the credentials or could not be asked
     * @throws RateLimitException the server refused the request because too many were sent
     */
    public static AuthToken authenticate(String username, String password)
            throws AuthException, RateLimitException
    {
        try
        {
            JSONObject request = new JSONObject();
            request.put("grant_type", "password");
            request.put("username", username);
            request.put("password", password);

            JSONObject answer = requestToken(request);
            return new AuthToken(answer.getString("access_token"), answer.getString("refresh_token"),
                    answer.getString("token_type"));
        }
        catch (RateLimitException e)
        {
            // Rethrown as is so callers can tell rate limiting apart from bad credentials.
            throw e;
        }
        catch (IOException | JSONException | DeviceUnavailableException e)
        {
            // Network, parse and server failures all become AuthException with the cause kept.
            throw new AuthException("Unable to sign in to Wink as " + username, e);
        }
    }

    /**
     * Exchanges the token's refresh token for new tokens, which replace the old ones in the token.
     */
    public static void refreshToken(AuthToken token)
            throws AuthException, DeviceUnavailableException, IOException
    {
        try
        {
            JSONObject request = new JSONObject();
            request.put("grant_type", "refresh_token");
            request.put("refresh_token", token.getRefreshToken());

            JSONObject answer = requestToken(request);
            // Fields are replaced one at a time. If a later key is missing, the earlier ones are
            // already changed when the exception is thrown.
            token.setAccessToken(answer.getString("access_token"));
            token.setRefreshToken(answer.getString("refresh_token"));
            token.setTokenType(answer.getString("token_type"));
        }
        catch (JSONException e)
        {
            throw new DeviceUnavailableException("Unreadable Wink token answer", e);
        }
    }

    /**
     * Posts the token request and returns the server's answer.
     */
    protected static JSONObject requestToken(JSONObject request)
            throws AuthException, DeviceUnavailableException, IOException, JSONException
    {
        HttpURLConnection con = (HttpURLConnection) new URL(getApiUrl() + "/oauth2/token").openConnection();

        try
        {
            con.setRequestMethod("POST");
            // Waits up to 45 seconds for the answer.
            con.setReadTimeout(45000);
            con.setDoOutput(true);
            con.addRequestProperty("Content-Type", "application/json");

            try (OutputStream outputStream = con.getOutputStream())
            {
                outputStream.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }

            // 429 means rate limited; 400, 401 and 403 mean refused; any other status of 300 or
            // above, e.g. 500, means unavailable. Below 300 the body is read.
            int status = con.getResponseCode();

            if (status == 429)
            {
                throw new RateLimitException("Too many Wink API requests", null);
            }
            else if (status == HttpURLConnection.HTTP_BAD_REQUEST || status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN)
            {
                throw new AuthException("Wink refused the token request: " + status, null);
            }
            else if (status >= 300)
            {
                throw new DeviceUnavailableException("Wink token request failed: " + status, null);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try (InputStream inputStream = con.getInputStream())
            {
                // Reads the body in 4 KB chunks, then decodes it as UTF-8. An empty or non-JSON
                // body throws JSONException.
                byte[] data = new byte[4096];
                int count;

                while ((count = inputStream.read(data)) != -1)
                {
                    bos.write(data, 0, count);
                }
            }

            return new JSONObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        }
        finally
        {
            // Runs on every path, including the status exceptions above.
            con.disconnect();
        }
    }
}
