/*
 * Builds the fragment for one device descriptor. It resolves the device's room, picks the fragment
 * class from the descriptor type, and passes in the image directory and controller where that
 * class takes them. It then binds the room and descriptor and calls buildView before returning.
 * Mode fragments are cached per service id, so repeated calls for the same service return the same
 * instance, rebound each time.
 */
package app.ui.device;

import app.dashboard.service.DeviceController;

import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.RoomKey;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceFragmentFactory {

    /**
     * Static, so it is shared across all calls; keyed by service id, so every MODE descriptor of
     * one service maps to a single ModeGroupView.
     */
    protected static Map<String, ModeGroupView> modeFragments = Collections.synchronizedMap(new HashMap<String, ModeGroupView>());

    public static BaseDeviceFragment create(DeviceDescriptor descriptor, File imageDirectory, DeviceController controller, Map<RoomKey, HubRoom> roomsByKey) {
        if (descriptor == null) {
            return null;
        }
        HubRoom room = null;
        // Room stays null when the descriptor has no room id; a supplied map, keyed by service id
        // and room id, takes priority over asking the controller.
        if (descriptor.getRoomId() != null) {
            if (roomsByKey != null) {
                room = roomsByKey.get(new RoomKey(descriptor.getServiceId(), descriptor.getRoomId()));
            } else {
                room = controller.findRoom(descriptor.getServiceId(), descriptor.getRoomId());
            }
        }

        BaseDeviceFragment deviceFragment = null;
        switch (descriptor.getType()) {
            case GENERIC:
            case DOOR_LOCK:
            case SWITCH_ON_OFF:
            case SWITCH_DIMMER:
            case SENSOR_ALARM:
            case SENSOR_OPEN_CLOSE:
            case SENSOR_MULTI_LEVEL:
            case SENSOR_HUMIDITY:
            case SENSOR_LIGHT:
            case SENSOR_POWER:
            case SENSOR_TEMPERATURE:
            case THERMOSTAT:
                deviceFragment = new DeviceTile();
                ((DeviceTile)deviceFragment).setImageDir(imageDirectory);
                ((DeviceTile)deviceFragment).setController(controller);
                deviceFragment.bind(room, descriptor);
                break;
            case CAMERA:
                deviceFragment = new CameraFragment();
                deviceFragment.bind(room, descriptor);
                ((CameraFragment)deviceFragment).setController(controller);
                break;
            case SCENE:
                deviceFragment = new TileSceneFragment();
                deviceFragment.bind(room, descriptor);
                ((TileSceneFragment)deviceFragment).setController(controller);
                break;
            case MODE:
                // A cached fragment is rebound to the latest descriptor, so the last MODE
                // descriptor seen for a service is the one it shows.
                deviceFragment = modeFragments.get(descriptor.getServiceId());
                if (deviceFragment == null) {
                    deviceFragment = new ModeGroupView();
                    modeFragments.put(descriptor.getServiceId(), (ModeGroupView) deviceFragment);
                }
                deviceFragment.bind(room, descriptor);
                break;
            // Unhandled types yield null, which also skips the buildView call below.
            default:
                deviceFragment = null;
        }

        // buildView is called here, before the fragment manager has called onCreateView on the new
        // fragment.
        if (deviceFragment != null) {
            deviceFragment.buildView();
        }

        return deviceFragment;
    }
}
