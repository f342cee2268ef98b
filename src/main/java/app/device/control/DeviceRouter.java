/*
 * Sends camera, scene, switch, lock, thermostat and mode commands for a device id to whichever
 * backend owns that id: the demo ConfigService, a VeraClient, a WinkApiClient or a
 * DeviceConnection. Each public method looks the id up in every source, then calls only the first
 * match in the fixed order ConfigService, VeraClient, WinkApiClient, DeviceConnection. An id known
 * to several sources is therefore handled by the earliest one. Methods return the backend's string
 * or bytes, or null when no source matches or the matching source has no branch for that command.
 * Backend exceptions pass through unchanged to the caller.
 */
package app.device.control;

import app.camera.client.ConnectionRegistry;
import app.camera.client.DeviceConnection;
import app.config.ConfigService;
import app.core.model.SwitchState;
import app.core.model.ThermostatMode;
import app.license.VeraClientRegistry;
import app.license.VeraClient;
import app.license.error.ConfigException;
import app.license.error.SignInException;
import app.license.error.SessionException;
import app.wink.api.AuthException;
import app.wink.api.DeviceUnavailableException;
import app.wink.api.WinkApiClient;
import app.wink.api.WinkClientRegistry;

import java.io.IOException;

public class DeviceRouter {
    /**
     * Returned only for the fixed demo id; the three registries below are searched by device id on
     * every call.
     */
    protected ConfigService demoDevice;
    protected VeraClientRegistry veraRegistry;
    protected WinkClientRegistry winkRegistry;
    protected ConnectionRegistry homeSeerRegistry;

    public DeviceRouter(ConfigService demo, VeraClientRegistry vera, WinkClientRegistry wink, ConnectionRegistry homeSeer) {
        demoDevice = demo;
        veraRegistry = vera;
        winkRegistry = wink;
        homeSeerRegistry = homeSeer;
    }

    /**
     * Only a DeviceConnection receives the icon request. For any other id, or an id with no
     * connection, the call does nothing.
     */
    public void loadIcon(String id, String iconName) {
        getDemoDevice(id);
        getVeraClient(id);
        getWinkClient(id);
        DeviceConnection homeSeer = getHomeSeerConnection(id);
        if (homeSeer != null) {
            homeSeer.loadIcon(iconName);
        }
    }

    /**
     * Matches only the exact id "demo-device-info"; every other id gives null. A null id throws
     * NullPointerException from equals.
     */
    protected ConfigService getDemoDevice(String id) {
        ConfigService result = null;
        if (id.equals("demo-device-info")) {
            result = demoDevice;
        }
        return result;
    }

    /**
     * Callers treat a null result as meaning that no connection is registered for this id.
     */
    protected DeviceConnection getHomeSeerConnection(String id) {
        return homeSeerRegistry.getConnection(id);
    }

    /**
     * Fetches a camera image for serviceId as raw bytes from the owning backend. All four sources
     * have a branch, and the result is null when none of them owns deviceId.
     */
    public byte[] fetchBytes(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        byte[] result = null;

        // All four lookups run before the branch, so each registry is queried on every call even
        // when an earlier source already matched.
        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        DeviceConnection homeSeer = getHomeSeerConnection(deviceId);
        // The demo id wins even if a registry also returns a client for the same id.
        if (demo != null) {
            result = demo.getCameraImage(serviceId);
        } else if (vera != null) {
            result = vera.getCameraImage(serviceId);
        } else if (wink != null) {
            result = wink.getImageBytes(serviceId);
        } else if (homeSeer != null) {
            result = homeSeer.getSnapshot(serviceId);
        }

        return result;
    }

    protected VeraClient getVeraClient(String id) {
        return veraRegistry.find(id);
    }

    protected WinkApiClient getWinkClient(String id) {
        return winkRegistry.getClient(id);
    }

    /**
     * Moves a camera down. ConfigService.moveCamera takes the VeraClient direction type, so both
     * the demo and the VeraClient get veraDirection, while the WinkApiClient gets its own enum.
     * There is no DeviceConnection branch, so a device known only there returns null.
     */
    public String moveDown(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        // Both direction values are chosen up front; only the one that suits the selected backend
        // is used.
        VeraClient.PtzDirection veraDirection = VeraClient.PtzDirection.DOWN;
        WinkApiClient.Direction winkDirection = WinkApiClient.Direction.DOWN;
        if (demo != null) {
            result = demo.moveCamera(serviceId, veraDirection);
        } else if (vera != null) {
            result = vera.moveCamera(serviceId, veraDirection);
        } else if (wink != null) {
            result = wink.moveCamera(serviceId, winkDirection);
        }

        return result;
    }

