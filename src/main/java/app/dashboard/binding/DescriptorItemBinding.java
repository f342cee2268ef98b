/*
 * Abstract binding for a descriptor row whose presenter is a DashboardItem; the subclass shows
 * that item's device name in label and its selection in a checkbox. bind attaches the binding to a
 * view already inflated from the dashboard_create_descriptor_item layout rather than inflating
 * one.
 */
package app.dashboard.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.dashboard.DashboardItem;

public abstract class DescriptorItemBinding extends ViewDataBinding {

    /**
     * Set through setPresenter and read by the subclass on each binding pass.
     */
    protected DashboardItem mPresenter;

    public final TextView label;

    protected DescriptorItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView label) {
        super(_bindingComponent, _root, _localFieldCount);
        this.label = label;
    }
    public abstract void setPresenter(DashboardItem presenter);
    /**
     * Uses the default binding component.
     */
    public static DescriptorItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DescriptorItemBinding bind(View view, Object bindingComponent) {
        // Binds the given view as the descriptor-item layout and casts the result to this type.
        return (DescriptorItemBinding)bind(bindingComponent, view, R.layout.dashboard_create_descriptor_item);
    }
}
