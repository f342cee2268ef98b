/*
 * Sends commands to a home controller and reads its status, user data and camera images, choosing
 * for each request between a plain HTTP address on the local network and an HTTPS relay that needs
 * a session token. Each public operation calls updateState, asks a build...Url method for its URL,
 * then downloads the bytes with fetchBytes and parses the XML with VeraXmlParser. The builder
 * picks the route through isLocalReachable and records it in connectionState, and fetchBytes reads
 * that field to choose its timeout and session header, so a URL must be built before it is
 * fetched. When a direct attempt throws an IOException, most operations switch to the relay (or
 * DISCONNECTED when offline), rebuild the URL and try once more. connectionState,
 * remoteSinceMillis, localEnabled and the token cache are mutable fields shared by these methods
 * with no synchronisation.
 */
package app.license;

import android.util.Log;

import app.hub.cache.ConnectionMode;
import vera.auth.Credentials;
import vera.auth.VeraApi;
import vera.auth.VeraDevice;
import app.license.error.ConfigException;
import app.license.error.SignInException;
import app.license.error.SessionException;
import home.automation.model.Choice;
import home.automation.model.HomeConfig;
import home.automation.model.SystemState;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 *  Communicate with Vera
 */
public class VeraClient
{
    final protected static String TAG = VeraClient.class.getName();

    // Enumeration for thermostat modes
    public enum ThermostatMode {
        OFF,
        COOL,
        HEAT,
        AUTO;

        /**
         * Matches case-insensitively, so "heat", "Heat" and "HEAT" all give HEAT. Any unrecognised
         * text falls back to OFF, and a null text throws NullPointerException from
         * equalsIgnoreCase.
         */
        public static ThermostatMode fromString( final String text ) {
            if ( text.equalsIgnoreCase( "OFF" )) {
                return OFF;
            }
            else if ( text.equalsIgnoreCase( "COOL" )) {
                return COOL;
            }
            else if ( text.equalsIgnoreCase( "HEAT" )) {
                return HEAT;
            }
            else if ( text.equalsIgnoreCase( "AUTO" )) {
                return AUTO;
            }
            else {
                return OFF;
            }
        }
    }

    // Enumeration for fan modes
    public enum FanMode {
        OFF,
        ON,
        AUTO;

        /**
         * Case-insensitive like ThermostatMode.fromString. Unknown text such as "continuous" maps
         * to OFF, which buildFanModeUrl then sends as Auto, the same wire value as AUTO.
         */
        public static FanMode fromString( final String text ) {
            if ( text.equalsIgnoreCase( "OFF" )) {
                return OFF;
            }
            else if ( text.equalsIgnoreCase( "ON" )) {
                return ON;
            }
            else if ( text.equalsIgnoreCase( "AUTO" )) {
                return AUTO;
            }
            else {
                return OFF;
            }
        }
    }

    /**
     * buildPtzUrl turns these into the MoveUp, MoveDown, MoveLeft and MoveRight actions.
     */
    public enum PtzDirection {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    /**
     * Route for the next request: LOCAL means the direct address, REMOTE means the relay, and
     * DISCONNECTED means the last retry failed. Every builder overwrites it with the route it
     * chose, and the retry blocks test it to see whether the failed attempt was direct.
     */
    protected ConnectionMode connectionState = ConnectionMode.DISCONNECTED;

    protected VeraDevice config;
    /**
     * Relay session tokens by host. getSessionToken stores them under the configured relay host,
     * and fetchBytes looks them up under the URL authority.
     */
    protected Map<String, String> sessionTokens = new HashMap<String, String>();

    // Time the remote connection was first used, -1 when unset
    protected long remoteSinceMillis = -1;
    /**
     * 1 × 60 × 60 × 1000 = 3,600,000 ms. Once remoteSinceMillis is older than this, updateState
     * moves a localEnabled client back to LOCAL so the direct address is tried again.
     */
    protected long expiryMillis = 1 * 60 * 60 * 1000;// Expired after 1 hour
    /**
     * Whether the direct route may be used at all. Besides the constructor and setLocalMode,
     * isLocalReachable sets it true whenever the client is offline or has no relay host.
     */
    protected boolean localEnabled = false;
    /**
     * When true, updateState forces LOCAL on every call, and a failed direct attempt drops to
     * DISCONNECTED instead of REMOTE, so its retry is direct again.
     */
    protected boolean offline = false;
    /**
     * Makes isLocalReachable return true without touching state, and makes fetchBytes use the
     * local timeout and send no session header, even when connectionState says REMOTE.
     */
    protected boolean forceLocal = false;
    /**
     * dataVersion and loadTime are echoed into the status URL as DataVersion and LoadTime. They
     * start at "0", and fetchStatus replaces them after each successful first-attempt parse.
     */
    protected String dataVersion = "0";
    /**
     * Last gateway id seen by fetchStatus.
     */
    protected String userDataVersion = "0";
    protected String loadTime = "0";
    /**
     * hasValidSession checks this before a cached relay token is reused. setLocalMode(false)
     * clears it.
     */
    protected Credentials session = null;
    protected String username = null;
    protected String password = null;
    /**
     * House modes offered to callers, seeded by both constructors with ids 1 to 4.
     */
    protected List<Choice> houseModes = new ArrayList<Choice>();
    /**
     * Connect timeouts in ms: 5000 for direct requests and 10000 for relay requests. The read
     * timeout is a separate fixed 45000 in fetchBytes.
     */
    protected int localTimeoutMillis = 5000;
    protected int remoteTimeoutMillis = 10000;

    /**
     * Only seeds the four house modes. config, username and password stay null, and
     * connectionState starts DISCONNECTED.
     */
    public VeraClient() {
        Choice home = new Choice( 1, "Home" );
        Choice away = new Choice( 2, "Away" );
        Choice night = new Choice( 3, "Night" );
        Choice vacation = new Choice( 4, "Vacation" );
        houseModes.add( home );
        houseModes.add( away );
        houseModes.add( night );
        houseModes.add( vacation );
    }

