/*
 * Shows a scene as a list tile that runs the scene when tapped. buildView inflates the tile and
 * sets its name and a room label, which comes from the bound room or else from the descriptor's
 * room id. It attaches one shared click listener to the label, the main layout and the run icon. A
 * tap starts a background thread that posts a flash of the icon toward the switch-on colour, asks
 * the controller to run the scene, and then posts a fade to a fixed end colour. The controller has
 * to be set with setController before buildView, because the listener copies it then.
 */
package app.ui.device;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import app.dashboard.service.DeviceController;
import app.core.model.HubRoom;
import app.core.model.DeviceDescriptor;

import com.dorsano.zcastle.R;

import java.lang.ref.WeakReference;

public class TileSceneFragment extends BaseDeviceFragment {
	protected DeviceController controller;
	/**
	 * Taken from the descriptor in buildView and shown when no bound room is available.
	 */
	protected String roomId;

	protected TextView tileLabel;
	protected TextView roomLabel;

	protected View mainLayout;
	protected View roomLabelLayout;

	protected ImageView eventIcon;

	/**
	 * Returned by buildView; it stays null if no view was requested.
	 */
	protected View tileView = null;

	public TileSceneFragment() {
		super();
	}

	@Override
	public void bind(HubRoom room, DeviceDescriptor device) {
		super.bind(room, device);
	}

	@Override
	public void refreshView() {
		// No-op
	}

	public void setController(DeviceController c) {
		this.controller = c;
	}

	@Override
	public View buildView() {
		if (viewRequested) {
			tileView = inflater.inflate(R.layout.tile_scene_item, container, false);
			// With no descriptor the tile is inflated but left unwired and viewBuilt stays false;
			// with a descriptor but no name, viewBuilt is set even though no labels or listeners
			// are wired.
			if (descriptor != null) {
				if (descriptor.getName() != null) {
					this.roomId = descriptor.getRoomId();

					mainLayout = tileView.findViewById(R.id.tile_frag_main_layout);

					tileLabel = tileView.findViewById(R.id.tile_label);
					tileLabel.setText(descriptor.getName());

					roomLabelLayout = tileView.findViewById(R.id.room_label_layout);

					eventIcon = tileView.findViewById(R.id.tile_event_run_icon);

					roomLabel = tileView.findViewById(R.id.room_label);
					// Label choice: the bound room's name, else the raw room id, else the label
					// row is made invisible while still taking its space.
					if (room != null) {
						roomLabelLayout.setVisibility(View.VISIBLE);
						roomLabel.setText(room.getName());
					} else if (this.roomId != null) {
						roomLabel.setText(this.roomId);
						roomLabelLayout.setVisibility(View.VISIBLE);
					} else {
						roomLabelLayout.setVisibility(View.INVISIBLE);
					}
					// One listener on three views, so a tap on any of them runs the scene and
					// plays the same animation.
					TileClickListener tileClickListener = new TileClickListener(getActivity(), eventIcon, controller, descriptor);
					tileLabel.setOnClickListener(tileClickListener);
					mainLayout.setOnClickListener(tileClickListener);
					eventIcon.setOnClickListener(tileClickListener);
				}
				this.viewBuilt = true;
			}
		}
		return tileView;
	}

	/**
	 * Static, with weak references to the activity and icon, so a tap after either is collected
	 * skips the animation but still runs the scene.
	 */
	protected static class TileClickListener implements View.OnClickListener {
		protected DeviceDescriptor device;
		protected DeviceController controller;

		protected WeakReference<Activity> activityRef;
		protected WeakReference<ImageView> viewRef;

		protected ValueAnimator flashAnimator;
		protected ValueAnimator fadeAnimator;

		public TileClickListener(Activity activity, ImageView iv, DeviceController controller, DeviceDescriptor descriptor) {
			this.device = descriptor;
			this.activityRef = new WeakReference<Activity>(activity);
			this.viewRef = new WeakReference<ImageView>(iv);
			this.controller = controller;
			// Animators are built once here; if the icon or activity is already gone, they stay
			// null and taps run the scene without animation.
			setupAnimators();
		}

		private void setupAnimators() {
			ImageView v = viewRef.get();
			Activity activity = activityRef.get();
			if (v == null || activity == null) {
				return;
			}
			// The flash runs for one second from the icon's solid colour to the switch-on colour,
			// applied as a SRC_ATOP colour filter.
			int startColor = v.getSolidColor();
			int onColor = activity.getResources().getColor(R.color.green_switch_on_color);
			int endColor = 0x0FFFFFFF;
			flashAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, onColor);
			flashAnimator.setDuration(1000);

			flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					v.setColorFilter((Integer) animation.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
				}
			});

			fadeAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), onColor, endColor);
			fadeAnimator.setDuration(1000);
			// The fade waits one second after it starts, then runs for one second from the
			// switch-on colour to the end colour.
			fadeAnimator.setStartDelay(1000);
			fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					v.setColorFilter((Integer) animation.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
				}
			});
		}

		@Override
		public void onClick(View view) {
			// runScene is called on a worker thread; the flash is posted to the UI thread before
			// it and the fade after it returns, so the fade's one-second delay counts from the end
			// of runScene.
			Runnable r = () -> {
				Activity activity = activityRef.get();
				// The activity is read once; if it has been collected, neither animation is
				// posted.
				if (activity != null && flashAnimator != null) {
					activity.runOnUiThread(() -> {
						flashAnimator.start();
					});
				}
				controller.runScene(device.getServiceId(), device.getNodeId(), true);
				if (activity != null && fadeAnimator != null) {
					activity.runOnUiThread(() -> {
						fadeAnimator.start();
					});
				}
			};
			new Thread(r).start();
		}
	}

}
