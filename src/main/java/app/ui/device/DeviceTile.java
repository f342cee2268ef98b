/*
 * Renders one device as a tile: its name, its room, a status icon, a row of small status images
 * from its children, and a detail text with thermostat mode and setpoints. buildView inflates the
 * layout and wires the views, and bind rebinds a newer descriptor, moving onto the main thread
 * when it is called from a worker. setupControls and analyzeControls inspect the children's
 * channels and decide whether the icon acts as a toggle. A tap on the icon runs
 * ControlClickListener, which sends a command through the controller and starts a RefreshThread
 * that polls the device and calls bind again with fresh data. A tap on the label or main layout
 * runs DetailClickListener, which swaps in a detail fragment chosen by device type. setImageDir
 * and setController must be called before buildView, or icons and commands have nothing to work
 * with.
 */
package app.ui.device;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorsano.zcastle.R;

import app.dashboard.service.DeviceController;
import app.core.model.DeviceDescriptor;
import app.core.model.HubRoom;
import app.core.model.DeviceFilter;
import app.core.model.DeviceInfo;
import app.core.model.DeviceInfo.ControlType;
import app.core.model.DeviceScope;
import app.core.model.DeviceState;
import app.core.model.DeviceType;
import app.core.model.DimmerSetting;
import app.core.model.LevelSetting;
import app.core.model.LockDevice;
import app.core.model.SecurityState;
import app.core.model.SensorReading;
import app.core.model.SensorType;
import app.core.model.ThermostatState;
import app.core.model.ValueSensorState;
import app.hub.cache.ImageCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Tile fragment showing a device's label, room, status icon and detail text.
 */
public class DeviceTile extends BaseDeviceFragment
{
   /**
    * Also used as the log tag by the nested listeners and by ControlState.
    */
   private static final String TAG = DeviceTile.class.getName();

   /** Edge length in dp of the images in the icon row. */
   private static final int PANEL_EDGE_DPS = 18;

   /**
    * These view references are assigned only in buildView, and they stay null until it has
    * inflated the layout.
    */
   protected TextView labelView;
   protected TextView roomView;
   protected ImageView iconView;
   /**
    * Obtained in buildView only when imageDir is set. While it is null, updateIcon leaves the icon
    * hidden and populateImageRow adds nothing.
    */
   protected ImageCache iconCache;
   protected View mainLayout;
   protected View iconLayout;
   protected TextView detailView;
   /**
    * Passed to DeviceDetailFragment by createDetailFragment, and used by buildView to obtain
    * iconCache.
    */
   protected File imageDir;
   /**
    * Shared with every click listener created by this tile. RefreshThread stops polling once this
    * is null, which onDestroyView ensures.
    */
   protected DeviceController controller;
   /**
    * Set by setupControls when exactly one child has channels. That child then supplies the title
    * and icon in place of the tile's own device.
    */
   protected DeviceDescriptor primaryDevice = null;
   /** The device this tile shows (the bound descriptor). */
   protected DeviceDescriptor device;
   /**
    * Holds the listener created by updateIcon or loadIconBitmap. updateIcon clears and drops it
    * before choosing a new one, so only one stored listener is live at a time.
    */
   protected ControlClickListener clickListener = null;
   protected DetailClickListener detailClickListener = null;

   /**
    * Drops the controller and cache so that a RefreshThread still running stops at its next check
    * and later icon updates return early. The stored listener is cleared so it no longer holds the
    * controller or descriptor.
    */
   @Override
   public void onDestroyView()
   {
         controller = null;
         iconCache = null;
         primaryDevice = null;
         if (clickListener != null)
         {
               clickListener.clear();
         }
         super.onDestroyView();
   }

   /**
    * Kept as a no-op because RefreshThread calls it after every poll, while bind has already
    * redrawn the tile by then.
    */
   @Override
   public void refreshView()
   {
         // Nothing to do
   }

   /**
    * Stores the new descriptor first. The visible parts are redrawn only once buildView has
    * created roomView, and before that the descriptor is kept for later.
    */
   @Override
   public void bind(HubRoom room, DeviceDescriptor device)
   {
         super.bind(room, device);
         this.device = device;
         if (roomView != null)
         {
               // Redraws the room label, controls, image row and detail text as one unit, in that
               // order, so the icon state from setupControls is in place before the image row is
               // rebuilt.
               Runnable runnable = () ->
               {
                     // Only run if we are in the resumed state.
                     if (!resumed)
                     {
                           return;
                     }
                     if (room != null)
                     {
                           roomView.setText(room.getName());
                     } else
                     {
                           roomView.setText(R.string.unknown_room);
                     }
                     setupControls();
                     populateImageRow(device);
                     updateDetailText();
               };
               // Compares the main looper's thread with the caller. A worker thread such as
               // RefreshThread posts the update, and the UI thread runs it at once.
               if (!Looper.getMainLooper().getThread().equals(Thread.currentThread()))
               {
                     // With no attached activity the update is dropped, and the descriptor stored
                     // above waits for the next bind.
                     if (getActivity() != null)
                     {
                           getActivity().runOnUiThread(runnable);
                     }
               } else
               {
                     runnable.run();
               }
         }
   }

