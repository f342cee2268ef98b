package vera.auth;

import app.license.error.SignInException;
import app.license.error.SessionException;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Calls to the Vera account servers: signing in, and the session tokens that the other servers ask for
 */
public class VeraApi {

    // Text the account servers add to the user name and password before hashing them
    public static final String PASSWORD_SEED = "oZ7PO1VmHAe4gtPnvoVc";

    /**
     * Sign in to the account server
     *
     * @param theAuthUrl base url of the account server, scheme and port included
     * @param theUser user name
     * @param thePassword password
     * @return the signed identity of the user
     * @throws SignInException the server refused the user or could not be reached
     */
    public static Credentials authenticate( final String theAuthUrl, final String theUser, final String thePassword )
            throws SignInException
    {
        try {
            // Only the user name is URL-encoded. The hash is lower-case hex and is safe in a query
            // as it stands. The hash input is user, then password, then seed, and any other order
            // gives a different hash, which the server will refuse.
            String url = theAuthUrl + "/autha/auth/username/" + URLEncoder.encode( theUser, "UTF-8" )
                         + "?SHA1Password=" + sha1Hex( theUser + thePassword + PASSWORD_SEED ) + "&PK_Oem=1";
            // Gson maps the response JSON onto Credentials by field name.
            return new Gson().fromJson( get( url ), Credentials.class );
        } catch ( IOException e ) {
            throw new SignInException( "Unable to sign in user: " + theUser, e );
        }
    }

    /**
     * Get a session token for the given server
     *
     * @param theHost host (and port) of the server
     * @param theCredentials the signed identity of the user
     * @return session token
     * @throws SessionException no token could be had from the server
     */
    public static String requestSessionToken( final String theHost, final Credentials theCredentials )
            throws SessionException
    {
        try {
            // The identity and its signature go as headers, not in the URL. The token comes back
            // as the plain response text.
            return get( "https://" + theHost + "/info/session/token",
                        "MMSAuth", theCredentials.getIdentity(), "MMSAuthSig", theCredentials.getIdentitySignature() );
        } catch ( IOException e ) {
            throw new SessionException( "Unable to get a session token from: " + theHost, e );
        }
    }

    /**
     * Get the text at the given url
     *
     * @param theUrl url
     * @param theHeaders request header names, each followed by its value
     * @return response text
     * @throws IOException the server could not be reached or did not answer with success
     */
    static String get( final String theUrl, final String... theHeaders )
            throws IOException
    {
        // A new connection is made per call and always disconnected in the finally block, so no
        // connection state is shared between calls.
        HttpURLConnection conn = (HttpURLConnection) new URL( theUrl ).openConnection();
        try {
            // Headers come in name/value pairs: element i is a name and element i + 1 its value.
            // An odd count makes the last name index past the end.
            for ( int i = 0; i < theHeaders.length; i += 2 ) {
                conn.setRequestProperty( theHeaders[i], theHeaders[i + 1] );
            }
            // Connecting may take up to 10 seconds, and each read may wait up to 45 seconds.
            conn.setConnectTimeout( 10000 );
            conn.setReadTimeout( 45000 );
            int responseCode = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is turned into an IOException
            // before the body is read. Callers wrap that in their own exception.
            if ( responseCode != HttpURLConnection.HTTP_OK ) {
                throw new IOException( "Server answered HTTP " + responseCode );
            }
            InputStream inputStream = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            // Copies the body in 4096-byte chunks until read returns -1 at end of stream.
            for ( int readLen = inputStream.read( data ); readLen != -1; readLen = inputStream.read( data ) ) {
                baos.write( data, 0, readLen );
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return baos.toString( "UTF-8" );
        } finally {
            conn.disconnect();
        }
    }

    // Lower-case hex of the SHA-1 hash of the given text
    private static String sha1Hex( final String theText )
            throws IOException
    {
        try {
            StringBuilder sb = new StringBuilder();
            for ( byte b : MessageDigest.getInstance( "SHA-1" ).digest( theText.getBytes( "UTF-8" ) ) ) {
                // A byte is formatted as its unsigned value, padded to two digits. For example,
                // 0x0a gives "0a" and -1 gives "ff", so a SHA-1 hash always yields 40 characters.
                sb.append( String.format( "%02x", b ) );
            }
            return sb.toString();
        } catch ( NoSuchAlgorithmException e ) {
            // Wrapped as IOException so the caller reports it as a sign-in failure.
            throw new IOException( "SHA-1 is not available", e );
        }
    }
}
