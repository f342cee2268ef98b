/*
 * Shows the detail screen for one device. On its first creation, onCreateView calls createView,
 * which inflates the detail layout and fills in the name, status icon and controls, and wires the
 * back button to pop the activity's back stack. Status icons come from an image cache opened on
 * the directory passed to setCacheDir. On a cache miss the icon is requested from the controller
 * on a new thread and stays hidden. showDetailFragments replaces any earlier child tiles with one
 * tile per given device. The device, cache directory and controller need to be set before the view
 * is created, because createView reads them then.
 */
package app.ui.device;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dashboard.service.DeviceController;
import app.hub.cache.ImageCache;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;
import app.core.model.SensorReading;
import app.control.fragment.ControlLayoutBuilder;
import app.control.fragment.TileDetailFactory;

import com.dorsano.zcastle.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDetailFragment extends Fragment {
	/**
	 * Log tag for the transaction and tile messages below.
	 */
	private static final String TAG = DeviceDetailFragment.class.getCanonicalName();

	/**
	 * Captured in onCreateView and reused by createView and by TileDetailFactory in
	 * showDetailFragments.
	 */
	protected android.view.ViewGroup container;
	protected android.view.LayoutInflater inflater;

	protected android.view.View rootView = null;
	protected android.widget.TextView nameLabel;
	protected android.widget.ImageButton backButton;
	protected android.widget.ImageView statusIcon;
	protected android.widget.LinearLayout controlsLayout;

	protected DeviceController controller;
	/**
	 * Opened in createView only when cacheDir is set; while it is null, loadStatusIcon leaves the
	 * icon hidden.
	 */
	protected ImageCache deviceImages;
	protected File cacheDir;

	/**
	 * created is set by onCreateView and must be true for createView to inflate. bound is set once
	 * createView has wired a device, and it stops onCreateView from building again.
	 */
	protected boolean created = false;
	protected boolean bound = false;

	protected DeviceDescriptor device = null;

	/**
	 * detailFragments holds the tiles added by showDetailFragments, keyed by tag; controlFragments
	 * is passed to ControlLayoutBuilder.addControls.
	 */
	protected Map<String, Fragment> detailFragments = new HashMap<>();
	protected Map<String, Fragment> controlFragments = new HashMap<>();

	private void loadStatusIcon(final String serviceId, DeviceState state) {
		// The icon is hidden first, so every early return below leaves no stale icon;
		// refreshStatus uses INVISIBLE to decide whether to try again.
		statusIcon.setVisibility(View.INVISIBLE);
		if (deviceImages == null) {
			return;
		}
		if (state instanceof SensorReading) {
			final String file = ((SensorReading) state).getStatusImage();
			if (file == null || file.trim().isEmpty()) {
				return;
			}
			// The cache key is built from the service id and the image file name.
			String key = ImageCache.buildKey(serviceId, file);
			Bitmap img = deviceImages.get(key);
			if (img != null) {
				statusIcon.setImageBitmap(img);
				statusIcon.setVisibility(View.VISIBLE);
				statusIcon.invalidate();
			} else {
				// On a miss, requestImage runs on a new thread and nothing is shown now; the icon
				// appears only when a later call, such as refreshStatus, finds the image in the
				// cache.
				Runnable r = new Runnable() {
					@Override
					public void run() {
						controller.requestImage(serviceId, file);
					}
				};
				Thread t = new Thread(r);
				t.start();
			}
		}
	}

	/**
	 * If no tiles were ever added this does nothing; otherwise all tiles are removed in one
	 * transaction.
	 */
	private void removeDetailFragments() {
		if (detailFragments.isEmpty()) {
			return;
		}
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		for (Map.Entry<String, Fragment> entry : detailFragments.entrySet()) {
			Fragment frag = entry.getValue();
			trans.remove(frag);
		}
		trans.commit();
		try {
			fm.executePendingTransactions();
		} catch (IllegalStateException e) {
			// No-op
		}
	}

	/**
	 * Only sensor readings carry status text; any other state, including null, yields null.
	 */
	private String readStatusText(DeviceState state) {
		if (state instanceof SensorReading) {
			return ((SensorReading) state).getValue();
		}
		return null;
	}

	public void setCacheDir(File f) {
		this.cacheDir = f;
	}

	/**
	 * Stores the device and tries to load the status icon; before the view is built, statusIcon is
	 * null and refreshStatus does nothing.
	 */
	public void bindDevice(DeviceDescriptor device) {
		this.device = device;
		refreshStatus(device.getServiceId(), device.getState());
	}

	@Override
	public void onSaveInstanceState(android.os.Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setController(DeviceController controller) {
		this.controller = controller;
	}

	public void showDetailFragments(List<DeviceDescriptor> devices) {
		// Old tiles are removed first, even when the new list is empty or the fragment is
		// detached.
		removeDetailFragments();
		FragmentActivity activity = getActivity();
		if (devices == null || devices.isEmpty() || activity == null) {
			return;
		}
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();

		for (DeviceDescriptor dev : devices) {
			// Each tile comes from TileDetailFactory, using this fragment's inflater, cache
			// directory and controller, and is added to tile_detail_layout under the tag "detail/"
			// plus its label.
			BaseDeviceFragment frag = TileDetailFactory.create(inflater, dev, this.cacheDir, this.controller);
			String fragTag = "detail/" + frag.getLabel();
			trans.add(R.id.tile_detail_layout, frag, fragTag);
			detailFragments.put(fragTag, frag);
			Log.d(TAG, "Device: " + device.getName() + " Detail Frag: " + fragTag);
		}
		trans.commit();
		try {
			// Runs the additions now; if the fragment manager refuses, the failure is logged and
			// the committed transaction stays queued.
			fm.executePendingTransactions();
		} catch (IllegalStateException ex) {
			Log.w(TAG, "Unable to commit fragment transaction", ex);
		}
	}

	/**
	 * Reloads the icon only while it is hidden, so an icon already on screen is kept and a cache
	 * miss is retried on the next call.
	 */
	public void refreshStatus(String serviceId, DeviceState state) {
		if (this.statusIcon != null && this.statusIcon.getVisibility() == View.INVISIBLE) {
			loadStatusIcon(device.getServiceId(), device.getState());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		this.inflater = inflater;
		this.container = container;
		created = true;
		// The layout is built only on the first creation; once bound, the earlier rootView is
		// returned again.
		if (!isBound()) {
			rootView = createView();
		}
		rootView.setVisibility(android.view.View.VISIBLE);
		return rootView;
	}

	@Override
	public void onViewStateRestored(android.os.Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public View createView() {
		if (cacheDir != null) {
			deviceImages = ImageCache.getInstance(cacheDir);
		}
		android.view.View view = null;
		// created becomes true only in onCreateView, so calling createView earlier returns null.
		if (created) {
			view = inflater.inflate(R.layout.tile_detail_item, container, false);
			if (device != null) {
				backButton = view.findViewById(R.id.back_button);
				statusIcon = view.findViewById(R.id.tile_status_icon);

				nameLabel = view.findViewById(R.id.tile_detail_name_label);
				controlsLayout = view.findViewById(R.id.tile_detail_controls);

				// The status icon is loaded only for devices that have a name.
				if (device.getName() != null) {
					loadStatusIcon(device.getServiceId(), device.getState());
					nameLabel.setText(device.getName());
				}
				String status = readStatusText(device.getState());
				// addControls gets the sensor status text, or null, and returns whether it added
				// any controls; the controls area is hidden when it added none.
				boolean hasControls = ControlLayoutBuilder.addControls(controlFragments, this.device, status, this.getChildFragmentManager(), this.controlsLayout, this.inflater, this.cacheDir, this.controller);
				if (hasControls) {
					controlsLayout.setVisibility(android.view.View.VISIBLE);
				} else {
					controlsLayout.setVisibility(android.view.View.INVISIBLE);
				}
				// Back pops the activity's back stack rather than the child fragment manager's, so
				// the whole detail screen is removed.
				backButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						FragmentActivity activity = DeviceDetailFragment.this.getActivity();
						if (activity != null) {
							FragmentManager mgr = activity.getSupportFragmentManager();
							mgr.popBackStack();
						}
					}
				});
				bound = true;
			}
		}
		return view;
	}

	public boolean isBound() {
		return bound;
	}
}