   /**
    * Rebuilds the icon row from children that have no channels and whose state is a SensorReading
    * with a non-blank status image, adding one square ImageView per cached bitmap. Children with
    * channels are left out because they are shown as controls instead. Each layout change goes
    * through runOnUiThread, so removeAllViews, the additions and invalidate happen in that order
    * whether the caller is on the UI thread, where they run at once, or on a worker, where they
    * are queued.
    */
   private void populateImageRow(DeviceDescriptor device)
   {
         float scale = getResources().getDisplayMetrics().density;
         int panelEdge = Math.round(PANEL_EDGE_DPS * scale);
         Activity activity = getActivity();
         if ((activity == null) || (iconCache == null))
         {
               return;
         }
         // Any layout other than a LinearLayout leaves the row untouched.
         if (iconLayout instanceof LinearLayout)
         {
               LinearLayout linearLayout = (LinearLayout) iconLayout;
               activity.runOnUiThread(linearLayout::removeAllViews);
               // With no children the row is only emptied.
               if (!device.getChildren().isEmpty())
               {
                     for (DeviceDescriptor current : device.getChildren())
                     {
                           if (current == null)
                           {
                                 continue;
                           }
                           if ((current.getChannels() != null) && !current.getChannels().isEmpty())
                           {
                                 // Display as control, not image
                                 continue;
                           }
                           DeviceState state = current.getState();
                           if (state instanceof SensorReading)
                           {
                                 String statusImage = ((SensorReading) state).getStatusImage();
                                 if ((statusImage != null) && !statusImage.trim().isEmpty())
                                 {
                                       // The key combines the parent tile device's service id with
                                       // the child's image name, so every child's image is looked
                                       // up in the parent's namespace.
                                       String key = ImageCache.buildKey(device.getServiceId(), statusImage);
                                       Bitmap cachedImage = iconCache.get(key);
                                       // A status image missing from the cache simply adds no view
                                       // for that child.
                                       if (cachedImage != null)
                                       {
                                             ImageView nextView = new ImageView(getContext());
                                             nextView.setImageBitmap(cachedImage);
                                             LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(panelEdge,
                                                       panelEdge);
                                             nextView.setLayoutParams(params);
                                             nextView.setVisibility(View.VISIBLE);
                                             activity.runOnUiThread(() -> linearLayout.addView(nextView));
                                       }
                                 }
                           }
                     }
                     activity.runOnUiThread(linearLayout::invalidate);
               }
         }
   }

   /**
    * Chooses what the icon shows and whether a tap on it toggles something. When the device has
    * children, it counts those with channels. For example, children A with two channels and B with
    * none give count 1, so A becomes primaryDevice and supplies the title and icon. If A is
    * controllable, a click listener is installed and the method returns. In every other case the
    * tile's own device decides the icon through the final updateIcon.
    */
   private void setupControls()
   {
         // Check the children for controls

         // If there is only one child, use it for the main action

         if (!device.getChildren().isEmpty())
         {
               DeviceDescriptor candidate = null;
               int count = 0;
               for (DeviceDescriptor next : device.getChildren())
               {
                     if ((next != null) && (next.getChannels() != null) && !next.getChannels().isEmpty())
                     {
                           candidate = next;
                           count++;
                     }
               }
               // Two or more children with channels give no primary device, and the tile's own
               // device icon is drawn instead.
               if (count == 1)
               {
                     primaryDevice = candidate;
                     setTitle(primaryDevice.getName());
                     updateIcon(primaryDevice);
                     if (isControllable(primaryDevice))
                     {
                           // Set after updateIcon because updateIcon may reset the icon's click
                           // listener, which would undo this one.
                           ControlClickListener listener = new ControlClickListener(this, controller, primaryDevice, null);
                           iconView.setOnClickListener(listener);
                           iconView.setBackgroundResource(R.drawable.active_button);
                           return;
                     }
               }
         } else
         {
               // A childless device can still be controllable through hasTwoControls. In that case
               // its icon gets the toggle listener and the active background.
               if (isControllable(device))
               {
                     updateIcon(device);
                     ControlClickListener listener = new ControlClickListener(this, controller, device, null);
                     iconView.setOnClickListener(listener);
                     iconView.setBackgroundResource(R.drawable.active_button);
                     return;
               }
               updateIcon(device);
         }
         updateIcon(device);
   }