    /**
     * Same dispatch as moveDown, using the LEFT value of each direction enum.
     */
    public String moveLeft(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        VeraClient.PtzDirection veraDirection = VeraClient.PtzDirection.LEFT;
        WinkApiClient.Direction winkDirection = WinkApiClient.Direction.LEFT;
        if (demo != null) {
            result = demo.moveCamera(serviceId, veraDirection);
        } else if (vera != null) {
            result = vera.moveCamera(serviceId, veraDirection);
        } else if (wink != null) {
            result = wink.moveCamera(serviceId, winkDirection);
        }

        return result;
    }

    /**
     * Same dispatch as moveDown, using the RIGHT values.
     */
    public String moveRight(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        VeraClient.PtzDirection veraDirection = VeraClient.PtzDirection.RIGHT;
        WinkApiClient.Direction winkDirection = WinkApiClient.Direction.RIGHT;
        if (demo != null) {
            result = demo.moveCamera(serviceId, veraDirection);
        } else if (vera != null) {
            result = vera.moveCamera(serviceId, veraDirection);
        } else if (wink != null) {
            result = wink.moveCamera(serviceId, winkDirection);
        }

        return result;
    }

    /**
     * Same dispatch as moveDown, using the UP values.
     */
    public String moveUp(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        VeraClient.PtzDirection veraDirection = VeraClient.PtzDirection.UP;
        WinkApiClient.Direction winkDirection = WinkApiClient.Direction.UP;
        if (demo != null) {
            result = demo.moveCamera(serviceId, veraDirection);
        } else if (vera != null) {
            result = vera.moveCamera(serviceId, veraDirection);
        } else if (wink != null) {
            result = wink.moveCamera(serviceId, winkDirection);
        }

        return result;
    }

    /**
     * Runs the scene given by serviceId. On a WinkApiClient this is activateScene, and
     * DeviceConnection devices are supported too.
     */
    public String runScene(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        DeviceConnection homeSeer = getHomeSeerConnection(deviceId);
        if (demo != null) {
            result = demo.runScene(serviceId);
        } else if (vera != null) {
            result = vera.runScene(serviceId);
        } else if (wink != null) {
            result = wink.activateScene(serviceId);
        } else if (homeSeer != null) {
            result = homeSeer.runScene(serviceId);
        }

        return result;
    }

    /**
     * Handles only DeviceConnection devices. actionId and data are passed unchanged to setValue,
     * and any other id returns null without contacting a backend.
     */
    public String invokeRemoteAction(String deviceId, String actionId, String data) throws IOException {
        String result = null;

        DeviceConnection homeSeer = getHomeSeerConnection(deviceId);
        if (homeSeer != null) {
            result = homeSeer.setValue(actionId, data);
        }

        return result;
    }

    /**
     * The demo and the VeraClient set the Dimming1 service variable to the level written as a
     * decimal string, so 75 becomes "75". The WinkApiClient receives the int through
     * setBrightness. The level is not range-checked here, and DeviceConnection devices return
     * null.
     */
    public String setDimLevel(String deviceId, String serviceId, int newLevel) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        if (demo != null) {
            // The serviceId names the device, and the URN string selects the dimming service whose
            // value is written.
            result = demo.setServiceValue(serviceId, "urn:upnp-org:serviceId:Dimming1", String.valueOf(newLevel));
        } else if (vera != null) {
            result = vera.setServiceValue(serviceId, "urn:upnp-org:serviceId:Dimming1", String.valueOf(newLevel));
        } else if (wink != null) {
            result = wink.setBrightness(serviceId, newLevel);
        }