    /**
     * Stores the device description, credentials and route flags, and seeds the same four house
     * modes. A timeout of 0 or below keeps the default: localTimeoutMillis = 0 leaves 5000, while
     * 3000 replaces it.
     */
    public VeraClient( final VeraDevice theConfiguration
                       , final String theUsername
                       , final String thePassword
                       , final boolean isLocalEnabled
                       , final boolean isOfflineOnly
                       , final int localTimeoutMillis
                       , final int remoteTimeoutMillis
                       , final boolean forceLocal)
    {
        Choice home = new Choice( 1, "Home" );
        Choice away = new Choice( 2, "Away" );
        Choice night = new Choice( 3, "Night" );
        Choice vacation = new Choice( 4, "Vacation" );
        houseModes.add( home );
        houseModes.add( away );
        houseModes.add( night );
        houseModes.add( vacation );

        this.config = theConfiguration;
        this.username = theUsername;
        this.password = thePassword;
        this.localEnabled = isLocalEnabled;
        this.offline = isOfflineOnly;
        this.forceLocal = forceLocal;
        if ( localTimeoutMillis > 0 ) {
            this.localTimeoutMillis = localTimeoutMillis;
        }
        if ( remoteTimeoutMillis > 0 ) {
            this.remoteTimeoutMillis = remoteTimeoutMillis;
        }
    }

