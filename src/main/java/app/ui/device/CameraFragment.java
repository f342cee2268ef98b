/*
 * Shows one camera as a list tile. buildView inflates the camera layout, fills the device name and
 * room labels, and makes a tap on the image open a camera control screen. bind updates the room
 * label on the main thread once the view exists. refreshView pulls the latest image bytes from the
 * shared controller while the fragment is resumed and passes them to showCameraImage, which
 * decodes them and then scales them on the UI thread. The controller given to setController is
 * passed on to the control screen when the image is tapped.
 */
package app.ui.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dashboard.service.DeviceController;
import app.core.model.CameraState;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.CameraControlFragment;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Displays a single camera device item within a list.
 */
public class CameraFragment extends StatusFragment {
	/**
	 * Checked by bind; while true, bind skips every view update and only calls the superclass.
	 */
	protected AtomicBoolean destroyed = new AtomicBoolean(false);

	/**
	 * Handed to the CameraControlFragment created on an image tap; refreshView fetches images
	 * through DeviceController.getInstance instead.
	 */
	protected DeviceController controller;

	/**
	 * Assigned only in buildView and null until then, which is why bind checks it before
	 * scheduling a text update.
	 */
	protected TextView roomLabel;

	public CameraFragment() {
		super();
	}

	@Override
	public void bind(HubRoom room, DeviceDescriptor device) {
		// With no built view there is nothing to update, so only the superclass bind runs.
		if (destroyed.get() || !isViewBuilt()) {
			super.bind(room, device);
			return;
		}
		handleStatus(device.getState());
		if (roomLabel != null && room != null) {
			// The Runnable reads the room passed to this call, so a label update posted to the UI
			// thread still shows that room's name.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					roomLabel.setText(room.getName());
				}
			};
			// Can be called from the UI thread or a background thread --
			// run directly when already on the main thread
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				r.run();
			} else if (getActivity() != null) {
				// When the fragment is detached, getActivity returns null and the label update is
				// skipped.
				getActivity().runOnUiThread(r);
			}
		}
		// The superclass bind runs after the view updates on this path, as it does on the
		// early-return path.
		super.bind(room, device);
	}

	/**
	 * Fetches the current camera image and shows it while the fragment is resumed
	 */
	@Override
	public void refreshView() {
		DeviceDescriptor cam = getDescriptor();
		if (resumed) {
			// Uses the shared controller instance, not the controller field; a null result is
			// harmless because showCameraImage returns on null.
			byte imgBits[] = DeviceController.getInstance(null, getContext()).getCameraImage(cam.getServiceId(), cam.getNodeId());
			showCameraImage(imgBits);
		}
	}

	protected void handleStatus(DeviceState state) {
		if (state instanceof CameraState) {
			CameraState cstate = (CameraState) state;
		}
	}

	public void showCameraImage(final byte imgBits[]) {
		if (imgBits == null) {
			return;
		}
		// Decoding happens on the calling thread; decodeStream returns null for bytes it cannot
		// decode, and the next check turns that into a no-op.
		final Bitmap b = BitmapFactory.decodeStream(new ByteArrayInputStream(imgBits));

		if (b == null || b.getHeight() <= 0 || b.getWidth() <= 0) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// Checked again when the Runnable runs on the UI thread, because the fragment may
				// have paused after the image was posted.
				if (resumed) {
					ImageView camImage = rootView.findViewById(R.id.camera_image);
					ViewGroup.LayoutParams p = camImage.getLayoutParams();
					// Fits the longer side of the image to the ImageView's layout width: a 640x480
					// image with a 320-pixel width gives scale 320/640 = 0.5, so the shown bitmap
					// is 320x240.
					float scale = ((float) p.width) / Math.max(b.getHeight(), b.getWidth());
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					camImage.setImageBitmap(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false));
				}
			}
		};
		// runOnUiThread runs the Runnable at once when already on the UI thread and queues it
		// otherwise; with no activity, the image is dropped.
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(r);
		}
	}

	public void setController(DeviceController controller) {
		this.controller = controller;
	}

	@Override
	public View buildView() {
		View view = null;
		// Without a view request nothing is inflated and buildView returns null.
		if (viewRequested) {
			view = inflater.inflate(R.layout.camera_device, container, false);
			// Without a descriptor the layout is inflated but nothing is wired and viewBuilt stays
			// false, so bind keeps deferring to the superclass.
			if (descriptor != null) {
				handleStatus(descriptor.getState());
				if (descriptor.getName() != null) {
					((TextView) view.findViewById(R.id.camera_device_label)).setText(descriptor.getName());
				}
				roomLabel = view.findViewById(R.id.room_label);
				if (room != null) {
					roomLabel.setText(room.getName());
				}
				ImageView image = view.findViewById(R.id.camera_image);
				// The listener holds only weak references, so a tap that comes after the activity
				// or fragment has been collected does nothing.
				CameraClickListener cameraClickListener = new CameraClickListener(getActivity(), getFragmentManager(), this);
				image.setOnClickListener(cameraClickListener);
				// Set last, after every view is wired, so bind starts touching views only from
				// this point.
				viewBuilt = true;
			}
		}
		return view;
	}

	/**
	 * Opens a CameraControlFragment for the tapped camera in place of whatever fills data_area,
	 * and records the change on the back stack so Back returns to the list.
	 */
	protected static class CameraClickListener implements View.OnClickListener {
		protected WeakReference<FragmentActivity> activityRef;
		protected WeakReference<FragmentManager> fragmentManagerRef;
		protected WeakReference<CameraFragment> fragmentRef;

		public CameraClickListener(FragmentActivity activity, FragmentManager fm, CameraFragment f) {
			activityRef = new WeakReference<FragmentActivity>(activity);
			fragmentManagerRef = new WeakReference<FragmentManager>(fm);
			fragmentRef = new WeakReference<CameraFragment>(f);
		}

		@Override
		public void onClick(View view) {
			Activity activity = activityRef.get();
			CameraFragment frag = fragmentRef.get();
			// If the activity or fragment has been collected, the tap is ignored.
			if (activity == null || frag == null) {
				return;
			}
			FragmentManager fragmentManager = fragmentManagerRef.get();
			if (fragmentManager == null) {
				return;
			}

			FragmentTransaction trans = fragmentManager.beginTransaction();

			// The control screen gets the same descriptor and controller as this tile.
			CameraControlFragment camfrag = new CameraControlFragment(frag.descriptor);
			camfrag.setController(frag.controller);

			trans.replace(R.id.data_area, camfrag);
			trans.addToBackStack(null);
			trans.commit();
			try {
				// Runs the committed transaction immediately; if the fragment manager throws
				// IllegalStateException here, it is swallowed and the already committed
				// transaction is left to run later.
				fragmentManager.executePendingTransactions();
			} catch (IllegalStateException e) {
				// No-op
			}
		}
	}

}
