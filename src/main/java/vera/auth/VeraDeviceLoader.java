package vera.auth;

import app.license.ApiVersion;
import app.license.VeraClient;
import app.license.error.SignInException;
import app.license.error.NetworkException;
import app.license.error.SessionException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists the Vera units of an account from the Vera account servers
 */
public class VeraDeviceLoader {

    /**
     * Sign in and load the units of the account, with their local addresses and the servers that serve them
     *
     * @param theUser user name
     * @param thePassword password
     * @return the units of the account
     * @throws SignInException the sign-in was refused
     * @throws SessionException no session could be had from an account server
     * @throws NetworkException the units could not be listed
     */
    public static Collection<VeraDevice> loadDevices( final String theUser, final String thePassword )
            throws SignInException, SessionException, NetworkException
    {
        // A refused sign-in leaves here as SignInException, before any list is made.
        Credentials credentials = VeraApi.authenticate( VeraClient.getAuthUrl(), theUser, thePassword );
        List<VeraDevice> devices = new ArrayList<VeraDevice>();
        try {
            // The account key comes from the signed token. Each fetch asks the target host for its
            // own session token first.
            JsonObject account = fetch( credentials.getServerAccount(), "/account/account/account/"
                                        + credentials.parseToken().getAccountKey() + "/devices", credentials );
            // Units are listed in the order the account server returns them.
            for ( JsonElement entry : account.getAsJsonArray( "Devices" ) ) {
                JsonObject unit = entry.getAsJsonObject();
                String serverDevice = text( unit, "Server_Device" );
                // Each unit's details are fetched from that unit's own Server_Device host, which
                // costs one token request and one fetch per unit.
                JsonObject info = fetch( serverDevice, "/device/device/device/" + text( unit, "PK_Device" ), credentials );

                VeraDevice device = new VeraDevice();
                // The name comes from the account list, but the ID and addresses come from the
                // unit's own record.
                device.setName( text( unit, "Name" ) );
                device.setDeviceID( text( info, "PK_Device" ) );
                // Every unit loaded here is marked UI6.
                device.setType( ApiVersion.UI6 );
                device.setServerDeviceHost( serverDevice );
                device.setServerRelayHost( text( info, "Server_Relay" ) );
                device.setExternalIP( text( info, "ExternalIP" ) );
                // The local address may carry a port, otherwise the unit answers on port 80; a unit without one has none
                String[] address = text( info, "InternalIP" ) == null ? new String[] { null } : text( info, "InternalIP" ).split( ":" );
                device.setInternalIP( address[0] );
                // For example, "host:3480" gives port 3480, while "host" or a missing address
                // gives port 80.
                device.setLocalPort( address.length > 1 ? Integer.parseInt( address[1] ) : 80 );
                devices.add( device );
            }
        } catch ( IOException e ) {
            throw new NetworkException( "Unable to list the units of user: " + theUser, e );
        }
        return devices;
    }

    // Get the JSON object at the given path of an account server, with a session token for that server
    private static JsonObject fetch( final String theHost, final String thePath, final Credentials theCredentials )
            throws IOException, SessionException
    {
        // A new token is requested on every call, even when the host is the same as the last one.
        String token = VeraApi.requestSessionToken( theHost, theCredentials );
        return JsonParser.parseString( VeraApi.get( "https://" + theHost + thePath, "MMSSession", token ) ).getAsJsonObject();
    }

    // The text of the named member, or null when it is missing
    private static String text( final JsonObject theObject, final String theName ) {
        JsonElement element = theObject.get( theName );
        // A missing member and a JSON null both read as null. A present value is returned as its
        // string form.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
