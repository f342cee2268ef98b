/*
 * Builds a detail fragment for a device descriptor, or returns null when there is no descriptor.
 * Every type takes the default branch. The cache dir and controller are set before buildView
 * because buildView creates the image cache from the cache dir and passes the controller to the
 * controls.
 */
package app.control.fragment;

import android.view.LayoutInflater;

import app.dashboard.service.DeviceController;
import app.core.model.DeviceDescriptor;
import app.ui.device.BaseDeviceFragment;

import java.io.File;

public class TileDetailFactory {

    public static BaseDeviceFragment create (
            final LayoutInflater inflater,
            final DeviceDescriptor descriptor,
            final File cacheDir,
            final DeviceController controller) {
        TileDetailFragment fragment = null;

        if (descriptor == null) {
            return null;
        }

        switch(descriptor.getType()) {
            default:
                fragment = new TileDetailFragment();
                fragment.setCacheDir(cacheDir);
                fragment.setController(controller);
                fragment.bind(null, descriptor);
                fragment.buildView();
        }

        return fragment;
    }
}
