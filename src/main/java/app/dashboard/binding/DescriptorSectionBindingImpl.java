/*
 * Concrete section-header binding. setPresenter sets bit 0x1, setTitle sets 0x2 and invalidateAll
 * sets 0x4. Each pass copies and clears the mask, writes the title when 0x2 or 0x4 is set, and
 * rewires the checkbox click listener when 0x1 or 0x4 is set. Checkbox taps go through one cached
 * SectionClickListener that forwards to the presenter's onSectionCheck.
 */
package app.dashboard.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dorsano.zcastle.activities.dashboard.SectionCheckListener;

public class DescriptorSectionBindingImpl extends DescriptorSectionBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // listeners
    private SectionClickListener mPresenterOnSectionCheckAndroidViewViewOnClickListener;
    /**
     * All bits set until the constructor's invalidateAll replaces the mask with 0x4.
     */
    private long mDirtyFlags = -1L;

    public DescriptorSectionBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Three slots: the root layout, the checkbox and the title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private DescriptorSectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0, the root LinearLayout, becomes the base field root; slot 2 is the title and slot
        // 1 the checkbox.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.CheckBox) bindings[1]
            );
        // initialize components
        this.root.setTag(null);
        this.titleView.setTag(null);
        this.checkBox.setTag(null);
        // Here root is the constructor's View parameter, while this.root above is the LinearLayout
        // field taken from slot 0.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The mask is copied and cleared under the lock, so setter calls during the pass are kept
        // for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        String title = mTitle;
        SectionCheckListener presenter = mPresenter;
        SectionClickListener presenterOnSectionCheckAndroidViewViewOnClickListener = null;

        // 0x5 is the presenter bit or the full invalidate.
        if ((dirtyFlags & 0x5L) != 0) {
        // A null presenter leaves the listener null, so the checkbox ends up with no click
        // listener.
        if (presenter != null) {
            // read presenter::onSectionCheck
            presenterOnSectionCheckAndroidViewViewOnClickListener = (((mPresenterOnSectionCheckAndroidViewViewOnClickListener == null) ? (mPresenterOnSectionCheckAndroidViewViewOnClickListener = new SectionClickListener()) : mPresenterOnSectionCheckAndroidViewViewOnClickListener).setPresenter(presenter));
        }
        }
        // 0x6 is the title bit or the full invalidate. For example, after only setPresenter the
        // mask is 0x1, and 0x1 & 0x6 = 0, so the title is not rewritten.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // A click listener fires on user taps only, not when the checked state is changed from
            // code.
            this.checkBox.setOnClickListener(presenterOnSectionCheckAndroidViewViewOnClickListener);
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
            // 0x4 lies in both 0x5 and 0x6, so the next pass applies the title and the listener.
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
    public void setPresenter(SectionCheckListener Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        // Schedules a pass; bits set by several setters before it runs are handled together.
        super.requestRebind();
    }
    @Override
    public void setTitle(String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        // Sets bit 0x2, so only the title is rewritten on the next pass.
        super.requestRebind();
    }
    //-------------------------------
    // LISTENER CLASSES
    //-------------------------------
    public static class SectionClickListener implements android.view.View.OnClickListener{
        private SectionCheckListener value;
        public SectionClickListener setPresenter(SectionCheckListener value) {
            this.value = value;
            // Returns null for a null presenter, so the caller installs no listener; an installed
            // one always has a presenter.
            return ((value == null) ? null : this);
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the tapped checkbox to the presenter.
            this.value.onSectionCheck(arg0);
        }
    }

    /* flag mapping
        flag 0 (0x1L): presenter
        flag 1 (0x2L): title
        flag 2 (0x4L): null
    flag mapping end*/
}