   /**
    * Starts from a hidden icon with no background, then picks a drawable by the runtime type of
    * the state. Lock, dimmer and level states also get a toggle listener and the active
    * background, while thermostat, value sensor and security states only get an image. Any other
    * state ends early: a SensorReading goes to loadIconBitmap, which may show a cached bitmap, and
    * anything else leaves the icon hidden.
    */
   private void updateIcon(DeviceDescriptor device)
   {
         // Only run if we are in the resumed state.
         if (!resumed)
         {
               return;
         }

         DeviceState state = device.getState();
         // Hiding first means the icon becomes visible only for a recognised state or a bitmap
         // that was found.
         iconView.setVisibility(View.INVISIBLE);
         iconView.setBackground(null);
         // Without a cache the icon stays hidden, even for state types that would use built-in
         // drawables.
         if (iconCache == null)
         {
               return;
         }
         // The old listener is cleared before a new one may be created, so a replaced listener no
         // longer holds the controller or descriptor.
         if (clickListener != null)
         {
               clickListener.clear();
               clickListener = null;
               iconView.setOnClickListener(null);
         }

         if (state instanceof LockDevice)
         {
               LockDevice lockDevice = (LockDevice) state;
               if (lockDevice.isLocked())
               {
                     iconView.setImageResource(R.drawable.material_lock);
               } else
               {
                     iconView.setImageResource(R.drawable.material_lock_open);
               }
               clickListener = new ControlClickListener(this, controller, device, null);
               iconView.setOnClickListener(clickListener);
               iconView.setBackgroundResource(R.drawable.active_button);
         } else if (state instanceof ThermostatState)
         {
               iconView.setImageResource(R.drawable.material_thermometer_lines);
         } else if (state instanceof ValueSensorState)
         {
               iconView.setImageResource(R.drawable.material_alarm);
         } else if (state instanceof SecurityState)
         {
               SecurityState security = (SecurityState) state;
               if (security.isArmed())
               {
                     iconView.setImageResource(R.drawable.material_alarm_security);
               } else
               {
                     iconView.setImageResource(R.drawable.material_alarm_security_off);
               }
         } else if (state instanceof DimmerSetting)
         {
               DimmerSetting dimmer = (DimmerSetting) state;
               // Only a level of exactly 0 counts as off. Any other value, including a negative
               // one, shows the lit bulb.
               if (dimmer.getCurrentLevel() != 0)
               {
                     iconView.setImageResource(R.drawable.material_lightbulb_on);
               } else
               {
                     iconView.setImageResource(R.drawable.material_lightbulb_off);
               }
               clickListener = new ControlClickListener(this, controller, device, null);
               iconView.setOnClickListener(clickListener);
               iconView.setBackgroundResource(R.drawable.active_button);
         } else if (state instanceof LevelSetting)
         {
               LevelSetting setting = (LevelSetting) state;
               if (setting.isStateOn())
               {
                     iconView.setImageResource(R.drawable.material_lightbulb_on);
               } else
               {
                     iconView.setImageResource(R.drawable.material_lightbulb_off);
               }
               clickListener = new ControlClickListener(this, controller, device, null);
               iconView.setOnClickListener(clickListener);
               iconView.setBackgroundResource(R.drawable.active_button);
         } else
         {
               // Visibility is left to the bitmap lookup
               if (state instanceof SensorReading)
               {
                     SensorReading reading = (SensorReading) state;
                     loadIconBitmap(reading);
               }
               // The early return skips the common setVisibility below, leaving visibility as
               // loadIconBitmap set it.
               iconView.invalidate();
               return;
         }
         iconView.setVisibility(View.VISIBLE);
         iconView.invalidate();
   }

   /**
    * Analyzes the children of the tile's own device, not the device passed to updateIcon. If they
    * form a slider or single-button pattern, the control's label replaces the reading's status
    * image and the icon becomes an active toggle carrying that ControlState. The chosen image name
    * is then looked up in the cache under the tile device's service id.
    */
   private void loadIconBitmap(SensorReading reading)
   {
         // If there is a single control for a sensor reading, it needs to be displayed as an icon
         ControlState controlState = analyzeControls(device);
         String statusImage = reading.getStatusImage();
         if (controlState.isSlider() || controlState.isSingleButton())
         {
               statusImage = controlState.getLabel();
               iconView.setBackgroundResource(R.drawable.active_button);
               iconView.setVisibility(View.VISIBLE);
               // Passing the ControlState makes onClick take the slider or single-button branch
               // instead of toggling this device's own two channels.
               clickListener = new ControlClickListener(this, controller, device, controlState);
               iconView.setOnClickListener(clickListener);
         }

         if ((statusImage != null) && !statusImage.trim().isEmpty())
         {
               String key = ImageCache.buildKey(device.getServiceId(), statusImage);
               Bitmap cachedImage = iconCache.get(key);
               // On a cache miss the icon keeps its earlier visibility, which is visible only when
               // a control was found above.
               if (cachedImage != null)
               {
                     iconView.setImageBitmap(cachedImage);
                     iconView.setVisibility(View.VISIBLE);
               }
         }
   }

   /**
    * A device counts as controllable when it has exactly two channels of its own, which onClick
    * toggles between, or when its children form a slider or single-button pattern. For example, a
    * device with channels [on, off] returns true without its children being analyzed.
    */
   private boolean isControllable(DeviceDescriptor device)
   {
         boolean result = false;

         if (hasTwoControls(device))
         {
               result = true;
         } else
         {
               ControlState state = analyzeControls(device);
               if (state.isSlider() || state.isSingleButton())
               {
                     result = true;
               }
         }
         return result;
   }

