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
            final File cacheFile,
            final DeviceController tileStore) {
        TileDetailFragment fragment = null;
        BaseDeviceFragment parentFragment = null;

        if (descriptor == null) {
            return null;
        }

        switch(descriptor.getType()) {
            default:
                fragment = new TileDetailFragment();
                fragment.setCacheFile(cacheFile);
                fragment.setTileStore(tileStore);
                fragment.bind(null, descriptor);
                fragment.buildView();
        }

        return fragment;
    }
}
