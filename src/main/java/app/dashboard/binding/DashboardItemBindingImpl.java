/*
 * Concrete row binding that records which inputs changed in a bit mask and applies only those
 * parts on each binding pass. setPresenter sets bit 0x1, setItem sets 0x2 and invalidateAll sets
 * 0x4. executeBindings copies and clears the mask under the lock. When item bits are set it
 * recomputes button visibility, the name and the switch state from the item; when presenter bits
 * are set it rewires the click listeners. Each kind of click uses one cached listener object that
 * forwards to whichever presenter was last bound.
 */
package app.dashboard.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.core.model.DeviceFilter;
import com.dorsano.zcastle.activities.dashboard.DashboardItemActions;

public class DashboardItemBindingImpl extends DashboardItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // listeners
    private EnabledChangeListener mPresenterOnToggleAndroidViewViewOnClickListener;
    private DeleteClickListener mPresenterOnDeleteAndroidViewViewOnClickListener;
    private ItemClickListener mPresenterOnEditAndroidViewViewOnClickListener;
    /**
     * All bits set until the constructor's invalidateAll replaces the mask with 0x4.
     */
    private long mDirtyFlags = -1L;
    // views
    private final LinearLayout mboundView0;

    public DashboardItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Five slots: the root, name, switch, edit and delete views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DashboardItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed as 4, 3, 1, 2 to match the base parameters: delete, edit, name,
        // switch.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ImageButton) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Switch) bindings[2]
            );
        // initialize components
        this.editButton.setTag(null);
        this.deleteButton.setTag(null);
        this.nameView.setTag(null);
        this.enabledSwitch.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0x4 and schedules the first pass, so both the item part and the listener part
        // run once.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock, so a setter called during the pass sets
        // bits for the next pass instead of having them wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // presenter::onToggle
        EnabledChangeListener presenterOnToggleAndroidViewViewOnClickListener = null;
        // presenter::onDelete
        DeleteClickListener presenterOnDeleteAndroidViewViewOnClickListener = null;
        // presenter::onEdit
        ItemClickListener presenterOnEditAndroidViewViewOnClickListener = null;
        // presenter
        DashboardItemActions presenter = mPresenter;
        // item != null
        boolean itemJavaLangObjectNull = false;
        // item.enabled
        boolean itemEnabled = false;
        // item.hidden
        boolean itemHidden = false;
        // item
        DeviceFilter item = mItem;
        // item.hidden ? View.INVISIBLE : View.VISIBLE
        int itemHiddenViewINVISIBLEViewVISIBLE = 0;
        // item.name
        String itemName = null;

        // 0x5 is the presenter bit 0x1 or the full-invalidate bit 0x4. For example, after only
        // setItem the mask is 0x2, and 0x2 & 0x5 = 0, so the listeners are left as they are.
        if ((dirtyFlags & 0x5L) != 0) {
        // With a null presenter the three locals stay null, so the step below removes every click
        // listener from the row.
        if (presenter != null) {
            // read presenter::onToggle
            presenterOnToggleAndroidViewViewOnClickListener = (((mPresenterOnToggleAndroidViewViewOnClickListener == null) ? (mPresenterOnToggleAndroidViewViewOnClickListener = new EnabledChangeListener()) : mPresenterOnToggleAndroidViewViewOnClickListener).setPresenter(presenter));
            // read presenter::onDelete
            presenterOnDeleteAndroidViewViewOnClickListener = (((mPresenterOnDeleteAndroidViewViewOnClickListener == null) ? (mPresenterOnDeleteAndroidViewViewOnClickListener = new DeleteClickListener()) : mPresenterOnDeleteAndroidViewViewOnClickListener).setPresenter(presenter));
            // read presenter::onEdit
            presenterOnEditAndroidViewViewOnClickListener = (((mPresenterOnEditAndroidViewViewOnClickListener == null) ? (mPresenterOnEditAndroidViewViewOnClickListener = new ItemClickListener()) : mPresenterOnEditAndroidViewViewOnClickListener).setPresenter(presenter));
        }
        }
        // 0x6 is the item bit 0x2 or the full-invalidate bit 0x4.
        if ((dirtyFlags & 0x6L) != 0) {

                // item != null
                itemJavaLangObjectNull = (item) != (null);
            // A null item leaves enabled and hidden false, so the row shows its buttons and an
            // unchecked switch.
            if (itemJavaLangObjectNull) {
                    itemEnabled = item.isEnabled();
                    itemHidden = item.isHidden();
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (itemHidden) {
                    dirtyFlags |= 0x8L;
                }
                else {
                    dirtyFlags |= 0x10L;
                }
            }
            // item.hidden ? View.INVISIBLE : View.VISIBLE
            itemHiddenViewINVISIBLEViewVISIBLE = ((itemHidden) ? (View.INVISIBLE) : (View.VISIBLE));

            if (itemJavaLangObjectNull) {
                itemName = item.getName();
            }
        }
        // Only the edit and delete buttons follow the hidden flag; the name and the switch stay
        // visible.
        if ((dirtyFlags & 0x6L) != 0) {
            this.editButton.setVisibility(itemHiddenViewINVISIBLEViewVISIBLE);
            this.deleteButton.setVisibility(itemHiddenViewINVISIBLEViewVISIBLE);
            // A null item leaves itemName null here.
            TextViewBindingAdapter.setText(this.nameView, itemName);
            CompoundButtonBindingAdapter.setChecked(this.enabledSwitch, itemEnabled);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.editButton.setOnClickListener(presenterOnEditAndroidViewViewOnClickListener);
            this.deleteButton.setOnClickListener(presenterOnDeleteAndroidViewViewOnClickListener);
            // The name shares the edit listener, so tapping the name does the same as tapping the
            // edit button.
            this.nameView.setOnClickListener(presenterOnEditAndroidViewViewOnClickListener);
            // The switch uses a click listener, not a checked-change listener, so onToggle fires
            // only when the user taps it, not when setChecked runs above.
            this.enabledSwitch.setOnClickListener(presenterOnToggleAndroidViewViewOnClickListener);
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
            // 0x4 falls inside both 0x5 and 0x6, so the next pass reapplies the item part and the
            // listeners together.
            mDirtyFlags = 0x4L;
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
    public void setItem(DeviceFilter Item) {
        // The field is written before the bit is set; the pass reads mItem only after it has taken
        // its copy of the mask.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        // Schedules a pass. Bits are combined with |=, so several setter calls before the pass
        // runs are handled in a single pass.
        super.requestRebind();
    }
    @Override
    public void setPresenter(DashboardItemActions Presenter) {
        // Stored like the item, but it sets bit 0x1, so only the listener part is redone.
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    //-------------------------------
    // LISTENER CLASSES
    //-------------------------------
    public static class EnabledChangeListener implements android.view.View.OnClickListener{
        private DashboardItemActions value;
        /**
         * Rebinds the cached listener to a new presenter and returns it so the result can be
         * installed in one expression.
         */
        public EnabledChangeListener setPresenter(DashboardItemActions value) {
            this.value = value;
            // Returns null for a null presenter, so the caller installs no listener at all; an
            // installed listener therefore always holds a non-null presenter.
            return ((value == null) ? null : this);
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the switch tap, with the switch as the view argument.
            this.value.onToggle(arg0);
        }
    }
    public static class DeleteClickListener implements android.view.View.OnClickListener{
        private DashboardItemActions value;
        public DeleteClickListener setPresenter(DashboardItemActions value) {
            this.value = value;
            return ((value == null) ? null : this);
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards delete-button taps with the button as the argument.
            this.value.onDelete(arg0);
        }
    }
    public static class ItemClickListener implements android.view.View.OnClickListener{
        private DashboardItemActions value;
        public ItemClickListener setPresenter(DashboardItemActions value) {
            this.value = value;
            return ((value == null) ? null : this);
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Serves both the edit button and the name view, passing whichever view was tapped.
            this.value.onEdit(arg0);
        }
    }

    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): item
        flag 2 (0x4L): null
        flag 3 (0x8L): item.hidden ? View.INVISIBLE : View.VISIBLE
        flag 4 (0x10L): item.hidden ? View.INVISIBLE : View.VISIBLE
    flag mapping end*/
}
