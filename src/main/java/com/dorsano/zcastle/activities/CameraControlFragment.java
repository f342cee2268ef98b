/*
 * Shows one camera device as a full-size image that a background thread refreshes about every half
 * second, with optional pan/tilt buttons and a long-press option to save the latest frame. Polling
 * starts in onCreateView and onResume and stops in onPause, onStop and onDestroyView. Meanwhile
 * the resumed flag decides whether the thread actually fetches. Each fetched frame goes through
 * setImage, which decodes it, posts it to the main thread, and keeps a copy for saving. Move
 * buttons send controller calls on fresh threads using the camera's service and node ids.
 */
package com.dorsano.zcastle.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.core.model.CameraState;
import app.core.model.DeviceDescriptor;
import app.core.model.DeviceState;
import app.util.ImageSaver;

import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * fragment for controlling camera devices including PTZ
 */
public class CameraControlFragment extends Fragment {

  /**
   * Selects which controller move call sendMove issues.
   */
  public enum Direction {
    UP,
    DOWN,
    LEFT,
    RIGHT
  }

  protected static final String TAG = CameraControlFragment.class.getName();

  /**
   * Set only when inflateControls builds the view for a non-null camera; onCreateView then reuses
   * rootView instead of inflating again.
   */
  protected boolean viewCreated = false;

  /**
   * Read by the polling thread on another thread; a frame is fetched only while this is true.
   */
  protected boolean resumed = false;

  /**
   * Set in onCreateView after inflater and container are stored; until then inflateControls
   * returns null.
   */
  protected boolean canInflate = false;

  /**
   * The one polling thread this fragment references; startPolling replaces it and stopPolling
   * drops it.
   */
  protected ImageRefreshThread pollingThread;

  protected ImageButton downButton;

  protected ImageButton upButton;

  protected ImageButton leftButton;

  protected ImageButton rightButton;

  protected ImageView cameraImage;

  protected LayoutInflater inflater;

  protected ViewGroup container;

  protected View rootView = null;

  protected DeviceDescriptor camera = null;

  protected DeviceController controller;

  // Used to save images
  protected byte[] imageData;

  /**
   * A fragment built this way has no camera, so inflateControls wires no label or controls and the
   * polling thread fetches nothing.
   */
  public CameraControlFragment() {}

  /**
   * Creates the fragment for the given camera device
   */
  public CameraControlFragment(DeviceDescriptor device) {
    camera = device;
  }

