package app.control.fragment;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.core.model.DeviceDescriptor;
import app.core.model.DeviceInfo;
import app.core.model.DeviceInfo.ControlType;
import app.dashboard.service.DeviceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds the control fragments of a HomeSeer device into a layout: one list for its list pairs,
 * one multi-select for its multi-select pairs, and a slider or a text box for each of those pairs.
 */
public class ControlLayoutBuilder {

    /**
     * Add the controls of the device that are not added yet.
     *
     * @param fragments The control fragments already added, by key; the new ones are added to it
     * @param device The device whose control pairs are shown
     * @param status The current value of the device
     * @param manager Fragment manager of the layout's fragment
     * @param layout Layout that holds the controls
     * @param inflater Inflater of the layout
     * @param cacheDir Directory of the image cache
     * @param controller Controller that sends the values to the hub
     * @return True if the device has controls to show
     */
    public static boolean addControls(Map<String, Fragment> fragments, DeviceDescriptor device, String status,
                                      FragmentManager manager, LinearLayout layout, LayoutInflater inflater,
                                      File cacheDir, DeviceController controller) {
        List<ControlFragment> controls = new ArrayList<>();
        List<DeviceInfo> listOptions = new ArrayList<>();
        List<DeviceInfo> multiOptions = new ArrayList<>();

        for (DeviceInfo channel : device.getChannels()) {
            ControlType type = channel.getControlType();
            ControlFragment control = null;

            if (type == ControlType.SINGLE_SELECT_LIST) {
                listOptions.add(channel);
            } else if (type == ControlType.MULTI_SELECT_LIST) {
                multiOptions.add(channel);
            } else if (type == ControlType.SLIDER) {
                control = new SeekBarControlFragment();
            } else if (type == ControlType.TEXT_BOX_NUMBER || type == ControlType.TEXT_BOX_STRING) {
                control = new TextInputControlFragment();
            }

            if (control != null) {
                control.bind(device.getServiceId(), device.getNodeId(), channel, status, controller);
                controls.add(control);
            }
        }

        if (!listOptions.isEmpty()) {
            SpinnerControlFragment spinner = new SpinnerControlFragment();
            spinner.setOptions(listOptions);
            spinner.bind(device.getServiceId(), device.getNodeId(), listOptions.get(0), status, controller);
            controls.add(spinner);
        }

        if (!multiOptions.isEmpty()) {
            MultiSelectControlFragment multiSelect = new MultiSelectControlFragment();
            multiSelect.setOptions(multiOptions);
            multiSelect.bind(device.getServiceId(), device.getNodeId(), multiOptions.get(0), status, controller);
            controls.add(multiSelect);
        }

        if (controls.isEmpty()) {
            return false;
        }

        FragmentTransaction transaction = manager.beginTransaction();

        for (ControlFragment control : controls) {
            String key = control.buildKey();

            if (!fragments.containsKey(key)) {
                transaction.add(layout.getId(), control, key);
                fragments.put(key, control);
            }
        }

        transaction.commit();

        return true;
    }
}
