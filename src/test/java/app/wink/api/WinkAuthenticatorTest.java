/*
 * Checks that WinkAuthenticator.authenticate fails with AuthException for a wrong password and
 * with RateLimitException once the cloud's limit is used up.
 */
package app.wink.api;

import static org.junit.Assert.fail;

import hubs.Hubs;
import hubs.WinkStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in to the Wink cloud when it refuses: the exceptions DeviceManager and the client registry handle. */
@RunWith(RobolectricTestRunner.class)
public class WinkAuthenticatorTest {

    @Rule
    public final Hubs.WinkCloud cloud = new Hubs.WinkCloud();

    @Test
    public void refusedOrRateLimitedSignInEndsInAuthOrRateLimitException() throws Exception {
        try {
            WinkAuthenticator.authenticate(WinkStandIn.USER, "wrong password");
            fail("signed in with a wrong password");
        } catch (AuthException expected) {
        }

        // With a limit of 1, the first sign-in with correct credentials succeeds and the second is
        // refused.
        cloud.standIn.setRateLimit(1);
        WinkAuthenticator.authenticate(WinkStandIn.USER, WinkStandIn.PASSWORD);
        try {
            WinkAuthenticator.authenticate(WinkStandIn.USER, WinkStandIn.PASSWORD);
            fail("signed in beyond the rate limit");
        } catch (RateLimitException expected) {
        }
    }
}