   private boolean hasTwoControls(DeviceDescriptor device)
   {
         // Exactly two channels are required. One or three channels fall through to the children
         // analysis.
         return ((device != null) && (device.getChannels().size() == 2));
   }

   /**
    * Walks the children and classifies each one by its channels. A child with two or three BUTTON
    * channels counts as a double, one BUTTON counts as a single, and any SLIDER channel sets
    * hasSlider and records that child. Children with no channels are skipped. The result marks a
    * slider when there is exactly one double child and some slider, or a single button when there
    * is exactly one single child and exactly one double child. The label comes from the chosen
    * child's status image, and loadDevice derives the value range.
    */
   private ControlState analyzeControls(DeviceDescriptor device)
   {
         ControlState result = new ControlState();
         DeviceDescriptor lastSlider = null;
         boolean hasSlider = false;
         int singleButtonCount = 0;
         int doubleButtonCount = 0;
         DeviceDescriptor lastDouble = null;
         String firstLabel = null;
         DeviceDescriptor firstValid = null;

         for (DeviceDescriptor next : device.getChildren())
         {
               List<DeviceInfo> controlList = next.getChannels();
               DeviceState state = next.getState();
               if (controlList.isEmpty())
               {
                     continue;
               }
               int buttonCount = 0;
               for (DeviceInfo channelNext : controlList)
               {
                     if (channelNext.getControlType() == ControlType.SLIDER)
                     {
                           hasSlider = true;
                           lastSlider = next;
                     }
                     if (channelNext.getControlType() == ControlType.BUTTON)
                     {
                           buttonCount++;
                     }
               }
               // For example, a child with one slider and two buttons counts as a double and also
               // sets hasSlider. A child with four buttons counts as neither single nor double.
               if ((buttonCount == 2) || (buttonCount == 3))
               {
                     doubleButtonCount++;
                     lastDouble = next;
               } else if (buttonCount == 1)
               {
                     singleButtonCount++;
               }
               if ((state instanceof SensorReading) && (firstLabel == null))
               {
                     firstLabel = ((SensorReading) state).getStatusImage();
               }
               if (firstValid == null)
               {
                     firstValid = next;
               }
         }

         // The slider case is tested first. Children X (slider plus two buttons) and Y (one
         // button) meet both tests, and the result is a slider on X.
         if ((doubleButtonCount == 1) && hasSlider)
         {
               // Found a slider control
               result.setSlider(true);
               result.setLabel(((SensorReading) lastSlider.getState()).getStatusImage());
               result.loadDevice(lastSlider);
         } else if ((singleButtonCount == 1) && (doubleButtonCount == 1))
         {
               // Found a button control
               result.setSingleButton(true);
               result.setLabel(((SensorReading) lastDouble.getState()).getStatusImage());
               result.loadDevice(lastDouble);
         }
         return result;
   }

   /**
    * Fills the detail text from one of two sources, and the view stays hidden when neither yields
    * text. A THERMOSTAT device with a ThermostatState shows the mode name, with the relevant
    * setpoints on a second line. A GENERIC device with children and a SensorReading state takes
    * the mode and setpoints from children categorised as thermostat mode, cool setpoint and heat
    * setpoint.
    */
   private void updateDetailText()
   {
         // Only run if we are in the resumed state.
         if (!resumed)
         {
               return;
         }

         detailView.setVisibility(View.INVISIBLE);
         String text = null;
         if (device.getType() == DeviceType.THERMOSTAT)
         {
               if (device.getState() instanceof ThermostatState)
               {
                     ThermostatState tstat = (ThermostatState) device.getState();
                     // With no mode set, the text view stays hidden.
                     if (tstat.getThermoMode() != null)
                     {
                           switch (tstat.getThermoMode())
                           {
                                 case OFF:
                                       text = getString(R.string.temp_mode_off);
                                       break;
                                 case COOL:
                                       text = getString(R.string.temp_mode_cool) + "\n" + tstat.getCoolSetTemp();
                                       break;
                                 case HEAT:
                                       text = getString(R.string.temp_mode_heat) + "\n" + tstat.getHeatSetTemp();
                                       break;
                                 case AUTO:
                                       // In AUTO mode the heat setpoint comes first. For example,
                                       // heat 68 and cool 74 give the auto label, a newline, then
                                       // "68 / 74".
                                       text = getString(R.string.temp_mode_auto) + "\n" + tstat.getHeatSetTemp() + " / "
                                                 + tstat.getCoolSetTemp();
                                       break;
                                 default:
                                       break;
                           }
                           detailView.setText(text);
                           detailView.setVisibility(View.VISIBLE);
                     }
               }

         } else if ((device.getType() == DeviceType.GENERIC)
                   && !device.getChildren().isEmpty() && (device.getState() instanceof SensorReading))
         {
               // Look for appropriate readings on the children
               String heatText = null;
               String coolText = null;
               String mode = null;
               for (DeviceDescriptor childNext : device.getChildren())
               {
                     // The categories are checked independently, and a later child of the same
                     // category overwrites the value from an earlier one.
                     if (childNext.getCategory() == SensorType.THERMO_MODE_SET)
                     {
                           mode = ((SensorReading) childNext.getState()).getStatus();
                     }
                     if (childNext.getCategory() == SensorType.THERMO_SETPOINT_COOL)
                     {
                           coolText = ((SensorReading) childNext.getState()).getValue();
                     }
                     if (childNext.getCategory() == SensorType.THERMO_SETPOINT_HEAT)
                     {
                           heatText = ((SensorReading) childNext.getState()).getValue();
                     }
               }
               if (mode != null)
               {
                     text = mode;
               }
               // Worked examples: mode "Heat" with heat "20" gives "Heat\n20". No mode with only
               // cool "24" starts from "" and gives "24". A mode alone stays as the mode. Nothing
               // found leaves text null, and the view stays hidden.
               if ((text != null) && ((heatText != null) || (coolText != null)))
               {
                     text = text + "\n";
               } else if ((heatText != null) || (coolText != null))
               {
                     text = "";
               }
               if ((heatText != null) && (coolText != null))
               {
                     text = text + heatText + " / " + coolText;
               } else if (heatText != null)
               {
                     text = text + heatText;
               } else if (coolText != null)
               {
                     text = text + coolText;
               }
               if (text != null)
               {
                     detailView.setText(text);
                     detailView.setVisibility(View.VISIBLE);
               }

         }
         detailView.invalidate();
   }

