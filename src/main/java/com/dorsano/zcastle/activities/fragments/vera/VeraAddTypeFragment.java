package com.dorsano.zcastle.activities.fragments.vera;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dorsano.zcastle.R;

/**
 * Lets the user pick automatic or manual Vera setup. Subclasses react through onRefresh and
 * onPauseHook.
 */
public class VeraAddTypeFragment extends Fragment {
    /**
     * Ways of adding a Vera hub
     */
    public static enum VeraAddType {
        AUTO, MANUAL;
    }

    // Connection types
    protected RadioButton autoRadio;                                    // Auto connection
    protected RadioButton manualRadio;                                  // Manual connection
    protected View rootView;                                                    // View container

    /**
     * @return The selected add type, AUTO if none is checked
     */
    public VeraAddType getSelectedType() {
        // The radios exist only after onCreateView has run findRadioButtons.
        if (autoRadio.isChecked()) {
            return VeraAddType.AUTO;
        }
        else if (manualRadio.isChecked()) {
            return VeraAddType.MANUAL;
        }

        // Neither radio checked falls back to AUTO.
        return VeraAddType.AUTO;
    }

    protected void findRadioButtons() {
        // Connection buttons
        autoRadio = rootView.findViewById(R.id.vera_add_type_auto_btn);
        manualRadio = rootView.findViewById(R.id.vera_add_type_manual_btn);
    }

    /**
     * onPause & onDestroy hook
     */
    protected void onPauseHook() {

    }

    /**
     * onCreateView, onResume & onActivityResult hook
     */
    protected void onRefresh() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes after every activity result, whatever its codes.
        this.onRefresh();
    }

    /**
     * Called when the fragment should inflate it's view
     *
     * @param inflater           Inflater from the parent fragment
     * @param container          Container for inflating the view
     * @param savedInstanceState Previously saved instance, if any
     *
     * @return The inflated fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Init the view
        rootView = inflater.inflate(R.layout.account_vera_add_frag, container, false);
        this.findRadioButtons();

        this.onRefresh();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // onPause already ran the hook, so it runs twice on teardown and must tolerate repeats.
        this.onPauseHook();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.onPauseHook();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.onRefresh();
    }
}
