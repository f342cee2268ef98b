/*
 * Abstract binding for an edit screen with a title, a name field, an enabled switch, a descriptor
 * list and a save button. Only the descriptor RecyclerView is stored, exposed as list; the other
 * views passed to the constructor are not kept.
 */
package app.dashboard.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DashboardEditBinding extends ViewDataBinding {

    public final RecyclerView list;

    protected DashboardEditBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView dashboardChooserTitle, RecyclerView dashboardDescriptorList, EditText dashboardName, Switch enabledSwitch, Button saveBtn) {
        super(_bindingComponent, _root, _localFieldCount);
        this.list = dashboardDescriptorList;
    }
}
