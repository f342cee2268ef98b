/*
 * Tests the camera screen opened from a camera tile on ScreenHost's activity. A Vera camera is
 * waited on until both the tile and the screen hold an image; panning right must change the image
 * bytes, and a long press saving the image writes exactly those bytes to DCIM/zCastle. A HomeSeer
 * camera instead hides its four move buttons, and clicking them does nothing.
 */
package com.dorsano.zcastle.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import app.core.model.DeviceType;
import app.ui.device.BaseDeviceFragment;
import app.ui.device.ScreenHost;

import com.dorsano.zcastle.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera screen, opened from the camera tile: the polled image, pan and tilt through the Vera unit
 * stand-in, saving the image, and a camera without pan and tilt.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlFragmentTest {

    /**
     * A new host per test, with no hub added until the test adds the one it needs.
     */
    private ScreenHost host;

    @Before
    public void connect() throws InterruptedException {
        host = new ScreenHost();
    }

    @After
    public void close() {
        host.close();
    }

    /** Shows the camera's tile and opens its screen, as a click on the tile's image does. */
    private CameraControlFragment open(BaseDeviceFragment tile) {
        // Clicking the tile's camera_image opens the screen, and opened() idles the main looper so
        // the fragment is in data_area before it is returned.
        host.click(tile.requireView().findViewById(R.id.camera_image));
        return host.opened();
    }

    @Test
    public void panMovesTheCameraAndTheImageIsSaved() throws Exception {
        BaseDeviceFragment tile = host.tile(host.addVeraUnit(), "6", DeviceType.CAMERA);
        ImageView tileImage = tile.requireView().findViewById(R.id.camera_image);
        // The tile is refreshed by hand until its image has loaded, before the screen is opened.
        ScreenHost.await(() -> {
            tile.refreshView();
            return tileImage.getDrawable() != null;
        });
        CameraControlFragment screen = open(tile);
        assertEquals(View.VISIBLE, screen.rightButton.getVisibility());
        ScreenHost.await(() -> screen.imageData != null);
        // Bytes of the first polled image, kept to detect that the pan changed what the camera
        // sends.
        byte[] before = screen.imageData;

        host.click(screen.rightButton);

        // The pan goes to the unit, and the next polled image must differ byte for byte from the
        // one before it.
        ScreenHost.await(() -> !Arrays.equals(before, screen.imageData));
        assertNotNull(screen.cameraImage.getDrawable());

        byte[] shown = screen.imageData;
        screen.cameraImage.performLongClick();
        // The long press opens a dialog whose first item saves the image; the looper is idled so
        // the save and the toast finish.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "zCastle")
                .listFiles();
        assertEquals(1, saved.length);
        // Exactly one file must exist, holding the bytes the screen showed at the moment of the
        // long press.
        assertArrayEquals(shown, Files.readAllBytes(saved[0].toPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image saved: Camera_"));
    }

    @Test
    public void cameraWithoutPanAndTiltOffersNoMoves() throws Exception {
        // HomeSeer camera "1" has no pan or tilt.
        CameraControlFragment screen = open(host.tile(host.addHomeSeer(), "1", DeviceType.CAMERA));

        for (View move : new View[] {screen.upButton, screen.downButton, screen.leftButton, screen.rightButton}) {
            assertEquals(View.INVISIBLE, move.getVisibility());
            // performClick returns false when no click listener is set, so the hidden buttons also
            // send no moves.
            assertFalse(move.performClick());
        }
    }
}
