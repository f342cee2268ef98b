/*
 * Holds sign-in credentials that Gson maps from the Identity, IdentitySignature and Server_Account
 * JSON keys. The identity is Base64-encoded JSON; parseToken decodes it into the inner Token, and
 * isValid checks that token's expiry.
 */
package vera.auth;

import app.license.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Credentials implements Serializable {

    @SerializedName("Identity")
    protected String identity;

    @SerializedName("IdentitySignature")
    protected String identitySignature;

    @SerializedName("Server_Account")
    protected String serverAccount;

    public Token parseToken() {
        // new String(byte[]) decodes the bytes with the platform default charset.
        String json = new String(Base64.decode(getIdentity().getBytes()));
        return new Gson().fromJson(json, Token.class);
    }

    public String getIdentity() {
        return identity;
    }

    public String getIdentitySignature() {
        return identitySignature;
    }

    public String getServerAccount() {
        return serverAccount;
    }

    public boolean isValid() {
        long currentTime = System.currentTimeMillis();
        Token tk = parseToken();
        // Valid while Expires is at or after the current System.currentTimeMillis() value, so both
        // values must use the same unit; a null token counts as invalid.
        return tk != null && (tk.getExpires() >= currentTime);
    }

    public class Token {

        @SerializedName("Expires")
        protected long expires;

        @SerializedName("PK_Account")
        protected String accountKey;

        public long getExpires() {
            return expires;
        }

        public String getAccountKey() {
            return accountKey;
        }
    }
}
