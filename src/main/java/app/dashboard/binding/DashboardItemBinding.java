/*
 * Abstract binding for one dashboard row. It holds the row's delete and edit buttons, its name
 * text and its enabled switch, plus the item and presenter variables that the subclass reads
 * during a binding pass. inflate builds the row from the dashboard_item layout with the default
 * binding component. setItem and setPresenter are abstract so the concrete class can mark which
 * inputs changed.
 */
package app.dashboard.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.core.model.DeviceFilter;
import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.dashboard.DashboardItemActions;

public abstract class DashboardItemBinding extends ViewDataBinding {

    /**
     * Row data set through setItem; it is protected so the subclass's binding pass can read it.
     */
    protected DeviceFilter mItem;

    /**
     * Receives the row's click callbacks; set through setPresenter.
     */
    protected DashboardItemActions mPresenter;

    public final ImageButton deleteButton;

    public final ImageButton editButton;

    public final TextView nameView;

    public final Switch enabledSwitch;

    protected DashboardItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageButton deleteButton, ImageButton editButton, TextView nameView, Switch enabledSwitch) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteButton = deleteButton;
        this.editButton = editButton;
        this.nameView = nameView;
        this.enabledSwitch = enabledSwitch;
    }
    public abstract void setItem(DeviceFilter item);
    public abstract void setPresenter(DashboardItemActions presenter);
    /**
     * Convenience overload that supplies the default binding component; root and attachToRoot
     * follow the usual LayoutInflater meaning.
     */
    public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // inflateInternal inflates dashboard_item and returns its binding, which is cast to this
        // row type.
        return (DashboardItemBinding)inflateInternal(inflater, R.layout.dashboard_item, root, attachToRoot, bindingComponent);
    }
}