  /**
   * Runs the action inline when already on the main looper's thread; otherwise it posts through
   * the activity, and the action is dropped if the fragment is detached.
   */
  protected void runOnMainThread(Runnable action) {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      action.run();
    } else {
      Activity activity = getActivity();
      if (activity != null) {
        activity.runOnUiThread(action);
      }
    }
  }

  /**
   * Update the view with image data
   * @param data the image data
   */
  public void setImage(final byte[] data) {
    if (data != null) {
      final Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
      if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
        runOnMainThread(() -> {
          if (cameraImage != null) {
            cameraImage.setImageBitmap(bitmap);
          }
        });
        // Copy the data
        imageData = data.clone();
      }
    }
  }

  /**
   * Set the connection controller
   * @param controller the controller
   */
  public void setController(DeviceController controller) {
    this.controller = controller;
  }

  /**
   * onCreateView has usually started a thread already; startPolling cancels a running one before
   * starting another.
   */
  @Override
  public void onResume() {
    resumed = true;
    startPolling();
    super.onResume();
  }

  /**
   * Posting to the main looper lets this be called from any thread; getContext is read only when
   * the post runs.
   */
  protected void showToast(String text) {
    // Use a handler for thread safety
    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show());
  }

  /**
   * Clearing resumed pauses fetching once state is saved; super is not called and nothing is
   * stored.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    resumed = false;
  }

  /**
   * cancel stops the old loop and interrupt wakes it from its sleep. The controller is captured
   * now, so a later setController reaches polling only on the next start.
   */
  protected void startPolling() {
    if (pollingThread != null && pollingThread.isRunning()) {
      pollingThread.cancel();
      pollingThread.interrupt();
      pollingThread = null;
    }
    pollingThread = new ImageRefreshThread(this, controller);
    pollingThread.start();
    resumed = true;
  }

  protected void stopPolling() {
    if (pollingThread != null) {
      pollingThread.cancel();
      pollingThread.interrupt();
      pollingThread = null;
    }
  }

  @Override
  public void onStop() {
    resumed = false;
    stopPolling();
    super.onStop();
  }

  /**
   * Controls are inflated only on the first call that has a camera. Later calls reuse the same
   * rootView, make it visible, and restart polling.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    this.inflater = inflater;
    this.container = container;
    canInflate = true;
    if (!isViewCreated()) {
      rootView = inflateControls();
    }
    resumed = true;
    rootView.setVisibility(View.VISIBLE);
    startPolling();
    return rootView;
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    resumed = false;
    stopPolling();
    super.onDestroyView();
  }

  /**
   * The local rootView shadows the field; the caller assigns the result. Returns null before
   * onCreateView has stored an inflater.
   */
  protected View inflateControls() {
    View rootView = null;
    if (canInflate) {
      rootView = inflater.inflate(R.layout.camera_full_control, container, false);
      // Set the device label if it exists
      if (camera != null) {
        String label = camera.getName();
        if (label != null) {
          TextView deviceLabelView = rootView.findViewById(R.id.camera_full_device_label);
          deviceLabelView.setText(label);
        }
        // Get the controls
        downButton = rootView.findViewById(R.id.camera_down_button);
        upButton = rootView.findViewById(R.id.camera_up_button);
        leftButton = rootView.findViewById(R.id.camera_left_button);
        rightButton = rootView.findViewById(R.id.camera_right_button);
        // Get the image view
        cameraImage = rootView.findViewById(R.id.camera_full_image);
        // Set a long click listener for save to device functionality
        cameraImage.setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View view) {
            // The dialog has a single option, so index 0 is Save.
            final CharSequence[] options = {getString(R.string.save)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(options, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int index) {
                if (index == 0) {
                  if (imageData != null) {
                    // Locale.US keeps the timestamp digits and separators independent of the
                    // device locale; the time is the device's local time.
                    String format = "yyyy-MM-dd'T'HH:mm:ss";
                    SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
                    Resources res = getResources();
                    String nowStr = dateFormat.format(new Date());
                    // The file title is built from the image_title resource, which takes the
                    // camera name and the timestamp.
                    String outFilename = res.getString(R.string.image_title, camera.getName(), nowStr);
                    // Save the image
                    try {
                      ImageSaver.saveImage(getContext(), imageData, outFilename);
                      Log.d(TAG, "Image saved: " + outFilename);
                      String success = String.format(res.getString(R.string.image_save_success), outFilename);
                      showToast(success);
                    } catch (IOException ex) {
                      Log.e(TAG, "Couldn't save image to gallery: " + outFilename, ex);
                    }
                  } else {
                    Log.d(TAG, "No image to save");
                    showToast(getResources().getString(R.string.image_save_no_image));
                  }
                }
              }
            });
            builder.create().show();
            // Returning false leaves the long click unconsumed, so other click handling can still
            // run.
            return false;
          }
        });

        // The pan/tilt buttons are shown and wired only when the state is a CameraState that
        // reports pan/tilt support. Otherwise they are set INVISIBLE, which keeps their layout
        // space.
        DeviceState state = camera.getState();
        boolean showXY = false;
        if (state instanceof CameraState) {
          CameraState camState = (CameraState) state;
          if (camState.isPanTiltSupported()) {
            showXY = true;
            // Show the pan/tilt controls
            downButton.setVisibility(View.VISIBLE);
            upButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);

            CameraControlFragment.CameraUpClickListener up = new CameraControlFragment.CameraUpClickListener();
            CameraControlFragment.CameraDownClickListener down = new CameraControlFragment.CameraDownClickListener();
            CameraControlFragment.CameraRightClickListener right = new CameraControlFragment.CameraRightClickListener();
            CameraControlFragment.CameraLeftClickListener left = new CameraControlFragment.CameraLeftClickListener();

            downButton.setOnClickListener(down);
            upButton.setOnClickListener(up);
            leftButton.setOnClickListener(left);
            rightButton.setOnClickListener(right);
          }
        }
        if (!showXY) {
          downButton.setVisibility(View.INVISIBLE);
          upButton.setVisibility(View.INVISIBLE);
          leftButton.setVisibility(View.INVISIBLE);
          rightButton.setVisibility(View.INVISIBLE);
        }
        viewCreated = true;
      }
    }
    return rootView;
  }

  public boolean isViewCreated() {
    return viewCreated;
  }

  @Override
  public void onPause() {
    resumed = false;
    stopPolling();
    super.onPause();
  }

  /**
   * Each listener forwards one fixed Direction to sendMove.
   */
  protected class CameraUpClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      sendMove(Direction.UP);
    }
  }

  protected class CameraDownClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      sendMove(Direction.DOWN);
    }
  }

  protected class CameraLeftClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      sendMove(Direction.LEFT);
    }
  }

  protected class CameraRightClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      sendMove(Direction.RIGHT);
    }
  }

  /**
   * The ids are captured at click time, and each press runs its controller call on a new thread,
   * off the main thread. Nothing is sent when there is no camera.
   */
  protected void sendMove(final Direction direction) {
    if (camera != null) {
      final String serviceId = camera.getServiceId();
      final String nodeId = camera.getNodeId();
      Runnable action = new Runnable() {

        @Override
        public void run() {
          switch (direction) {
            case DOWN:
              CameraControlFragment.this.controller.moveDown(serviceId, nodeId);
              break;
            case UP:
              CameraControlFragment.this.controller.moveUp(serviceId, nodeId);
              break;
            case LEFT:
              CameraControlFragment.this.controller.moveLeft(serviceId, nodeId);
              break;
            case RIGHT:
              CameraControlFragment.this.controller.moveRight(serviceId, nodeId);
              break;
            default:
              break;
          }
        }
      };
      // Execute on a new thread
      Thread thread = new Thread(action);
      thread.start();
    }
  }

  /**
   * thread started to keep polling and refresh the device image
   */
  protected static class ImageRefreshThread extends CancellableThread {
    protected WeakReference<CameraControlFragment> fragmentRef;
    protected DeviceController controller;
    /**
     * Cleared by cancel or by an interrupt during the sleep; isRunning reports it.
     */
    protected boolean running = true;

    public ImageRefreshThread(CameraControlFragment fragment, DeviceController controller) {
      fragmentRef = new WeakReference<>(fragment);
      this.controller = controller;
    }

    @Override
    public boolean isRunning() {
      return running;
    }

    @Override
    public void cancel() {
      running = false;
    }

    public void run() {
      while (true) {
        CameraControlFragment fragment = fragmentRef.get();
        if (fragment == null || !running) {
          break;
        }
        try {
          // A paused fragment or a missing controller skips the fetch but still sleeps, so the
          // flag is checked again twice a second.
          if (controller != null && fragment.resumed) {
            DeviceDescriptor camera = fragment.camera;
            if (camera != null) {
              byte[] data = controller.getCameraImage(camera.getServiceId(), camera.getNodeId());
              fragment.setImage(data);
            }
          }
          // Sleep for the required time
          Thread.sleep(500L);
        } catch (InterruptedException ex) {
          running = false;
          break;
        }
      }
    }
  }
}
