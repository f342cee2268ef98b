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
    protected ConfigService demoDevice;
    protected VeraClientRegistry upnpRegistry;
    protected WinkClientRegistry zwaveRegistry;
    protected ConnectionRegistry cloudRegistry;

    public DeviceRouter(ConfigService d, VeraClientRegistry u, WinkClientRegistry z, ConnectionRegistry r) {
        demoDevice = d;
        upnpRegistry = u;
        zwaveRegistry = z;
        cloudRegistry = r;
    }

    public void loadIcon(String id, String ip) {
        getDemoDevice(id);
        getUpnpDevice(id);
        getZWaveDevice(id);
        DeviceConnection r = getRemoteDevice(id);
        if (r != null) {
            r.loadIcon(ip);
        }
    }

    protected ConfigService getDemoDevice(String id) {
        ConfigService result = null;
        if (id.equals("demo-device-info")) {
            result = demoDevice;
        }
        return result;
    }

    protected DeviceConnection getRemoteDevice(String id) {
        return cloudRegistry.getConnection(id);
    }

    public byte[] fetchBytes(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        byte[] result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        DeviceConnection r = getRemoteDevice(deviceId);
        if (d != null) {
            result = d.getCameraImage(serviceId);
        } else if (u != null) {
            result = u.getCameraImage(serviceId);
        } else if (z != null) {
            result = z.getImageBytes(serviceId);
        } else if (r != null) {
            result = r.getSnapshot(serviceId);
        }

        return result;
    }

    protected VeraClient getUpnpDevice(String id) {
        return upnpRegistry.find(id);
    }

    protected WinkApiClient getZWaveDevice(String id) {
        return zwaveRegistry.getClient(id);
    }

    public String moveDown(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        VeraClient.PtzDirection upnpDirection = VeraClient.PtzDirection.DOWN;
        WinkApiClient.Direction zDirection = WinkApiClient.Direction.DOWN;
        if (d != null) {
            result = d.moveCamera(serviceId, upnpDirection);
        } else if (u != null) {
            result = u.moveCamera(serviceId, upnpDirection);
        } else if (z != null) {
            result = z.moveCamera(serviceId, zDirection);
        }

        return result;
    }

    public String moveLeft(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        VeraClient.PtzDirection upnpDirection = VeraClient.PtzDirection.LEFT;
        WinkApiClient.Direction zDirection = WinkApiClient.Direction.LEFT;
        if (d != null) {
            result = d.moveCamera(serviceId, upnpDirection);
        } else if (u != null) {
            result = u.moveCamera(serviceId, upnpDirection);
        } else if (z != null) {
            result = z.moveCamera(serviceId, zDirection);
        }

        return result;
    }

    public String moveRight(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        VeraClient.PtzDirection upnpDirection = VeraClient.PtzDirection.RIGHT;
        WinkApiClient.Direction zDirection = WinkApiClient.Direction.RIGHT;
        if (d != null) {
            result = d.moveCamera(serviceId, upnpDirection);
        } else if (u != null) {
            result = u.moveCamera(serviceId, upnpDirection);
        } else if (z != null) {
            result = z.moveCamera(serviceId, zDirection);
        }

        return result;
    }

    public String moveUp(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        VeraClient.PtzDirection upnpDirection = VeraClient.PtzDirection.UP;
        WinkApiClient.Direction zDirection = WinkApiClient.Direction.UP;
        if (d != null) {
            result = d.moveCamera(serviceId, upnpDirection);
        } else if (u != null) {
            result = u.moveCamera(serviceId, upnpDirection);
        } else if (z != null) {
            result = z.moveCamera(serviceId, zDirection);
        }

        return result;
    }

    public String runScene(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        DeviceConnection r = getRemoteDevice(deviceId);
        if (d != null) {
            result = d.runScene(serviceId);
        } else if (u != null) {
            result = u.runScene(serviceId);
        } else if (z != null) {
            result = z.activateScene(serviceId);
        } else if (r != null) {
            result = r.runScene(serviceId);
        }

        return result;
    }

    public String invokeRemoteAction(String deviceId, String actionId, String data) throws IOException {
        String result = null;

        DeviceConnection r = getRemoteDevice(deviceId);
        if (r != null) {
            result = r.setValue(actionId, data);
        }

        return result;
    }

    public String setDimLevel(String deviceId, String serviceId, int newLevel) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        if (d != null) {
            result = d.setServiceValue(serviceId, "urn:upnp-org:serviceId:Dimming1", String.valueOf(newLevel));
        } else if (u != null) {
            result = u.setServiceValue(serviceId, "urn:upnp-org:serviceId:Dimming1", String.valueOf(newLevel));
        } else if (z != null) {
            result = z.setBrightness(serviceId, newLevel);
        }

        return result;
    }

    public String setCoolSetpoint(String deviceId, String serviceId, int newLevel) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        if (d != null) {
            result = d.setCoolSetpoint(serviceId, newLevel);
        } else if (u != null) {
            result = u.setCoolSetpoint(serviceId, newLevel);
        } else if (z != null) {
            result = z.setMaxSetPoint(serviceId, newLevel);
        }

        return result;
    }

    public String setFanMode(String deviceId, String serviceId, SwitchState newState) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        VeraClient.FanMode upnpFanMode = VeraClient.FanMode.fromString(newState.name());
        if (d != null) {
            result = d.setFanMode(serviceId, upnpFanMode);
        } else if (u != null) {
            result = u.setFanMode(serviceId, upnpFanMode);
        } else if (z != null) {
            result = z.setFanMode(serviceId, newState);
        }

        return result;
    }

    public String setHeatSetpoint(String deviceId, String serviceId, int newLevel) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        if (d != null) {
            result = d.setHeatSetpoint(serviceId, newLevel);
        } else if (u != null) {
            result = u.setHeatSetpoint(serviceId, newLevel);
        } else if (z != null) {
            result = z.setMinSetPoint(serviceId, newLevel);
        }

        return result;
    }

    public String setHvacMode(String deviceId, String serviceId, ThermostatMode newMode) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        VeraClient.ThermostatMode upnpMode = VeraClient.ThermostatMode.fromString(newMode.name());
        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        if (d != null) {
            result = d.setThermostatMode(serviceId, upnpMode);
        } else if (u != null) {
            result = u.setThermostatMode(serviceId, upnpMode);
        } else if (z != null) {
            result = z.setThermostatMode(serviceId, newMode);
        }

        return result;
    }

    public String setLocked(String deviceId, String serviceId, boolean newState) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        DeviceConnection r = getRemoteDevice(deviceId);
        String newValue = newState ? "1" : "0";
        if (d != null) {
            result = d.setServiceValue(serviceId, "urn:micasaverde-com:serviceId:DoorLock1", newValue);
        } else if (u != null) {
            result = u.setServiceValue(serviceId, "urn:micasaverde-com:serviceId:DoorLock1", newValue);
        } else if (z != null) {
            result = z.setLocked(serviceId, newState);
        } else if (r != null) {
            result = r.setDoorLock(serviceId, newState);
        }

        return result;
    }

    public String setHouseMode(String deviceId, String serviceId) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        if (d != null) {
            result = d.setHouseMode(serviceId);
        } else if (u != null) {
            result = u.setHouseMode(serviceId);
        } else if (z != null) {
            result = z.getStatus(serviceId);
        }

        return result;
    }

    public String setArmed(String deviceId, String serviceId, boolean newState) throws SignInException, ConfigException, SessionException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        String newValue = newState ? "1" : "0";
        if (d != null) {
            result = d.setServiceValue(serviceId, "urn:micasaverde-com:serviceId:SecuritySensor1", newValue);
        } else if (u != null) {
            result = u.setServiceValue(serviceId, "urn:micasaverde-com:serviceId:SecuritySensor1", newValue);
        } else if (z != null) {
            result = z.setArmed(serviceId, newState);
        }

        return result;
    }

    public String setPower(String deviceId, String serviceId, boolean newState) throws SignInException, ConfigException, SessionException, AuthException, DeviceUnavailableException, IOException {
        String result = null;

        ConfigService d = getDemoDevice(deviceId);
        VeraClient u = getUpnpDevice(deviceId);
        WinkApiClient z = getZWaveDevice(deviceId);
        DeviceConnection r = getRemoteDevice(deviceId);
        String newValue = newState ? "1" : "0";
        if (d != null) {
            result = d.setServiceValue(serviceId, "urn:upnp-org:serviceId:SwitchPower1", newValue);
        } else if (u != null) {
            result = u.setServiceValue(serviceId, "urn:upnp-org:serviceId:SwitchPower1", newValue);
        } else if (z != null) {
            result = z.setSwitchState(serviceId, newState);
        } else if (r != null) {
            result = r.setSwitch(serviceId, newState);
        }

        return result;
    }
}
