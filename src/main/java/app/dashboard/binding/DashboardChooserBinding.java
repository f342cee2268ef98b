/*
 * Abstract binding for a screen with a title, an add button and a list. Only the RecyclerView is
 * stored, as the public field list; the title and add-button views reach the constructor but are
 * not kept.
 */
package app.dashboard.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class DashboardChooserBinding extends ViewDataBinding {

    public final RecyclerView list;

    protected DashboardChooserBinding(Object _bindingComponent, View _root, int _localFieldCount, FloatingActionButton dashboardAddBtn, TextView dashboardChooserTitle, RecyclerView list) {
        super(_bindingComponent, _root, _localFieldCount);
        this.list = list;
    }
}
