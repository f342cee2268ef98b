/*
 * Provides the lifecycle plumbing shared by the dashboard device fragments. bind supplies the room
 * and descriptor. onCreateView stores the inflater and container, then asks the subclass's
 * buildView for the root view unless isViewBuilt already reports one. The lifecycle callbacks keep
 * the resumed flag current, so subclasses can skip UI updates while the fragment is not in the
 * foreground. Subclasses supply buildView and refreshView.
 */
package app.ui.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;

public abstract class BaseDeviceFragment extends Fragment {

    /**
     * Canonical name of the runtime subclass, used as the log tag.
     */
    protected final String tag = getClass().getCanonicalName();

    protected HubRoom room;
    protected DeviceDescriptor descriptor;
    /**
     * Set by onCreateView; HvacFragment.buildView checks it and does nothing until the inflater
     * and container have been stored.
     */
    protected boolean viewRequested = false;
    protected boolean viewBuilt = false;
    protected View rootView = null;
    protected LayoutInflater inflater;
    protected ViewGroup container;
    /**
     * Starts true. onPause, onStop and onDestroyView clear it, and onResume and onCreateView set
     * it again.
     */
    protected boolean resumed = true;

    public void bind(HubRoom room, DeviceDescriptor descriptor) {
        this.room = room;
        this.descriptor = descriptor;
    }

    public abstract void refreshView();

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onStop() {
        resumed = false;
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        this.container = container;
        this.viewRequested = true;
        // Reuses a root view that is already built instead of inflating again; this class never
        // sets viewBuilt, so subclasses own that flag.
        if (!isViewBuilt()) {
            this.rootView = buildView();
        }
        resumed = true;
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Restores room and descriptor only when the bundle holds a descriptor entry; the
        // onSaveInstanceState override here writes nothing into the bundle.
        if (savedInstanceState != null && savedInstanceState.containsKey("descriptor")) {
            room = savedInstanceState.getParcelable("room");
            descriptor = savedInstanceState.getParcelable("descriptor");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        resumed = false;
        super.onDestroyView();
    }

    public DeviceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getLabel() {
        // Needs bind to have supplied a non-null descriptor first.
        return descriptor.buildIdentifier();
    }

    public abstract View buildView();

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    public boolean isViewBuilt() {
        return viewBuilt;
    }
}
