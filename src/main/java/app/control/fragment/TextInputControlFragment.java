/*
 * Edits a channel's value in a text box and sends the typed text as a command when the save button
 * is pressed. createView fills the box from lastValue and chooses a numeric keyboard that allows
 * decimals or a plain-text keyboard, based on the channel's control type. It then attaches the
 * save listener. refreshView later overwrites the text with lastValue on the main thread. The box
 * and button are wired only when the channel has a description, while ready is set for any
 * non-null channel.
 */
package app.control.fragment;

import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.core.model.DeviceInfo;

import com.dorsano.zcastle.R;

import java.lang.ref.WeakReference;

public class TextInputControlFragment extends ControlFragment {

    private EditText textInput;

    @Override
    public void refreshView() {
        final Runnable guiTask = new Runnable() {
            @Override
            public void run() {
                // Replaces whatever the user has typed with lastValue, so a refresh discards
                // unsaved edits.
                textInput.setText(lastValue);
            }
        };

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            guiTask.run();
        } else if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(guiTask);
        }
    }

    @Override
    public View createView () {
        View view = null;
        SaveClickListener saveClickListener = new SaveClickListener(this);

        if (this.viewCreated) {
            view = inflater.inflate(R.layout.control_input, container, false);

            if (this.channel != null) {
                if (this.channel.getDescription() != null) {
                    this.textInput = view.findViewById(R.id.edittext_id);

                    // Add the initial value if we have it.
                    if (this.lastValue != null) {
                        this.textInput.setText(this.lastValue);
                    }

                    Button button = view.findViewById(R.id.save_button);

                    refreshView(); // Will setup status.

                    // Control types other than the two text-box kinds keep the input type defined
                    // in the layout.
                    if (this.channel.getControlType() == DeviceInfo.ControlType.TEXT_BOX_NUMBER) {
                        this.textInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                    else if (this.channel.getControlType() == DeviceInfo.ControlType.TEXT_BOX_STRING) {
                        this.textInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    }

                    button.setOnClickListener(saveClickListener);
                }
                this.ready = true;
            }
        }

        return view;
    }

    static class SaveClickListener implements View.OnClickListener {

        /**
         * Weak so the button's listener does not keep the fragment alive; a click after the
         * fragment is collected does nothing.
         */
        private WeakReference<TextInputControlFragment> ownerRef;

        public SaveClickListener(final TextInputControlFragment fragment) {
            this.ownerRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View view) {
            final TextInputControlFragment fragment = this.ownerRef.get();

            if (fragment != null) {
                // The text is read before the background thread starts, so the thread sends
                // exactly what was in the box at the moment of the click.
                final String text = fragment.textInput.getText().toString();

                // Send on a separate thread.

                Runnable task = new Runnable() {

                    @Override
                    public void run() {
                        fragment.sendCommand(fragment.channel.getDeviceType(), fragment.serviceId, fragment.nodeId, text);
                    }
                };

                new Thread(task).start();
            }
        }
    }
}