   /**
    * Polls the controller for this single device by node id and service id, and rebinds the tile
    * with the first descriptor returned. This picks up the device's state after a command. It
    * holds the tile only weakly, so a discarded fragment can be collected, and it stops when the
    * tile is gone, its device or controller is null, or the thread is interrupted.
    */
   private static class RefreshThread extends Thread
   {
         private WeakReference<DeviceTile> fragmentRef;
         private RefreshThread(DeviceTile argFragment)
         {
               fragmentRef = new WeakReference<>(argFragment);
         }

         public void run()
         {
               if (fragmentRef == null)
               {
                     return;
               }
               DeviceTile fragment = fragmentRef.get();
               // Five polls, each followed by a 1000 ms sleep, so a tap is tracked for about five
               // seconds.
               int count = 5;
               while ((fragment != null) && (count > 0))
               {
                     DeviceFilter filter = new DeviceFilter(DeviceScope.SINGLE_DEVICE);
                     if ((fragment.device == null) || (fragment.controller == null))
                     {
                           break;
                     }
                     filter.setDeviceId(fragment.device.getNodeId());
                     filter.setServiceId(fragment.device.getServiceId());
                     // Because bind replaces fragment.device, the next poll uses the ids of the
                     // descriptor just returned.
                     List<DeviceDescriptor> deviceList = fragment.controller.getDevices(filter);
                     if (!deviceList.isEmpty())
                     {
                           DeviceDescriptor latestDevice = deviceList.iterator().next();
                           // bind is called from this worker thread, which is why bind checks the
                           // thread and posts its redraw.
                           fragment.bind(fragment.room, latestDevice);
                           fragment.refreshView();
                     }
                     try
                     {
                           Thread.sleep(1000l);
                     } catch (InterruptedException e)
                     {
                           break;
                     }
                     // Re-read after each sleep so the loop ends once the fragment has been
                     // collected.
                     fragment = fragmentRef.get();
                     count--;
               }
         }
   }

   /**
    * Turns a tap on the icon into one command, chosen by the descriptor's state type and by the
    * optional ControlState. The tile is held weakly, while the controller and descriptor are held
    * until clear. Two animators fade the icon background's alpha out on the tap and back in after
    * the command is sent, and a RefreshThread then follows the new state.
    */
   private static class ControlClickListener implements View.OnClickListener
   {
         private WeakReference<DeviceTile> tileRef;
         private DeviceController client;
         protected DeviceDescriptor device;
         protected ControlState control;
         protected ValueAnimator fadeIn;
         protected ValueAnimator fadeOut;

         public ControlClickListener(DeviceTile fragment, DeviceController client, DeviceDescriptor device,
                   ControlState controlState)
         {
               super();
               tileRef = new WeakReference(fragment);
               this.client = client;
               this.device = device;
               control = controlState;
               createAnimators();
         }