        return result;
    }

    /**
     * For a WinkApiClient the cool setpoint is sent as the maximum setpoint. The demo and the
     * VeraClient get the value unchanged, and DeviceConnection devices return null.
     */
    public String setCoolSetpoint(String deviceId, String serviceId, int newLevel) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        if (demo != null) {
            result = demo.setCoolSetpoint(serviceId, newLevel);
        } else if (vera != null) {
            result = vera.setCoolSetpoint(serviceId, newLevel);
        } else if (wink != null) {
            result = wink.setMaxSetPoint(serviceId, newLevel);
        }

        return result;
    }

    /**
     * The SwitchState is converted to VeraClient.FanMode by enum name before dispatch, so that
     * conversion runs even when the device turns out to be a WinkApiClient, which receives the
     * original SwitchState. A null newState throws NullPointerException at name().
     */
    public String setFanMode(String deviceId, String serviceId, SwitchState newState) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        VeraClient.FanMode veraFanMode = VeraClient.FanMode.fromString(newState.name());
        if (demo != null) {
            result = demo.setFanMode(serviceId, veraFanMode);
        } else if (vera != null) {
            result = vera.setFanMode(serviceId, veraFanMode);
        } else if (wink != null) {
            result = wink.setFanMode(serviceId, newState);
        }

        return result;
    }

    /**
     * Mirror of setCoolSetpoint: for a WinkApiClient the heat setpoint is sent as the minimum
     * setpoint.
     */
    public String setHeatSetpoint(String deviceId, String serviceId, int newLevel) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        if (demo != null) {
            result = demo.setHeatSetpoint(serviceId, newLevel);
        } else if (vera != null) {
            result = vera.setHeatSetpoint(serviceId, newLevel);
        } else if (wink != null) {
            result = wink.setMinSetPoint(serviceId, newLevel);
        }

        return result;
    }

    /**
     * As in setFanMode, the mode is first converted to VeraClient.ThermostatMode by enum name. The
     * demo and the VeraClient take the converted value, while the WinkApiClient receives the
     * original ThermostatMode.
     */
    public String setHvacMode(String deviceId, String serviceId, ThermostatMode newMode) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        VeraClient.ThermostatMode veraMode = VeraClient.ThermostatMode.fromString(newMode.name());
        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        if (demo != null) {
            result = demo.setThermostatMode(serviceId, veraMode);
        } else if (vera != null) {
            result = vera.setThermostatMode(serviceId, veraMode);
        } else if (wink != null) {
            result = wink.setThermostatMode(serviceId, newMode);
        }

        return result;
    }

    /**
     * The demo and the VeraClient write "1" for true and "0" for false to the DoorLock1 service
     * variable. The WinkApiClient and the DeviceConnection take the boolean directly.
     */
    public String setLocked(String deviceId, String serviceId, boolean newState) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        DeviceConnection homeSeer = getHomeSeerConnection(deviceId);
        String newValue = newState ? "1" : "0";
        if (demo != null) {
            result = demo.setServiceValue(serviceId, "urn:micasaverde-com:serviceId:DoorLock1", newValue);
        } else if (vera != null) {
            result = vera.setServiceValue(serviceId, "urn:micasaverde-com:serviceId:DoorLock1", newValue);
        } else if (wink != null) {
            result = wink.setLocked(serviceId, newState);
        } else if (homeSeer != null) {
            result = homeSeer.setDoorLock(serviceId, newState);
        }

        return result;
    }

    /**
     * Passes serviceId to setHouseMode on the demo or the VeraClient. For a WinkApiClient the
     * string from getStatus(serviceId) is returned, and DeviceConnection devices return null.
     */
    public String setHouseMode(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        if (demo != null) {
            result = demo.setHouseMode(serviceId);
        } else if (vera != null) {
            result = vera.setHouseMode(serviceId);
        } else if (wink != null) {
            result = wink.getStatus(serviceId);
        }

        return result;
    }

    /**
     * Writes "1" for true or "0" for false to the SecuritySensor1 service variable on the demo or
     * the VeraClient, or calls the WinkApiClient's setArmed with the boolean. DeviceConnection
     * devices return null.
     */
    public String setArmed(String deviceId, String serviceId, boolean newState) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        String newValue = newState ? "1" : "0";
        if (demo != null) {
            result = demo.setServiceValue(serviceId, "urn:micasaverde-com:serviceId:SecuritySensor1", newValue);
        } else if (vera != null) {
            result = vera.setServiceValue(serviceId, "urn:micasaverde-com:serviceId:SecuritySensor1", newValue);
        } else if (wink != null) {
            result = wink.setArmed(serviceId, newState);
        }

        return result;
    }

    /**
     * The demo and the VeraClient write "1" or "0" to the SwitchPower1 service variable. The
     * WinkApiClient uses setSwitchState and the DeviceConnection uses setSwitch, each with the
     * boolean.
     */
    public String setPower(String deviceId, String serviceId, boolean newState) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService demo = getDemoDevice(deviceId);
        VeraClient vera = getVeraClient(deviceId);
        WinkApiClient wink = getWinkClient(deviceId);
        DeviceConnection homeSeer = getHomeSeerConnection(deviceId);
        String newValue = newState ? "1" : "0";
        if (demo != null) {
            result = demo.setServiceValue(serviceId, "urn:upnp-org:serviceId:SwitchPower1", newValue);
        } else if (vera != null) {
            result = vera.setServiceValue(serviceId, "urn:upnp-org:serviceId:SwitchPower1", newValue);
        } else if (wink != null) {
            result = wink.setSwitchState(serviceId, newState);
        } else if (homeSeer != null) {
            result = homeSeer.setSwitch(serviceId, newState);
        }

        return result;
    }
}
