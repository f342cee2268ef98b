/*
 * Stand-in for the Vera account servers, not a rebuild of them: sign-in, session tokens, the units of an
 * account, a unit's addresses, and the relay to the unit, all on one HTTPS server of 127.0.0.1 with a
 * self-signed certificate that keytool makes at start. It knows one account (the user name and password it is
 * started with) whose one unit is the given {@link VeraUnit}; the relay hands requests to that unit in-process.
 * A stopped unit is listed without an internal address, as an offline one is.
 * {@link #start} serves it.
 */
package hubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import vera.auth.VeraApi;

public class VeraAccounts {

    private static final String STORE_PASSWORD = "vera-stand-in";

    private final String user;
    private final String password;
    private final VeraUnit unit;
    private SSLContext sslContext;
    private HttpsServer server;
    // Signatures of the identities handed out at sign-in, and the session tokens handed out for them
    private final Map<String, String> signatures = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();

    protected VeraAccounts(String user, String password, VeraUnit unit) {
        this.user = user;
        this.password = password;
        this.unit = unit;
    }

    /**
     * Serve the account servers on an ephemeral port of 127.0.0.1
     *
     * @param user the account's user name
     * @param password the account's password
     * @param unit the account's unit
     * @return the running account servers
     * @throws IOException no key could be made or the port could not be bound
     */
    public static VeraAccounts start(String user, String password, VeraUnit unit) throws IOException {
        File keyStore = File.createTempFile("vera-accounts", ".p12");
        keyStore.delete();
        keyStore.deleteOnExit();
        VeraAccounts accounts = new VeraAccounts(user, password, unit);
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD,
                    "-alias", "vera", "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                    "-validity", "2").redirectErrorStream(true).start();
            InputStream output = keytool.getInputStream();
            while (output.read() != -1) {
                // keytool's messages are not needed
            }
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make a key pair");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, STORE_PASSWORD.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            accounts.sslContext = SSLContext.getInstance("TLS");
            accounts.sslContext.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("Unable to make the stand-in's key", e);
        }
        accounts.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        accounts.server.setHttpsConfigurator(new HttpsConfigurator(accounts.sslContext));
        accounts.server.createContext("/", accounts::handle);
        accounts.server.start();
        return accounts;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The host and port of every account server, the relay included */
    public String host() {
        return "127.0.0.1:" + port();
    }

    /** The value of the zcastle.vera.authUrl setting that points the client here */
    public String authUrl() {
        return "https://" + host();
    }

    /** A TLS context that trusts this stand-in's certificate */
    public SSLContext sslContext() {
        return sslContext;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String session = exchange.getRequestHeaders().getFirst("MMSSession");
        String relay = "/relay/relay/relay/device/" + VeraUnit.SERIAL + "/session/";
        String body = null;
        synchronized (this) {
            if (path.equals("/autha/auth/username/" + user) && String.valueOf(exchange.getRequestURI().getQuery())
                    .contains("SHA1Password=" + sha1Hex(user + password + VeraApi.PASSWORD_SEED) + "&")) {
                String identity = Base64.getEncoder().encodeToString(("{\"Expires\":"
                        + (System.currentTimeMillis() + 3600000) + ",\"PK_Account\":\"1\"}").getBytes("UTF-8"));
                signatures.put(identity, UUID.randomUUID().toString());
                body = "{\"Identity\":\"" + identity + "\",\"IdentitySignature\":\"" + signatures.get(identity)
                        + "\",\"Server_Account\":\"" + host() + "\"}";
            } else if (path.equals("/info/session/token")) {
                String signature = exchange.getRequestHeaders().getFirst("MMSAuthSig");
                if (signature != null && signature.equals(signatures.get(exchange.getRequestHeaders().getFirst("MMSAuth")))) {
                    body = UUID.randomUUID().toString();
                    tokens.add(body);
                }
            } else if (tokens.contains(session) && path.equals("/account/account/account/1/devices")) {
                body = "{\"Devices\":[{\"PK_Device\":\"" + VeraUnit.SERIAL + "\",\"Name\":\"Vera stand-in\","
                        + "\"Server_Device\":\"" + host() + "\"}]}";
            } else if (tokens.contains(session) && path.equals("/device/device/device/" + VeraUnit.SERIAL)) {
                body = "{\"PK_Device\":\"" + VeraUnit.SERIAL + "\","
                        + (unit.isStopped() ? "" : "\"InternalIP\":\"127.0.0.1:" + unit.port() + "\",")
                        + "\"ExternalIP\":\"127.0.0.1\",\"Server_Relay\":\"" + host() + "\"}";
            } else if (tokens.contains(session) && path.startsWith(relay) && path.endsWith("/port_3480/data_request")
                    && tokens.contains(path.substring(relay.length(), path.length() - "/port_3480/data_request".length()))) {
                unit.handle(exchange);
                return;
            }
        }
        byte[] bytes = (body == null ? "Not authorized" : body).getBytes("UTF-8");
        exchange.sendResponseHeaders(body == null ? 401 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha1Hex(String text) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
