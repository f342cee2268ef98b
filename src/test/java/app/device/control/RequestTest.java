/*
 * Checks that ImageRequest equality and hash code depend on both the hub id and the camera id. Two
 * requests with the same pair are equal with equal hashes, and changing either id makes them
 * differ.
 */
package app.device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The equality the image queue uses to skip a request that is already queued. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void imageRequestsAreTheSameForTheSameHubAndCamera() {
        ImageRequest queued = new ImageRequest("hub-1", "12");

        assertEquals(queued, new ImageRequest("hub-1", "12"));
        assertEquals(queued.hashCode(), new ImageRequest("hub-1", "12").hashCode());
        assertNotEquals(queued, new ImageRequest("hub-2", "12"));
        assertNotEquals(queued, new ImageRequest("hub-1", "13"));
    }
}
