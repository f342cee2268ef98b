package app.wink.api;

import static org.junit.Assert.fail;

import hubs.WinkStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in to the Wink cloud when it refuses: the exceptions DeviceManager and the client registry handle. */
@RunWith(RobolectricTestRunner.class)
public class WinkAuthenticatorTest {

    private WinkStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = WinkStandIn.start();
        System.setProperty("zcastle.wink.apiUrl", cloud.baseUrl());
    }

    @After
    public void stopCloud() {
        System.clearProperty("zcastle.wink.apiUrl");
        cloud.stop();
    }

    @Test
    public void refusedOrRateLimitedSignInEndsInAuthOrRateLimitException() throws Exception {
        try {
            WinkAuthenticator.authenticate(WinkStandIn.USER, "wrong password");
            fail("signed in with a wrong password");
        } catch (AuthException expected) {
        }

        cloud.setRateLimit(1);
        WinkAuthenticator.authenticate(WinkStandIn.USER, WinkStandIn.PASSWORD);
        try {
            WinkAuthenticator.authenticate(WinkStandIn.USER, WinkStandIn.PASSWORD);
            fail("signed in beyond the rate limit");
        } catch (RateLimitException expected) {
        }
    }
}
