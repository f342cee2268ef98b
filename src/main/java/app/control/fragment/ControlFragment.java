package app.control.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core.model.DeviceInfo;
import app.core.model.DeviceType;
import app.dashboard.service.DeviceController;

/**
 * Base of the fragments that show one HomeSeer control of a device (a list, a slider, a text box)
 * and send the value the user picks to the hub.
 */
public abstract class ControlFragment extends Fragment {

    /** ID of the hub the device belongs to */
    protected String serviceId;
    /** Reference of the device on the hub */
    protected String nodeId;
    /** The control pair shown by this fragment */
    protected DeviceInfo channel;
    /** The last known value of the device */
    protected String lastValue;
    /** Controller that queues the values for the hub */
    protected DeviceController controller;
    protected LayoutInflater inflater;
    protected ViewGroup container;
    /** True once the view may be inflated */
    protected boolean viewCreated = false;
    /** True once the view is set up, so changes come from the user */
    protected boolean ready = false;

    /**
     * Set the control to show.
     *
     * @param serviceId ID of the hub
     * @param nodeId Reference of the device on the hub
     * @param channel The control pair
     * @param lastValue The current value of the device
     * @param controller Controller that sends the values
     */
    public void bind(String serviceId, String nodeId, DeviceInfo channel, String lastValue, DeviceController controller) {
        this.serviceId = serviceId;
        this.nodeId = nodeId;
        this.channel = channel;
        this.lastValue = lastValue;
        this.controller = controller;
    }

    /**
     * @return The key of this control among the controls of the device
     */
    public String buildKey() {
        // Key of the form "serviceId/nodeId/controlIndex", e.g. "hub1/42/3". It is unique per
        // control of a device, and bind must have set a channel first.
        return this.serviceId + "/" + this.nodeId + "/" + this.channel.getControlIndex();
    }

    public abstract void refreshView();

    public abstract View createView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stored before createView runs, because subclasses build their view from this inflater
        // and container.
        this.inflater = inflater;
        this.container = container;
        this.viewCreated = true;

        return createView();
    }

    /**
     * Send a value to the device; HomeSeer sets every control by value.
     *
     * @param type Type of the device
     * @param serviceId ID of the hub
     * @param nodeId Reference of the device on the hub
     * @param value The value to set
     */
    protected void sendCommand(DeviceType type, String serviceId, String nodeId, String value) {
        // Without a controller the value is silently dropped. The type is not used, because every
        // control is sent as a plain value.
        if (this.controller != null) {
            this.controller.sendValue(serviceId, nodeId, value);
        }
    }
}