         private void createAnimators()
         {
               DeviceTile tile = tileRef.get();
               if (tile != null)
               {
                     // Both endpoints fit in the lowest byte, so the interpolated values move
                     // between 255 and 0 and are used directly as the background alpha.
                     fadeOut = ValueAnimator.ofObject(new androidx.vectordrawable.graphics.drawable.ArgbEvaluator(), 255, 0);
                     fadeOut.setDuration(500l);
                     fadeOut.addUpdateListener(
                               (ValueAnimator valueAnimator) ->
                               {
                                     int value = (int) valueAnimator.getAnimatedValue();
                                     tile.iconView.getBackground().setAlpha(value);
                               });
                     fadeIn = ValueAnimator.ofObject(new androidx.vectordrawable.graphics.drawable.ArgbEvaluator(), 0, 255);
                     fadeIn.setDuration(500l);
                     fadeIn.addUpdateListener(
                           (ValueAnimator valueAnimator) ->
                           {
                                 int value = (int) valueAnimator.getAnimatedValue();
                                 tile.iconView.getBackground().setAlpha(value);
                           });
               }
         }

         /**
          * Exact string equality is tried first. Otherwise both strings are parsed as floats, so
          * "1.0" and "1" match. A value that doesn't parse, such as "on", is logged and treated as
          * no match.
          */
         private boolean valuesMatch(String value1, String value2)
         {
               if ((value1.equals(value2)))
               {
                     return true;
               }

               // The strings are different. Convert both to floats and compare.

               boolean match = false;
               try
               {
                     Float value1Float = Float.parseFloat(value1);
                     Float value2Float = Float.parseFloat(value2);
                     match = value1Float.equals(value2Float);
               } catch (NumberFormatException e)
               {
                     Log.d(TAG, "Unable to parse value: " + value1 + " or " + value2, e);
               }
               return match;
         }

         /**
          * Drops the controller, descriptor and animators so that this listener no longer keeps
          * them reachable after the tile releases it.
          */
         public void clear()
         {
               client = null;
               device = null;
               fadeOut = null;
               fadeIn = null;
         }

         /**
          * SensorReading states toggle between two values. A slider flips between the minimum and
          * maximum button values: with buttons 0 and 99, a current value of "0" sends "99", and
          * "50" sends "0". A single-button control sends the second channel's value when the
          * current value matches the first channel's value, and the first channel's value
          * otherwise. Without a ControlState, the device's own first two channels are used the
          * same way. Locks, dimmers and level switches send the opposite of their current state.
          */
         @Override
         public void onClick(View view)
         {
               DeviceTile fragment = tileRef.get();
               if (fragment == null)
               {
                     return;
               }
               if (device.getState() instanceof SensorReading)
               {
                     Activity activity = fragment.getActivity();
                     if (activity != null)
                     {
                           // The fade-out is posted to the UI thread because animators must be
                           // started there.
                           activity.runOnUiThread(() -> fadeOut.start());
                     }
                     if ((control != null) && (control.isSlider()))
                     {
                           // Toggle between the lowest and highest button values
                           String currentSetting =
                                     ((SensorReading) control.getDevice().getState()).getValue();
                           if (valuesMatch(currentSetting, String.valueOf(control.getMinValue())))
                           {
                                 client.sendValue(control.getDevice().getServiceId(),
                                           control.getDevice().getNodeId(), String.valueOf(control.getMaxValue()));
                           } else
                           {
                                 client.sendValue(control.getDevice().getServiceId(),
                                           control.getDevice().getNodeId(), String.valueOf(control.getMinValue()));
                           }
                     } else if ((control != null) && (control.isSingleButton()))
                     {
                           // Toggle between the first two channels of the control device
                           DeviceDescriptor controlDevice = control.getDevice();
                           String firstSetting =
                                     ((SensorReading) control.getDevice().getState()).getValue();
                           DeviceInfo firstButton = controlDevice.getChannels().get(0);
                           DeviceInfo secondButton = controlDevice.getChannels().get(1);
                           if (valuesMatch(firstSetting, firstButton.getControlValue()))
                           {
                                 client.sendValue(controlDevice.getServiceId(),
                                           controlDevice.getNodeId(), secondButton.getControlValue());
                           } else
                           {
                                 client.sendValue(controlDevice.getServiceId(),
                                           controlDevice.getNodeId(), firstButton.getControlValue());
                           }

                     } else
                     {
                           // Two dynamic commands, toggle between them
                           String firstSetting =
                                     ((SensorReading) device.getState()).getValue();
                           DeviceInfo firstButton = device.getChannels().get(0);
                           DeviceInfo secondButton = device.getChannels().get(1);
                           if (valuesMatch(firstSetting, firstButton.getControlValue()))
                           {
                                 client.sendValue(device.getServiceId(),
                                           device.getNodeId(), secondButton.getControlValue());
                           } else
                           {
                                 client.sendValue(device.getServiceId(),
                                           device.getNodeId(), firstButton.getControlValue());
                           }
                     }
               } else if (device.getState() instanceof LockDevice)
               {
                     LockDevice lockDevice = (LockDevice) device.getState();
                     client.setLocked(device.getServiceId(),
                               device.getNodeId(), !lockDevice.isLocked());
               } else if (device.getState() instanceof DimmerSetting)
               {
                     DimmerSetting dimmer = (DimmerSetting) device.getState();
                     // Passing level == 0 switches on a dimmer that reads 0 and switches off one
                     // at any other level.
                     client.setSwitchState(device.getServiceId(),
                               device.getNodeId(), dimmer.getCurrentLevel() == 0);
               } else if (device.getState() instanceof LevelSetting)
               {
                     LevelSetting setting = (LevelSetting) device.getState();
                     client.setSwitchState(device.getServiceId(),
                               device.getNodeId(), !setting.isStateOn());
               }
               // Now refresh state; the refresh thread polls the device once a second
               Activity activity = fragment.getActivity();
               if (activity != null)
               {
                     activity.runOnUiThread(() -> fadeIn.start());
               }
               // A new poller starts on every tap, so taps in quick succession run several pollers
               // side by side.
               new RefreshThread(fragment).start();
         }
   }

