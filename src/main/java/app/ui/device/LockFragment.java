/*
 * Shows one lock in a list with its locked state, battery level, and lock and unlock buttons.
 * buildView inflates the lock layout, wires the buttons and then applies the descriptor's current
 * state. bind applies each new state before passing it to the superclass. updateLockState draws on
 * the UI thread, and only once the view is built and while the fragment is resumed. Each button
 * tap sends a lock or unlock command through the shared DeviceController on a new thread; the
 * click handlers themselves do not change the display.
 */
package app.ui.device;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dashboard.service.DeviceController;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;
import app.core.model.LockDevice;

import com.dorsano.zcastle.R;

public class LockFragment extends BaseDeviceFragment {
	protected TextView lockLabel;
	protected ImageView statusIcon;
	protected TextView statusText;
	protected Button lockButton;
	protected Button unlockButton;

	/**
	 * The battery bar may be missing from the layout; when it is, the battery text is not updated
	 * either.
	 */
	protected ProgressBar batteryBar;
	protected TextView batteryText;

	public LockFragment() {
		super();
	}

	@Override
	public void bind(HubRoom room, DeviceDescriptor device) {
		// Applied before super.bind; any state that is not a LockDevice is ignored.
		applyLockStatus(device.getState());
		super.bind(room, device);
	}

	@Override
	public void refreshView() {
		// No-op
	}

	protected void applyLockStatus(DeviceState state) {
		if (state instanceof LockDevice) {
			LockDevice d = (LockDevice) state;
			updateLockState(d.isLocked(), d.getBatteryLevel());
		}
	}

	/**
	 * Returns at once until buildView has finished, because the views are still null then;
	 * buildView applies the current state after setting viewBuilt.
	 */
	public void updateLockState(final boolean locked, final int battLevel) {
		if (!viewBuilt) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Checked when the Runnable runs, so a state posted just before a pause is not
				// drawn.
				if (resumed) {
					if (locked) {
						statusIcon.setImageResource(R.drawable.material_lock);
						statusText.setText(R.string.locked);
					} else {
						statusIcon.setImageResource(R.drawable.material_lock_open);
						statusText.setText(R.string.unlocked);
					}
					if (batteryBar != null) {
						// The text is first formatted with the level and replaced below with the
						// unknown string when the level is negative.
						batteryText.setText(getString(R.string.battery_pct_text, battLevel));
						// A negative level means unknown: grey bar, progress zero.
						if (battLevel >= 0) {
							batteryBar.setProgress(battLevel);
							// Thresholds: above 30 is green, 11 to 30 is yellow, 10 and below is
							// red; for example, 30 is yellow and 10 is red.
							if (battLevel > 30) {
								batteryBar.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
							} else if (battLevel > 10) {
								batteryBar.getProgressDrawable().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN);
							} else {
								batteryBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
							}
						} else {
							batteryText.setText(R.string.unknown);
							batteryBar.getProgressDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
							batteryBar.setProgress(0);
						}
					}
				}
			}
		};
		// Can be called from the UI thread or a background thread -- run directly when already on the main thread
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			r.run();
		} else if (getActivity() != null) {
			getActivity().runOnUiThread(r);
		}
	}

	@Override
	public View buildView() {
		View view = null;
		if (viewRequested) {
			view = inflater.inflate(R.layout.lock_item, container, false);
			if (descriptor != null) {
				lockLabel = view.findViewById(R.id.lock_label);
				statusIcon = view.findViewById(R.id.status_icon);
				statusText = view.findViewById(R.id.status_text);
				unlockButton = view.findViewById(R.id.unlock_button);
				lockButton = view.findViewById(R.id.lock_button);

				batteryBar = view.findViewById(R.id.lock_battery_level);
				batteryText = view.findViewById(R.id.battery_pct_text);
				lockLabel.setText(descriptor.getName());

				if (batteryBar != null) {
					// With a maximum of 100, the battery level is used directly as the progress
					// value.
					batteryBar.setMax(100);
				}
				lockButton.setOnClickListener(new LockClickListener(descriptor));
				unlockButton.setOnClickListener(new UnlockClickListener(descriptor));
				// viewBuilt must be set before applyLockStatus, or updateLockState would return
				// without drawing.
				viewBuilt = true;
				applyLockStatus(descriptor.getState());
			}
		}
		return view;
	}

	/**
	 * Inner class, so the worker thread can call the fragment's getContext; it keeps the
	 * descriptor that was bound when the view was built.
	 */
	protected class LockClickListener implements View.OnClickListener {
		protected DeviceDescriptor device;

		public LockClickListener(DeviceDescriptor device) {
			this.device = device;
		}

		@Override
		public void onClick(View view) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread; the controller is looked up through getInstance on
					// every tap.
					DeviceController.getInstance(null, getContext()).setLocked(device.getServiceId(), device.getNodeId(), true);
				}
			};
			new Thread(r).start();
		}
	}

	/**
	 * Same as LockClickListener, but sends locked = false.
	 */
	protected class UnlockClickListener implements View.OnClickListener {
		protected DeviceDescriptor device;

		public UnlockClickListener(DeviceDescriptor device) {
			this.device = device;
		}

		@Override
		public void onClick(View view) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					DeviceController.getInstance(null, getContext()).setLocked(device.getServiceId(), device.getNodeId(), false);
				}
			};
			new Thread(r).start();
		}
	}
}
