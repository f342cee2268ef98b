/*
 * Concrete descriptor-row binding with two-way selection. On each pass it writes the presenter's
 * device name into the label and its selected state into the checkbox. When the checkbox changes,
 * an inverse listener writes the new state back to the presenter. Bit 0x1 marks a presenter change
 * and 0x2 a full invalidate; the checkbox listener is installed only on a full invalidate because
 * it does not depend on the presenter.
 */
package app.dashboard.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.core.model.DeviceDescriptor;
import com.dorsano.zcastle.activities.dashboard.DashboardItem;

public class DescriptorItemBindingImpl extends DescriptorItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * All bits set until the constructor's invalidateAll narrows the mask to 0x2.
     */
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout mboundView0;
    /**
     * The checkbox has no public field; only this binding and its inverse listener use it.
     */
    private final CheckBox mboundView1;

    public DescriptorItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root, the checkbox and the label.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DescriptorItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            );
        this.label.setTag(null);
        // initialize components
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.CheckBox) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 and schedules the first pass, which fills both views and installs the
        // checkbox listener.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock, so a setPresenter call during the pass is
        // kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // presenter.selected
        boolean presenterSelected = false;
        // presenter.device
        DeviceDescriptor presenterDevice = null;
        // presenter.device.name
        String presenterDeviceName = null;
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        DashboardItem presenter = mPresenter;

        // 0x3 covers both a presenter change and a full invalidate.
        if ((dirtyFlags & 0x3L) != 0) {
            // presenter != null
            presenterJavaLangObjectNull = (presenter) != (null);
            // A null presenter leaves selected false and device null, so the checkbox shows
            // unchecked.
            if (presenterJavaLangObjectNull) {
                presenterSelected = presenter.isSelected();
                presenterDevice = presenter.getDevice();
            }

            // The device can be null even when the presenter is set; then the name stays null.
            if (presenterDevice != null) {
                // presenter.device.name
                presenterDeviceName = presenterDevice.getName();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.label, presenterDeviceName);
            CompoundButtonBindingAdapter.setChecked(this.mboundView1, presenterSelected);
        }
        // Only on a full invalidate. On the first pass setChecked runs above before this listener
        // exists. The listener reads mPresenter each time it fires, so a new presenter needs no
        // rewiring.
        if ((dirtyFlags & 0x2L) != 0) {
            // No plain checked-change listener is passed, only the inverse listener that copies
            // the state back.
            CompoundButtonBindingAdapter.setListeners(this.mboundView1, null, mboundView1androidCheckedAttrChanged);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 is the bit that includes the listener step, so a full invalidate redoes every
            // part.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setPresenter(DashboardItem Presenter) {
        // Sets bit 0x1, which refreshes label and checkbox but leaves the listener installed.
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    //-------------------------------
    // LISTENER CLASSES
    //-------------------------------
    private androidx.databinding.InverseBindingListener mboundView1androidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of presenter.selected
            boolean presenterSelected = mboundView1.isChecked();
            // presenter
            DashboardItem presenter = mPresenter;
            // presenter != null
            boolean presenterJavaLangObjectNull = false;

            presenterJavaLangObjectNull = (presenter) != (null);
            if (presenterJavaLangObjectNull) {
                presenter.setSelected(((boolean) presenterSelected));
            }
        }
    };

}