   /**
    * Opens a detail fragment for the tile's device when the label or main layout is tapped. The
    * activity, fragment manager and tile are held weakly, so a tap after any of them has been
    * collected does nothing.
    */
   protected static class DetailClickListener implements View.OnClickListener
   {
         protected WeakReference<FragmentActivity>
                   activityRef;
         protected WeakReference<FragmentManager> fragmentManagerRef;
         protected WeakReference<DeviceTile> tileRef;

         public DetailClickListener(FragmentActivity activity, ImageView imageView, FragmentManager fragmentManager, DeviceTile tile)
         {
               activityRef = new WeakReference<>(activity);
               fragmentManagerRef = new WeakReference<>(fragmentManager);
               tileRef = new WeakReference<>(tile);
         }

         @Override
         public void onClick(View view)
         {
               FragmentActivity activity = activityRef.get();
               DeviceTile tile = tileRef.get();
               if ((activity == null) || (tile == null))
               {
                     return;
               }
               Log.w(TAG, "Displaying detail fragment: " + tile.device.getName());
               FragmentManager fragmentManager = fragmentManagerRef.get();
               if (fragmentManager != null)
               {
                     FragmentTransaction transaction = fragmentManager.beginTransaction();

                     Fragment nextFragment = tile.createDetailFragment();
                     if (nextFragment != null)
                     {
                           // The detail fragment replaces whatever is in the data_area container,
                           // and the back stack entry lets Back return to the previous content.
                           transaction.replace(R.id.data_area, nextFragment);
                           transaction.addToBackStack(null);
                           transaction.commit();

                           // Running the transactions now attaches the new fragment before
                           // showDetailFragments is called on it. An IllegalStateException is
                           // ignored, leaving the committed transaction to run on the manager's
                           // normal schedule.
                           try
                           {
                                 // Execute pending transactions to display the fragment
                                 fragmentManager.executePendingTransactions();
                           } catch (IllegalStateException ignore)
                           {
                           }

                           if (nextFragment instanceof DeviceDetailFragment)
                           {
                                 ((DeviceDetailFragment) nextFragment)
                                           .showDetailFragments(tile.device.getChildren());
                           }
                     }
               }
         }
   }

   /**
    * Maps the device type to a detail fragment bound to this room and device. Sensor types use the
    * security view when the state is a SecurityState, and UNKNOWN and GENERIC get a
    * DeviceDetailFragment with the image dir, descriptor and controller. Any other type returns
    * null, so the detail tap then does nothing.
    */
   private Fragment createDetailFragment()
   {
         Fragment nextFragment = null;

         switch (device.getType())
         {
               case THERMOSTAT:
                     nextFragment = new HvacFragment();
                     ((HvacFragment) nextFragment).bind(room, device);
                     break;

               case SENSOR_ALARM:
               case SENSOR_TEMPERATURE:
               case SENSOR_LIGHT:
               case SENSOR_HUMIDITY:
               case SENSOR_MULTI_LEVEL:
               case SENSOR_OPEN_CLOSE:
               case SENSOR_POWER:
                  if (device.getState() instanceof SecurityState)
                  {
                        nextFragment = new SecuritySensorView();
                        ((SecuritySensorView) nextFragment).bind(room, device);
                  } else
                  {
                        nextFragment = new SensorView();
                        ((SensorView) nextFragment).bind(room, device);
                  }
                  break;

               case DOOR_LOCK:
                     nextFragment = new LockFragment();
                     ((LockFragment) nextFragment).bind(room, device);
                     break;

               case MODE:
                     nextFragment = new ModeItemView();
                     ((ModeItemView) nextFragment).bind(room, device);
                     break;

               case SWITCH_DIMMER:
                     nextFragment = new DimmerView();
                     ((DimmerView) nextFragment).bind(room, device);
                     break;
               case SWITCH_ON_OFF:
                     nextFragment = new SwitchView();
                     ((SwitchView) nextFragment).bind(room, device);
                     break;

               case UNKNOWN:
               case GENERIC:
                     nextFragment = new DeviceDetailFragment();
                     ((DeviceDetailFragment) nextFragment).setCacheDir(imageDir);
                     ((DeviceDetailFragment) nextFragment).bindDevice(device);
                     ((DeviceDetailFragment) nextFragment).setController(controller);
                     break;

               default:
                     nextFragment = null;
         }
         return nextFragment;
   }