    /**
     * Set the heat setpoint
     *
     * If not local, go remote
     *
     * @param theDeviceId
     * @param the_setpoint
     * @return parsed response text
     * @throws SignInException
     * @throws ConfigException
     * @throws SessionException
     * @throws IOException
     */
    public String setHeatSetpoint( final String theDeviceId
                                   , final int the_setpoint
    )
            throws SignInException
            , ConfigException
            , SessionException
            , IOException
    {
        byte[] xmlData = null;
        String response = null;

        // Refreshes the route first. The builder then calls updateState again and records LOCAL or
        // REMOTE, which the catch block below relies on.
        updateState();
        // A SignInException or MalformedURLException from building the first URL is thrown before
        // the try, so it is never retried.
        URL url = buildHeatSetpointUrl( theDeviceId, the_setpoint );

        try {
            // The session segment of a relay URL is masked before logging.
            Log.d( TAG, "URL: " + redactUrl( url ) );
            xmlData = fetchBytes( url );
        }
        catch ( IOException e ) {
            // Retry bad reachable state once
            if ( connectionState == ConnectionMode.LOCAL ) {
                // Only a failed direct attempt is retried. With REMOTE set, the rebuilt URL goes
                // through the relay, because isLocalReachable rejects REMOTE unless forceLocal,
                // offline or a missing relay host forces the direct route. When offline, the
                // DISCONNECTED set here is turned back into LOCAL by updateState, so the retry is
                // direct again.
                connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;
                // The URL must be rebuilt after the state change. Resending the old URL would hit
                // the same direct address that just failed.
                url = buildHeatSetpointUrl( theDeviceId, the_setpoint );
                try {
                    xmlData = fetchBytes( url );
                }
                catch ( IOException exc ) {
                    // A second failure leaves DISCONNECTED. Because isLocalReachable accepts
                    // DISCONNECTED, the next request from a localEnabled client tries the direct
                    // address first again.
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
                catch ( SignInException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
            } else {
                // A failed relay attempt is not retried. The exception goes to the caller with
                // connectionState still REMOTE.
                throw e;
            }
        }
        if ( xmlData != null ) {
            // Decoded with the platform default charset.
            String xmlString = new String( xmlData );
            try {
                // A parse failure is only printed, so the method returns null instead of throwing,
                // just as it does when no bytes came back.
                response = VeraXmlParser.parseJobId( xmlString );
            } catch ( SAXException e ) {
                e.printStackTrace();
            } catch ( ParserConfigurationException e ) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Set the fan mode of the given device
     *
     * If not local, go remote
     *
     * @param theDeviceId
     * @param theFanMode
     * @return parsed response text
     * @throws SignInException
     * @throws ConfigException
     * @throws SessionException
     * @throws IOException
     */
    public String setFanMode( final String theDeviceId
                              , final FanMode theFanMode
    )
            throws SignInException
            , ConfigException
            , SessionException
            , IOException {
        byte[] xmlData = null;
        String response = null;

        // Same route refresh, single retry and null-on-parse-failure flow as setHeatSetpoint, with
        // the fan operating mode service.
        updateState();
        // OFF and AUTO produce the same request; see buildFanModeUrl.
        URL url = buildFanModeUrl( theDeviceId, theFanMode );

        try {
            Log.d( TAG, "URL: " + redactUrl( url ) );
            xmlData = fetchBytes( url );
        }
        catch ( IOException e ) {
            // Retry bad reachable state once
            if ( connectionState == ConnectionMode.LOCAL ) {
                // The fallback depends on the state the builder recorded: it happens only if the
                // failed URL was the direct one.
                connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;
                url = buildFanModeUrl( theDeviceId, theFanMode );
                try {
                    xmlData = fetchBytes( url );
                }
                catch ( IOException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
                catch ( SignInException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
            } else {
                throw e;
            }
        }
        if ( xmlData != null ) {
            String xmlString = new String( xmlData );
            try {
                response = VeraXmlParser.parseJobId( xmlString );
            } catch ( SAXException | ParserConfigurationException e ) {
                // Unlike most of the other setters, a parse failure here is logged under TAG
                // rather than printed. The result is still null.
                Log.e( TAG, "Unable to set HVAC fan mode", e );
            }
        }
        return response;
    }

    /**
     * Set the House mode
     *
     * If not local, go remote
     *
     * @param theHouseMode
     * @return parsed response text
     * @throws SignInException
     * @throws ConfigException
     * @throws SessionException
     * @throws IOException
     */
    public String setHouseMode( final String theHouseMode
    )
            throws SignInException
            , ConfigException
            , SessionException
            , IOException
    {
        byte[] xmlData = null;
        String response = null;

        // Same route refresh and single-retry flow as the other setters.
        updateState();
        // theHouseMode is not checked against houseModes. It goes into the Mode parameter verbatim
        // and unencoded, for example "2" for the Away entry.
        URL url = buildHouseModeUrl( theHouseMode );

        try {
            Log.d( TAG, "URL: " + redactUrl( url ) );
            xmlData = fetchBytes( url );
        }
        catch ( IOException e ) {
            // Retry bad reachable state once
            if ( connectionState == ConnectionMode.LOCAL ) {
                // On a failed direct attempt the route moves to the relay, or to DISCONNECTED when
                // offline, and the house-mode URL is rebuilt for it.
                connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;
                url = buildHouseModeUrl( theHouseMode );
                try {
                    xmlData = fetchBytes( url );
                }
                catch ( IOException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
                catch ( SignInException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
            } else {
                throw e;
            }
        }
        if ( xmlData != null ) {
            String xmlString = new String( xmlData );
            try {
                response = VeraXmlParser.parseJobId( xmlString );
            } catch ( SAXException e ) {
                e.printStackTrace();
            } catch ( ParserConfigurationException e ) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Turning local on only sets the route to LOCAL. Turning it off also drops session, so the
     * next relay request logs in before any cached token is reused, and it sets REMOTE.
     * remoteSinceMillis is left alone, so if it is -1, updateState stamps it on the next call.
     */
    public void setLocalMode( boolean enabled ) {
        this.localEnabled = enabled;
        if ( enabled ) {
            connectionState = ConnectionMode.LOCAL;
        }
        else {
            this.session = null;
            this.connectionState = ConnectionMode.REMOTE;
        }
    }

    /**
     * Set the thermostat mode
     *
     * If not local, go remote
     *
     * @param theDeviceId
     * @param theThermostatMode
     * @return parsed response text
     * @throws SignInException
     * @throws ConfigException
     * @throws SessionException
     * @throws IOException
     */
    public String setThermostatMode( final String theDeviceId
                                     , final ThermostatMode theThermostatMode
    )
            throws SignInException
            , ConfigException
            , SessionException
            , IOException
    {
        byte[] xmlData = null;
        String response = null;

        // Same route refresh and single-retry flow as the other setters, with the HVAC user
        // operating mode service.
        updateState();
        // The enum is translated to the controller's wire names inside buildThermostatModeUrl.
        URL url = buildThermostatModeUrl( theDeviceId, theThermostatMode );

        try {
            Log.d( TAG, "URL: " + redactUrl( url ) );
            xmlData = fetchBytes( url );
        }
        catch ( IOException e ) {
            // Retry bad reachable state once
            if ( connectionState == ConnectionMode.LOCAL ) {
                // Retrying builds the thermostat URL again after the state change, so the second
                // attempt goes through the relay unless offline or forceLocal keeps it direct.
                connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;
                url = buildThermostatModeUrl( theDeviceId, theThermostatMode );
                try {
                    xmlData = fetchBytes( url );
                }
                catch ( IOException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
                catch ( SignInException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
            } else {
                throw e;
            }
        }
        if ( xmlData != null ) {
            String xmlString = new String( xmlData );
            try {
                response = VeraXmlParser.parseJobId( xmlString );
            } catch ( SAXException e ) {
                e.printStackTrace();
            } catch ( ParserConfigurationException e ) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Set a device value, this is a generic call that will be used for any future services
     * added to the system
     *
     * @param theDeviceId
     * @param theServiceId
     * @param theValue
     * @return parsed response text
     * @throws SignInException
     * @throws ConfigException
     * @throws SessionException
     * @throws IOException
     */
    public String setServiceValue( final String theDeviceId
                                  , final String theServiceId
                                  , final String theValue
    )
            throws SignInException
            , ConfigException
            , SessionException
            , IOException {
        byte[] xmlData = null;
        String response = null;

        // Refreshes the route before the service id picks a builder.
        updateState();
        URL url = null;
        // A null theServiceId throws NullPointerException at this switch. SwitchPower1 and
        // DoorLock1 share SetTarget. An id matching no case leaves url null, so fetchBytes returns
        // null without sending anything and the method returns null.
        switch ( theServiceId ) {
            case "urn:upnp-org:serviceId:SwitchPower1":
            case "urn:micasaverde-com:serviceId:DoorLock1":
                url = buildSetTargetUrl( theDeviceId, theServiceId, theValue );
                break;
            case "urn:upnp-org:serviceId:Dimming1":
                url = buildLoadLevelUrl( theDeviceId, theServiceId, theValue );
                break;
            case "urn:micasaverde-com:serviceId:SecuritySensor1":
                url = buildArmedUrl( theDeviceId, theServiceId, theValue );
                break;
        }

        try {
            Log.d( TAG, "Setting value URL: " + redactUrl( url ) );
            xmlData = fetchBytes( url );
        }
        catch ( IOException e ) {
            // Retry bad reachable state once
            if ( connectionState == ConnectionMode.LOCAL ) {
                connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;
                // The retry picks its builder with a ternary: Dimming1 and SecuritySensor1 as
                // above, and every other id through buildSetTargetUrl. A null url never raises an
                // IOException, so this path is reached only for the ids the switch matched.
                url = "urn:upnp-org:serviceId:Dimming1".equals( theServiceId ) ? buildLoadLevelUrl( theDeviceId, theServiceId, theValue )
                      : "urn:micasaverde-com:serviceId:SecuritySensor1".equals( theServiceId ) ? buildArmedUrl( theDeviceId, theServiceId, theValue )
                      : buildSetTargetUrl( theDeviceId, theServiceId, theValue );
                try {
                    xmlData = fetchBytes( url );
                }
                catch ( IOException exc ) {
                    // As in the other setters, a second failure marks the client DISCONNECTED
                    // before rethrowing.
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
                catch ( SignInException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
            } else {
                throw e;
            }
        }
        if ( xmlData != null ) {
            String xmlString = new String( xmlData );
            try {
                response = VeraXmlParser.parseJobId( xmlString );
            } catch ( SAXException e ) {
                e.printStackTrace();
            } catch ( ParserConfigurationException e ) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Fetch the status xml from the local or remote host and remember its data version
     * and load time for the next request.
     *
     * If not local, go remote
     *
     * @return SystemState
     * @throws SignInException
     * @throws ConfigException
     * @throws SessionException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public SystemState fetchStatus()
            throws SignInException
            , ConfigException
            , SessionException
            , IOException
            , ParserConfigurationException
            , SAXException
    {
        byte[] xmlData = null;
        String xmlString = null;
        SystemState state = null;

        updateState();
        // Sends the DataVersion and LoadTime kept from the previous parsed reply, or "0" for both
        // before the first one.
        URL url = buildStatusUrl( dataVersion, loadTime );
        if ( url != null ) {
            try {
                xmlData = fetchBytes( url );
                // A null result switches the route to REMOTE, or to DISCONNECTED when offline, and
                // the method returns null without retrying.
                if (xmlData == null) {
                    connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;
                } else {
                    xmlString = new String( xmlData );
                    state = VeraXmlParser.parseStatus( xmlString );
                    // The next status URL is built from these values: homeId becomes DataVersion
                    // and controllerId becomes LoadTime. A reply with homeId "57" and controllerId
                    // "1700" makes the next request end in DataVersion=57&LoadTime=1700.
                    dataVersion = state.getHomeId();
                    // The comparison only skips assigning an unchanged value; the outcome equals a
                    // plain assignment.
                    if ( !userDataVersion.equals( state.getGatewayId() ) ) {
                        userDataVersion = state.getGatewayId();
                    }
                    loadTime = state.getControllerId();
                }
            }
            catch ( IOException e ) {
                // Try refreshing the state
                if ( connectionState == ConnectionMode.LOCAL ) {
                    // The retry mirrors the command retry. On success the reply is parsed but
                    // dataVersion and loadTime are not updated, so the next call sends the old
                    // values again.
                    connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;
                    url = buildStatusUrl( dataVersion, loadTime );
                    try {
                        xmlData = fetchBytes( url );
                        if (xmlData == null) {
                            // A null body on the retry marks the client DISCONNECTED and returns
                            // null rather than throwing.
                            connectionState = ConnectionMode.DISCONNECTED;
                        } else {
                            // Get xml data if we had to go remote
                            xmlString = new String( xmlData );
                            state = VeraXmlParser.parseStatus( xmlString );
                        }
                    }
                    catch ( IOException exc ) {
                        connectionState = ConnectionMode.DISCONNECTED;
                        throw exc;
                    }
                    catch ( SignInException exc ) {
                        connectionState = ConnectionMode.DISCONNECTED;
                        throw exc;
                    }
                } else {
                    throw e;
                }
            }
        } else {
            // A null URL counts as no connection.
            connectionState = ConnectionMode.DISCONNECTED;
        }
        return state;
    }

    /**
     * Set an appliance device to the given loadLevel
     *
     * @param theDeviceId
     * @param theServiceId
     * @param theValue
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildLoadLevelUrl( final String theDeviceId
                                     , final String theServiceId
                                     , final String theValue
    )
            throws SignInException, MalformedURLException
    {
        // Calls updateState again so the route is current even when the builder is called
        // directly. This may turn a stale REMOTE back into LOCAL after the expiry hour.
        updateState();
        StringBuilder sb = new StringBuilder();
        // Direct route: plain http to the internal IP and local port, then the /port_3480/
        // data_request path. Device id, service id and value are appended unencoded.
        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=lu_action&output_format=xml" );
            sb.append( "&DeviceNum=" );
            sb.append( theDeviceId );
            sb.append( "&serviceId=" );
            sb.append( theServiceId );
            sb.append( "&action=SetLoadLevelTarget&newLoadlevelTarget=" );
            sb.append( theValue );
            // Recording LOCAL here is what lets the caller recognise a failed direct attempt and
            // retry it through the relay.
            connectionState = ConnectionMode.LOCAL;
        } else {
            // Relay route: https to the relay host, then the device ID and a session token in the
            // path. getSessionToken may log in here and can throw SignInException.
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=lu_action&output_format=xml" );
            sb.append( "&DeviceNum=" );
            sb.append( theDeviceId );
            sb.append( "&serviceId=" );
            sb.append( theServiceId );
            sb.append( "&action=SetLoadLevelTarget&newLoadlevelTarget=" );
            sb.append( theValue );
            // REMOTE also makes fetchBytes use the relay timeout and add the MMSSession header.
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }

    /**
     * Arm or disarm a security sensor device
     *
     * @param theDeviceId
     * @param theServiceId
     * @param theValue
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildArmedUrl( final String theDeviceId
                                 , final String theServiceId
                                 , final String theValue
    )
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        // Same two URL shapes as buildLoadLevelUrl, with the SetArmed action and newArmedValue
        // parameter. theValue goes in unencoded.
        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=lu_action&output_format=xml" );
            sb.append( "&DeviceNum=" );
            sb.append( theDeviceId );
            sb.append( "&serviceId=" );
            sb.append( theServiceId );
            sb.append( "&action=SetArmed&newArmedValue=" );
            sb.append( theValue );
            // LOCAL marks this as a direct attempt, so the caller may fall back to the relay.
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            // The relay path needs a session token, so building this form can trigger a login.
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=lu_action&output_format=xml" );
            sb.append( "&DeviceNum=" );
            sb.append( theDeviceId );
            sb.append( "&serviceId=" );
            sb.append( theServiceId );
            sb.append( "&action=SetArmed&newArmedValue=" );
            sb.append( theValue );
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }

    /**
     * Set a switch device to the given state. All switch devices are handled here because
     * they use the same base url.  The serviceId will set the location
     *
     * @param theDeviceId
     * @param theServiceId
     * @param theValue
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildSetTargetUrl( final String theDeviceId
                                     , final String theServiceId
                                     , final String theValue
    )
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        // Same two URL shapes as the other lu_action builders; the serviceId passed in decides
        // which SetTarget is meant, such as SwitchPower1 or DoorLock1.
        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=lu_action&output_format=xml" );
            sb.append( "&DeviceNum=" );
            sb.append( theDeviceId );
            sb.append( "&serviceId=" );
            sb.append( theServiceId );
            sb.append( "&action=SetTarget&newTargetValue=" );
            sb.append( theValue );
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            // A missing token is appended as the text "null", since StringBuilder renders a null
            // String that way.
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=lu_action&output_format=xml" );
            sb.append( "&DeviceNum=" );
            sb.append( theDeviceId );
            sb.append( "&serviceId=" );
            sb.append( theServiceId );
            sb.append( "&action=SetTarget&newTargetValue=" );
            sb.append( theValue );
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }


    /**
     * Build url to move a pan/tilt/zoom camera
     *
     * @param theDeviceId
     * @param theDirection
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildPtzUrl( final String theDeviceId
                               , final PtzDirection theDirection
    )
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        StringBuilder sa = new StringBuilder();

        // The action part is shared by both routes and ends with an open DeviceNum=, so each
        // branch appends the device id right after it.
        sa.append( "data_request?id=lu_action" );
        sa.append( "&serviceId=urn:micasaverde-com:serviceId:PanTiltZoom1&action=" );
        // A null direction throws NullPointerException at this switch.
        switch ( theDirection ) {
            case UP:
                sa.append( "MoveUp" );
                break;
            case DOWN:
                sa.append( "MoveDown" );
                break;
            case RIGHT:
                sa.append( "MoveRight" );
                break;
            case LEFT:
                sa.append( "MoveLeft" );
                break;
        }
        sa.append( "&DeviceNum=" );

        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            sb.append( sa );
            sb.append( theDeviceId );
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( sa );
            sb.append( theDeviceId );
            // Only the relay form adds format=1. Neither form carries output_format=xml, unlike
            // the lu_action URLs built for the switch, dimmer and house-mode calls.
            sb.append( "&format=1" );
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }

    /**
     * Build url to run a scene
     *
     * @param theSceneId
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildRunSceneUrl( final String theSceneId )
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        // Scene runs go to the gateway service rather than a device, so no DeviceNum is sent.
        // theSceneId is appended unencoded.
        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=lu_action&output_format=xml&serviceId=" );
            sb.append( "urn:micasaverde-com:serviceId:HomeAutomationGateway1&action=RunScene&SceneNum=" );
            sb.append( theSceneId );
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=lu_action&output_format=xml&serviceId=" );
            sb.append( "urn:micasaverde-com:serviceId:HomeAutomationGateway1&action=RunScene&SceneNum=" );
            sb.append( theSceneId );
            // REMOTE here lets runScene see that a failure came from the relay and pass it on
            // without a retry.
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }


    /**
     * Set a thermostat device to the given cool setpoint
     *
     * @param theDeviceId
     * @param the_setpoint
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildCoolSetpointUrl( final String theDeviceId
                                        , final int the_setpoint
    )
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        StringBuilder sa = new StringBuilder();

        sa.append(
                "data_request?id=lu_action&serviceId=urn:upnp-org:serviceId:TemperatureSetpoint1_Cool" );
        sa.append( "&action=SetCurrentSetpoint" );
        sa.append( "&NewCurrentSetpoint=" );
        // The int is appended in decimal with no range check: 24 gives NewCurrentSetpoint=24, and
        // -5 gives NewCurrentSetpoint=-5.
        sa.append( the_setpoint );
        sa.append( "&DeviceNum=" );

        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            sb.append( sa );
            sb.append( theDeviceId );
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( sa );
            sb.append( theDeviceId );
            // As in the other thermostat builders, only the relay form gets format=1.
            sb.append( "&format=1" );
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }

    /**
     * Set a thermostat device to the given heat setpoint
     *
     * @param theDeviceId
     * @param the_setpoint
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildHeatSetpointUrl( final String theDeviceId
                                        , final int the_setpoint
    )
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        StringBuilder sa = new StringBuilder();

        sa.append(
                "data_request?id=lu_action&serviceId=urn:upnp-org:serviceId:TemperatureSetpoint1_Heat" );
        sa.append( "&action=SetCurrentSetpoint" );
        sa.append( "&NewCurrentSetpoint=" );
        // Same shape as buildCoolSetpointUrl, but with the Heat setpoint service. 20 gives
        // NewCurrentSetpoint=20&DeviceNum= followed by the id.
        sa.append( the_setpoint );
        sa.append( "&DeviceNum=" );

        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            sb.append( sa );
            sb.append( theDeviceId );
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( sa );
            sb.append( theDeviceId );
            sb.append( "&format=1" );
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }

    /**
     * Set a thermostat device to the given mode
     *
     * @param theDeviceId
     * @param theMode
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildThermostatModeUrl( final String theDeviceId
                                          , final ThermostatMode theMode
    )
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        StringBuilder sa = new StringBuilder();

        sa.append( "data_request?id=lu_action&serviceId=urn:upnp-org:serviceId:HVAC_UserOperatingMode1" );
        sa.append( "&action=SetModeTarget&NewModeTarget=" );
        // Wire names: AUTO sends AutoChangeOver, HEAT sends HeatOn, OFF sends Off and COOL sends
        // CoolOn. A null mode throws NullPointerException here.
        switch ( theMode ) {
            case AUTO:
                sa.append( "AutoChangeOver" );
                break;
            case HEAT:
                sa.append( "HeatOn" );
                break;
            case OFF:
                sa.append( "Off" );
                break;
            case COOL:
                sa.append( "CoolOn" );
                break;
        }
        sa.append( "&DeviceNum=" );

        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            sb.append( sa );
            sb.append( theDeviceId );
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( sa );
            sb.append( theDeviceId );
            sb.append( "&format=1" );
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }

    /**
     * Set a thermostat device to the given fan mode
     * OFF is sent as Auto, ON as ContinuousOn.
     *
     * @param theDeviceId
     * @param theMode
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildFanModeUrl( final String theDeviceId
                                   , final FanMode theMode
    )
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        StringBuilder sa = new StringBuilder();

        sa.append( "data_request?id=lu_action&serviceId=urn:upnp-org:serviceId:HVAC_FanOperatingMode1" );
        sa.append( "&action=SetMode&NewMode=" );
        // Three enum values map to two wire values: OFF and AUTO both send Auto, and ON sends
        // ContinuousOn. A null mode throws NullPointerException.
        switch ( theMode ) {
            case AUTO:
                sa.append( "Auto" );
                break;
            case OFF:
                sa.append( "Auto" );
                break;
            case ON:
                sa.append( "ContinuousOn" );
                break;
        }
        sa.append( "&DeviceNum=" );

        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            sb.append( sa );
            sb.append( theDeviceId );
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( sa );
            sb.append( theDeviceId );
            sb.append( "&format=1" );
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }

    /**
     * Set the home mode
     * 1 = Home
     * 2 = Away
     * 3 = Night
     * 4 = Vacation
     *
     * @param theHouseMode
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildHouseModeUrl( final String theHouseMode )
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        // Both routes target the gateway service with SetHouseMode. The mode string is not
        // validated.
        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=lu_action&output_format=xml" );
            sb.append( "&serviceId=" );
            sb.append( "urn:micasaverde-com:serviceId:HomeAutomationGateway1" );
            sb.append( "&action=SetHouseMode&Mode=" );
            sb.append( theHouseMode );
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=lu_action&output_format=xml" );
            sb.append( "&serviceId=" );
            sb.append( "urn:micasaverde-com:serviceId:HomeAutomationGateway1" );
            sb.append( "&action=SetHouseMode&Mode=" );
            sb.append( theHouseMode );
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }

    /**
     * Returns the internal list itself, so any change a caller makes to it is seen by this client.
     */
    public List<Choice> getHouseModes() {
        return houseModes;
    }

    /**
     * Get the camera image
     *
     * @param theDeviceId
     * @throws SignInException
     * @throws ConfigException
     * @throws SessionException
     * @throws IOException
     */
    public byte[] getCameraImage( final String theDeviceId )
            throws SignInException, ConfigException, SessionException, IOException
    {
        byte[] image = null;

        // Same single direct-to-relay retry as the setters, but the bytes are returned raw without
        // parsing.
        updateState();
        URL url = buildCameraImageUrl( theDeviceId );
        try {
            image = fetchBytes( url );
        }
        catch ( IOException e ) {
            // Retry bad reachable state once
            if ( connectionState == ConnectionMode.LOCAL ) {
                // A failed direct fetch is retried once more: through the relay, or directly again
                // when offline or forceLocal is set.
                connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;
                url = buildCameraImageUrl( theDeviceId );
                try {
                    image = fetchBytes( url );
                }
                catch ( IOException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
                catch ( SignInException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
            } else {
                throw e;
            }
        }
        return image;
    }

    /**
     * Build the camera image url
     *
     * @param theDeviceId
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildCameraImageUrl( final String theDeviceId )
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        // Both routes ask for request_image with format=1. The relay form also carries the session
        // token in its path.
        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=request_image&cam=" );
            sb.append( theDeviceId );
            sb.append( "&format=1" );
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=request_image&cam=" );
            sb.append( theDeviceId );
            sb.append( "&format=1" );
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }

    /**
     * Get the user data
     *
     * @return HomeConfig
     * @throws SignInException
     * @throws ConfigException
     * @throws SessionException
     * @throws IOException
     */
    public HomeConfig getUserData()
            throws SignInException, ConfigException, SessionException, IOException
            , ParserConfigurationException
            , SAXException
    {
        byte[] xmlData = null;
        String xmlString = null;
        HomeConfig homeConfig = null;

        // The route is refreshed first, and the builder records it for fetchBytes.
        updateState();
        URL url = buildUserDataUrl();
        try {
            xmlData = fetchBytes( url );
            // An empty or null body switches the route to REMOTE (DISCONNECTED when offline)
            // without retrying. This call returns null, and later calls start from the new state.
            if (xmlData == null || xmlData.length <= 0) {
                connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;  // failed local
            } else {
                // Get xml data
                xmlString = new String( xmlData );
                homeConfig = VeraXmlParser.parseUserData( xmlString );
            }
        }
        catch ( IOException e ) {
            // Unlike the other operations, any IOException triggers one retry here, even when the
            // failed attempt already went through the relay.
            connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;  // failed local
            url = buildUserDataUrl();
            try {
                xmlData = fetchBytes( url );
                if (xmlData != null) {
                    // Get xml data if we had to go remote
                    xmlString = new String( xmlData );
                    homeConfig = VeraXmlParser.parseUserData( xmlString );
                }
            }
            catch ( IOException exc ) {
                // A second I/O failure marks the client DISCONNECTED before rethrowing.
                connectionState = ConnectionMode.DISCONNECTED;
                throw exc;
            }
        }
        return homeConfig;
    }

    /**
     * Build user data url
     *
     * @return URL
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildUserDataUrl()
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            // The XML returned for user_data2 is what getUserData passes to parseUserData.
            sb.append( "data_request?id=user_data2&output_format=xml" );
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=user_data2&output_format=xml" );
            // REMOTE here tells fetchBytes to use the relay timeout and session header.
            connectionState = ConnectionMode.REMOTE;
        }
        return new URL( sb.toString() );
    }

    /**
     * Moves connectionState before every build. Offline forces LOCAL. The first time REMOTE is
     * seen, remoteSinceMillis is stamped. With localEnabled, any state other than LOCAL whose
     * stamp is more than expiryMillis old returns to LOCAL, and the stamp is cleared.
     */
    protected void updateState() {
        if ( offline ) {
            connectionState = ConnectionMode.LOCAL;
        }
        // Stamps only when unset, so the hour is counted from the first relay use, not the latest.
        if ( connectionState == ConnectionMode.REMOTE && remoteSinceMillis < 0 ) {
            remoteSinceMillis = System.currentTimeMillis();
        }
        // While remoteSinceMillis is -1 the difference is now + 1, far above 3,600,000, so a
        // DISCONNECTED client with localEnabled goes straight to LOCAL. A REMOTE client stamped at
        // time T switches back at T + 3,600,001 ms or later.
        if ( localEnabled
             && connectionState != ConnectionMode.LOCAL
             && ( System.currentTimeMillis() - remoteSinceMillis ) > expiryMillis ) {
            connectionState = ConnectionMode.LOCAL;  // Start local
            remoteSinceMillis = -1;
        }
    }

    /**
     * Log in to rest api
     * @throws SignInException
     */
    protected Credentials login( VeraDevice device )
            throws SignInException
    {
        // Authenticates with the stored username and password against getAuthUrl(). A null result
        // makes getSessionToken keep its cached value.
        return VeraApi.authenticate( getAuthUrl(), username, password );
    }

    /**
     * The account server that signs users in, scheme and port included: the zcastle.vera.authUrl
     * system property, by default the Vera account server
     *
     * @return base url of the account server
     */
    public static String getAuthUrl() {
        // The property is read on every call, so a change to it takes effect at the next login.
        return System.getProperty( "zcastle.vera.authUrl", "https://vera-us-oem-autha11.mios.com" );
    }

    /**
     * Get the session token for the given relay host, logging in when no valid session exists
     *
     * @param theHost
     * @return session token
     * @throws SignInException
     */
    protected String getSessionToken( final String theHost )
            throws SignInException
    {
        // A cached token is reused only while session is valid. Otherwise the client logs in and
        // requests a new token for this host.
        String token = sessionTokens.get( theHost );
        if ( token != null && hasValidSession() ) {
            return token;
        }
        // If login returns null, or the token request throws SessionException, the earlier cached
        // value is returned (possibly null) and the map is unchanged.
        Credentials credentials = login( config );
        if ( credentials != null ) {
            try {
                token = VeraApi.requestSessionToken( theHost, credentials );
                // Replaces any earlier token for the same host.
                sessionTokens.put( theHost, token );
            } catch ( SessionException e ) {
                Log.e( TAG, "Unable to get session token for host: " + theHost, e );
            }
        }
        return token;
    }

    /**
     * False whenever session is null, which setLocalMode(false) causes. Otherwise the answer comes
     * from Credentials.isValid.
     */
    protected boolean hasValidSession() {
        return session != null
               && session.isValid();
    }

    /**
     * Chooses the route for a build, and may change localEnabled, connectionState and
     * remoteSinceMillis as side effects.
     */
    public boolean isLocalReachable() {
        // forceLocal returns before any state is touched, so connectionState keeps whatever value
        // it had.
        if ( this.forceLocal ) {
            return true;
        }
        // Without a relay host, or when offline, only the local connection can be used
        if ( offline
             || config.getServerRelayHost() == null
             || config.getServerRelayHost().isEmpty()) {
            // Once set here, localEnabled stays true unless setLocalMode(false) is called.
            localEnabled = true;
            connectionState = ConnectionMode.LOCAL;
        } else if ( localEnabled && connectionState == ConnectionMode.LOCAL ) {
            // Clears the relay timestamp while the direct route is in use, so the hour starts over
            // if the client falls back to the relay again.
            remoteSinceMillis = -1;
        }

        // DISCONNECTED counts as reachable, so after a failed retry the next request tries the
        // direct address first. REMOTE is left only through updateState's expiry,
        // setLocalMode(true) or the offline/no-relay case above.
        return localEnabled && ( connectionState == ConnectionMode.DISCONNECTED || connectionState == ConnectionMode.LOCAL );
    }

    // Hides the relay session token when a url is logged
    private static String redactUrl( final Object theUrl ) {
        return String.valueOf( theUrl ).replaceAll( "/session/[^/]*/", "/session/***/" );
    }

    /**
     * Pull bytes from the given url
     *
     * @param theUrl
     * @return byte[]
     * @throws SignInException
     * @throws ConfigException
     * @throws SessionException
     * @throws IOException
     */
    protected byte[] fetchBytes( final URL theUrl )
            throws SignInException, ConfigException, SessionException, IOException
    {
        // A null URL returns null without a request; callers treat that as no data.
        if ( theUrl == null ) {
            return null;
        }
        int readLen = 0;
        byte[] bytes = null;
        // One 1 MiB (1,048,576-byte) read buffer per call. The body is gathered in a
        // ByteArrayOutputStream, so the buffer size does not cap the size of the reply.
        byte[] data = new byte[1024 * 1024];
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        int responseCode = -1;
        try {
            Log.d( TAG, "Getting data from URL: " + redactUrl( theUrl ) );
            // Any IOException other than the two caught below, such as a refused connection,
            // passes straight to the caller, which decides whether to retry.
            conn = (HttpURLConnection)theUrl.openConnection();

            // The timeout and header follow the route the builder recorded, so this must run after
            // the URL is built. With forceLocal the local timeout applies and no header is sent.
            int timeoutMillis = ( !forceLocal && connectionState == ConnectionMode.REMOTE ) ? remoteTimeoutMillis : localTimeoutMillis;
            if ( !forceLocal && connectionState == ConnectionMode.REMOTE ) {
                // The token is looked up by the URL authority (host plus any port). This matches
                // the builder's cache entry when the configured relay host is exactly that
                // authority; on a miss it logs in here.
                String sessionToken = getSessionToken( theUrl.getAuthority() );
                conn.addRequestProperty( "MMSSession", sessionToken );
            }
            conn.setConnectTimeout( timeoutMillis );
            // The read timeout is a fixed 45000 ms on both routes; only the connect timeout
            // varies.
            conn.setReadTimeout( 45000 );
            conn.setUseCaches( false );
            // getInputStream already opens the connection and sends the request, so the connect()
            // call after it has no further effect.
            inputStream = conn.getInputStream();
            conn.connect();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads until read returns -1. Each chunk is copied out before the next read
            // overwrites the shared buffer.
            while ( readLen != -1 ) {
                readLen = inputStream.read( data );
                if ( readLen != -1 ) {
                    baos.write( data, 0, readLen );
                }
            }
            bytes = baos.toByteArray();
        }
        catch ( InterruptedIOException e ) {
            // Timed out: the caller falls back as for any other I/O failure
            throw e;
        }
        catch ( FileNotFoundException e ) {
            // Bad call to vera
            if ( conn != null ) {
                // A response code of 500 or above points to a tunnel problem
                responseCode = conn.getResponseCode();
                // An error status of 500 or above, for example 502, becomes SessionException. A
                // lower one, for example 404, falls through to ConfigException.
                if ( responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR ) {
                    throw new SessionException( "Connection exception to vera host. Possible tunnel error", e );
                }
            }
            throw new ConfigException( "Unable to connect to vera server", e );
        }
        finally {
            // disconnect runs on every path, including after an exception, and any failure it
            // raises is ignored.
            if ( conn != null ) {
                try {
                    conn.disconnect();
                } catch ( Exception e ) {
                    // ignored
                }
            }
        }
        return bytes;
    }

    /**
     * Build the url for pulling config data from the local or remote host
     *
     * @return url
     * @throws SignInException
     * @throws MalformedURLException
     */
    protected URL buildStatusUrl( String theDataVersion, String theTime )
            throws SignInException, MalformedURLException
    {
        updateState();
        StringBuilder sb = new StringBuilder();
        if ( isLocalReachable() ) {
            sb.append( "http://" );
            sb.append( config.getInternalIP() );
            sb.append( ":" );
            sb.append( config.getLocalPort() );
            sb.append( "/port_3480/" );
            // DataVersion and LoadTime are appended unencoded, exactly as stored.
            sb.append( "data_request?id=status&output_format=xml&DataVersion=" );
            sb.append( theDataVersion );
            sb.append( "&LoadTime=" );
            sb.append( theTime );
            connectionState = ConnectionMode.LOCAL;
        } else {
            sb.append( "https://" );
            sb.append( config.getServerRelayHost() );
            sb.append( "/relay/relay/relay/device/" );
            sb.append( config.getDeviceID() );
            sb.append( "/session/" );
            sb.append( getSessionToken( config.getServerRelayHost() ) );
            sb.append( "/port_3480/" );
            sb.append( "data_request?id=status&output_format=xml&DataVersion=" );
            sb.append( theDataVersion );
            sb.append( "&LoadTime=" );
            sb.append( theTime );
            connectionState = ConnectionMode.REMOTE;
        }
        URL url = null;
        // Both branches always append, so a URL is always attempted. A malformed one is logged
        // with the token masked and then rethrown.
        if ( sb.length() != 0 ) {
            try {
                url = new URL( sb.toString() );
            } catch ( MalformedURLException e ) {
                Log.w( TAG, "Malformed url: " + redactUrl( sb.toString() ), e );
                throw e;
            }
        }
        return url;
    }

    /**
     * Sends one pan/tilt/zoom step for the device with the same single direct-to-relay retry as
     * the setters, and returns the parsed reply or null.
     */
    public String moveCamera( final String theDeviceId, final PtzDirection theDirection
    )
            throws SignInException
            , ConfigException
            , SessionException
            , IOException {
        byte[] xmlData = null;
        String response = null;

        updateState();
        URL url = buildPtzUrl( theDeviceId, theDirection );

        try {
            Log.d( TAG, "URL: " + redactUrl( url ) );
            xmlData = fetchBytes( url );
        }
        catch ( IOException e ) {
            // Retry bad reachable state once
            if ( connectionState == ConnectionMode.LOCAL ) {
                // Only a direct failure is retried, with the camera URL rebuilt for the new route.
                connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;
                url = buildPtzUrl( theDeviceId, theDirection );
                try {
                    xmlData = fetchBytes( url );
                }
                catch ( IOException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
                catch ( SignInException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
            } else {
                throw e;
            }
        }
        if ( xmlData != null ) {
            String xmlString = new String( xmlData );
            try {
                response = VeraXmlParser.parseJobId( xmlString );
            } catch ( SAXException e ) {
                e.printStackTrace();
            } catch ( ParserConfigurationException e ) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Runs a scene by number through the gateway service. Retry behaviour and
     * null-on-parse-failure match the setters.
     */
    public String runScene(final String theSceneId
    )
            throws SignInException
            , ConfigException
            , SessionException
            , IOException {
        byte[] xmlData = null;
        String response = null;

        updateState();
        URL url = buildRunSceneUrl( theSceneId );

        try {
            Log.d( TAG, "URL: " + redactUrl( url ) );
            xmlData = fetchBytes( url );
        }
        catch ( IOException e ) {
            // Retry bad reachable state once
            if ( connectionState == ConnectionMode.LOCAL ) {
                // On a failed direct attempt the route moves away from LOCAL so that the rebuilt
                // scene URL is not the same one again.
                connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;
                url = buildRunSceneUrl( theSceneId );
                try {
                    xmlData = fetchBytes( url );
                }
                catch ( IOException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
                catch ( SignInException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
            } else {
                throw e;
            }
        }
        if ( xmlData != null ) {
            String xmlString = new String( xmlData );
            try {
                response = VeraXmlParser.parseJobId( xmlString );
            } catch ( SAXException e ) {
                e.printStackTrace();
            } catch ( ParserConfigurationException e ) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Counterpart of setHeatSetpoint for the cool setpoint service, with the same single retry and
     * null result when parsing fails.
     */
    public String setCoolSetpoint( final String theDeviceId
                                   , final int the_setpoint
    )
            throws SignInException
            , ConfigException
            , SessionException
            , IOException {
        byte[] xmlData = null;
        String response = null;

        updateState();
        URL url = buildCoolSetpointUrl( theDeviceId, the_setpoint );

        try {
            Log.d( TAG, "URL: " + redactUrl( url ) );
            xmlData = fetchBytes( url );
        }
        catch ( IOException e ) {
            // Retry bad reachable state once
            if ( connectionState == ConnectionMode.LOCAL ) {
                // The cool setpoint URL is rebuilt after the state change, so the retry uses the
                // relay form with format=1 unless offline or forceLocal keeps it direct.
                connectionState = offline ? ConnectionMode.DISCONNECTED : ConnectionMode.REMOTE;
                url = buildCoolSetpointUrl( theDeviceId, the_setpoint );
                try {
                    xmlData = fetchBytes( url );
                }
                catch ( IOException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
                catch ( SignInException exc ) {
                    connectionState = ConnectionMode.DISCONNECTED;
                    throw exc;
                }
            } else {
                throw e;
            }
        }
        if ( xmlData != null ) {
            String xmlString = new String( xmlData );
            try {
                response = VeraXmlParser.parseJobId( xmlString );
            } catch ( SAXException e ) {
                e.printStackTrace();
            } catch ( ParserConfigurationException e ) {
                e.printStackTrace();
            }
        }
        return response;
    }
}
