package app.ui.device;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceType;
import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;

import hubs.Hubs;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared setup of the screen tests: the hubs of {@link Hubs} behind the controller the screens reach, and an
 * activity whose content holds a tile cell and the {@code data_area} the tiles open their screens in.
 */
public class ScreenHost extends Hubs {

    public final FragmentActivity activity;
    public final File cacheDir;
    /**
     * A generated id cannot clash with R.id.data_area or any other id in the app's layouts, so the
     * tile cell and the data area stay separate containers.
     */
    private final int cell = View.generateViewId();
    private final ActivityController<FragmentActivity> screen;

    /**
     * Starts the service again (it outlives a test), connects the controller the screens reach through
     * {@code getInstance} and opens the host activity.
     */
    public ScreenHost() throws InterruptedException {
        // The controller supplier is read each time it is needed, so the screens and these hubs
        // reach the one instance the service connects.
        super(DeviceController::getInstance, null);
        // setup() takes the activity through create, start and resume. The fragment manager then
        // accepts commitNow before any tile is shown.
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = screen.get();
        LinearLayout content = new LinearLayout(activity);
        FrameLayout tileCell = new FrameLayout(activity);
        tileCell.setId(cell);
        FrameLayout dataArea = new FrameLayout(activity);
        dataArea.setId(R.id.data_area);
        content.addView(tileCell);
        content.addView(dataArea);
        // Both containers exist before any transaction targets them. Without the data area, a tile
        // opening its screen has nowhere to put it.
        activity.setContentView(content);
        cacheDir = activity.getCacheDir();
    }

    /** The room of a device, as the grid looks it up. */
    public HubRoom room(DeviceDescriptor device) {
        return controller.findRoom(device.getServiceId(), device.getRoomId());
    }

    /** Shows a grid fragment in the tile cell, as the grid adds its tiles, and returns it. */
    public <T extends Fragment> T showTile(T tile) {
        // commitNow creates the tile's view before returning, so callers can read its views, such
        // as labelView, at once.
        activity.getSupportFragmentManager().beginTransaction().add(cell, tile).commitNow();
        return tile;
    }

    /** Shows the tile the factory makes for a device as the controller reports it. */
    public BaseDeviceFragment tile(String hub, String nodeId, DeviceType type) {
        return showTile(DeviceFragmentFactory.create(device(hub, nodeId, type), cacheDir, controller, null));
    }

    /** Opens the screen of a device, as a click on its tile's label does. */
    public <T extends Fragment> T open(String hub, String nodeId, DeviceType type) {
        // Only tiles of type DeviceTile have a labelView. Any other tile fails this cast.
        click(((DeviceTile) tile(hub, nodeId, type)).labelView);
        return opened();
    }

    /** Binds a screen to its device as the controller reports it, as the grid's refresh does, until the check holds. */
    public void refreshUntil(BaseDeviceFragment screen, BooleanSupplier check) throws InterruptedException {
        DeviceDescriptor shown = screen.getDescriptor();
        await(() -> {
            // Each pass reads the device again from the controller. Binding the descriptor the
            // screen already holds would never show the new state.
            DeviceDescriptor device = device(shown.getServiceId(), shown.getNodeId(), shown.getType());
            screen.bind(room(device), device);
            return check.getAsBoolean();
        });
    }

    /** Shows a screen in the data area, as the tiles open theirs, and returns it. */
    public <T extends Fragment> T show(T screen) {
        // replace keeps a single screen in the data area, so opened() finds the latest one.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.data_area, screen).commitNow();
        return screen;
    }

    /** The screen a tile opened in the data area. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T opened() {
        // Runs what the click posted to the main looper before the lookup. Otherwise the data area
        // may still hold the previous screen or nothing.
        ShadowLooper.idleMainLooper();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.data_area);
    }

    /** Clicks a view on the main thread, as a user does. */
    public void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Closes the activity (its screens stop polling), then the controller and the stand-ins. */
    @Override
    public void close() {
        // The activity is torn down first so its screens stop polling before the controller they
        // poll is closed.
        screen.pause().stop().destroy();
        super.close();
    }
}