   /**
    * Gets the icon cache for imageDir, then inflates and wires the tile only when a view has been
    * requested and a device is bound. updateIcon and updateDetailText do nothing unless the
    * fragment is resumed, so the icon and detail text may stay unset until a later bind runs while
    * it is resumed.
    */
   @Override
   public View buildView()
   {
         View content = null;

         if (imageDir != null)
         {
               iconCache = ImageCache.getInstance(imageDir);
         }

         if (viewRequested)
         {
               content = inflater.inflate(R.layout.tile_item, container, false);
               // viewBuilt is set for any bound device, but the views are only looked up when the
               // name is non-null. A nameless device therefore leaves roomView null, and later
               // binds do not redraw it.
               if (device != null)
               {
                     if (device.getName() != null)
                     {
                           // The views must be looked up before the update calls below, since each
                           // of them writes to these fields.
                           mainLayout = content.findViewById(R.id.tile_frag_main_layout);
                           labelView = content.findViewById(R.id.tile_label);
                           detailView = content.findViewById(R.id.tile_detail_text);
                           iconView = content.findViewById(R.id.tile_status_icon);
                           iconLayout = content.findViewById(R.id.tile_status_icon_layout);
                           setTitle(device.getName());
                           updateIcon(device);
                           populateImageRow(device);
                           setupControls();
                           updateDetailText();
                           // roomView is assigned after the update calls, and bind redraws only
                           // once it is non-null.
                           roomView = content.findViewById(R.id.room_label);
                           if (room != null)
                           {
                                 roomView.setText(room.getName());
                           }
                           // The same listener serves both the label and the whole tile layout, so
                           // a tap on either opens the details.
                           detailClickListener = new DetailClickListener(getActivity(), iconView,
                                     getFragmentManager(), this);
                           labelView.setOnClickListener(detailClickListener);
                           mainLayout.setOnClickListener(detailClickListener);
                     }
                     viewBuilt = true;
               }
         }
         return content;
   }

   private void setTitle(String value)
   {
         labelView.setText(value);
         labelView.invalidate();
   }

   /**
    * Specifies the directory containing images for icon view.
    * @param value The directory.
    */
   public void setImageDir(File value)
   {
         // Must be set before buildView, because the icon cache is created from it there.
         imageDir = value;
   }

   /**
    * Specifies the controller used to send commands and query devices.
    * @param value The controller instance.
    */
   public void setController(DeviceController value)
   {
         // Listeners copy this reference when they are created, so a later change only reaches
         // listeners created afterwards.
         controller = value;
   }

   /**
    * Wrapper around a set of controls. This object is used as a struct although it contains
    * a few convenience methods.
    *
    */
   class ControlState
   {
         /**
          * The child chosen by analyzeControls, whose channels and reading drive the toggle in
          * onClick.
          */
         private DeviceDescriptor device;
         private boolean slider = false;
         private boolean singleButton = false;
         private String label = null;
         /**
          * -1 marks that no numeric button value has been recorded yet. loadDevice replaces it
          * with the first parsed value.
          */
         private int minValue = -1;
         private int maxValue = -1;

         public DeviceDescriptor getDevice()
         {
               return device;
         }

         public int getMaxValue()
         {
               return maxValue;
         }

         public int getMinValue()
         {
               return minValue;
         }

         public String getLabel()
         {
               return label;
         }

         public boolean isSlider()
         {
               return slider;
         }

         public boolean isSingleButton()
         {
               return singleButton;
         }

         /**
          * Records the device and derives the minimum and maximum from its BUTTON channels'
          * integer control values. A value of 0xFF is skipped, and non-integer values are logged
          * and ignored. For example, buttons "0", "99" and "255" give a minimum of 0 and a maximum
          * of 99, because 255 equals 0xFF. A null device leaves the state unchanged.
          */
         public void loadDevice(DeviceDescriptor value)
         {
               if (value == null)
               {
                     return;
               }
               device = value;
               for (DeviceInfo next : value.getChannels())
               {
                     if (next.getControlType() == ControlType.BUTTON)
                     {
                           try
                           {
                                 int controlValue = Integer.parseInt(next.getControlValue());
                                 if (controlValue == 0xFF)
                                 {
                                       continue;
                                 }
                                 if ((minValue == -1) || (controlValue < minValue))
                                 {
                                       minValue = controlValue;
                                 }
                                 if ((maxValue == -1) || (controlValue > maxValue))
                                 {
                                       maxValue = controlValue;
                                 }
                           } catch (NumberFormatException e)
                           {
                                 Log.d(TAG, "Control value is not an integer: " + next.getControlValue(), e);
                           }
                     }
               }
         }

         public void setSlider(boolean value)
         {
               slider = value;
         }

         public void setLabel(String value)
         {
               label = value;
         }

         public void setSingleButton(boolean value)
         {
               singleButton = value;
         }

   }

}
