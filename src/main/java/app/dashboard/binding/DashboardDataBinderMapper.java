/*
 * Connects five dashboard layout resources to their data-binding classes. getDataBinder turns a
 * layout resource ID into a local index through LAYOUT_IDS, checks the root view's tag against
 * that layout's expected tag string, and then builds the matching binding. getLayoutId does the
 * reverse lookup, from a tag to a resource ID, through LAYOUT_TAGS. Both tables must list the same
 * layouts, and the switch cases must use the same index numbers that LAYOUT_IDS stores.
 */
package app.dashboard.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorsano.zcastle.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DashboardDataBinderMapper extends DataBinderMapper {

    private static final int LAYOUT_DASHBOARDCHOOSER = R.layout.dashboard_chooser;

    private static final int LAYOUT_DASHBOARDCREATE = R.layout.dashboard_create;

    private static final int LAYOUT_DASHBOARDCREATEDESCRIPTORITEM =
            R.layout.dashboard_create_descriptor_item;

    private static final int LAYOUT_DASHBOARDCREATEDESCRIPTORSECTION =
            R.layout.dashboard_create_descriptor_section;

    private static final int LAYOUT_DASHBOARDITEM = R.layout.dashboard_item;

    /**
     * SparseIntArray.get returns 0 for a missing key, so the indexes start at 1 and 0 means the
     * layout is not handled here.
     */
    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(5);

    static {
        LAYOUT_IDS.put(LAYOUT_DASHBOARDCHOOSER, 1);
        LAYOUT_IDS.put(LAYOUT_DASHBOARDCREATE, 2);
        LAYOUT_IDS.put(LAYOUT_DASHBOARDCREATEDESCRIPTORITEM, 3);
        LAYOUT_IDS.put(LAYOUT_DASHBOARDCREATEDESCRIPTORSECTION, 4);
        LAYOUT_IDS.put(LAYOUT_DASHBOARDITEM, 5);
    }

    /**
     * Keys are the exact tag strings that getDataBinder compares against, so a tag added here must
     * also be matched in the switch.
     */
    private static final HashMap<String, Integer> LAYOUT_TAGS = new HashMap<>(5);

    static {
        LAYOUT_TAGS.put("layout/dashboard_chooser_0", LAYOUT_DASHBOARDCHOOSER);
        LAYOUT_TAGS.put("layout/dashboard_create_0", LAYOUT_DASHBOARDCREATE);
        LAYOUT_TAGS.put("layout/dashboard_create_descriptor_item_0", LAYOUT_DASHBOARDCREATEDESCRIPTORITEM);
        LAYOUT_TAGS.put("layout/dashboard_create_descriptor_section_0", LAYOUT_DASHBOARDCREATEDESCRIPTORSECTION);
        LAYOUT_TAGS.put("layout/dashboard_item_0", LAYOUT_DASHBOARDITEM);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The returned list holds a single dependency, the binding library's base-adapters mapper.
        final ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // A layout ID outside the table gives 0, which skips the whole block and returns null.
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout whose root view has no tag throws instead of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // For example, a dashboard_item resource ID gives index 5, so only the tag
            // "layout/dashboard_item_0" builds a DashboardItemBindingImpl. Any other tag on that
            // view throws IllegalArgumentException.
            switch(localizedLayoutId) {
                case  1: {
                    if ("layout/dashboard_chooser_0".equals(tag)) {
                        return new DashboardChooserBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dashboard_chooser is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/dashboard_create_0".equals(tag)) {
                        return new DashboardEditBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dashboard_create is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/dashboard_create_descriptor_item_0".equals(tag)) {
                        return new DescriptorItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dashboard_create_descriptor_item is invalid. Received: " + tag);
                }
                case  4: {
                    if ("layout/dashboard_create_descriptor_section_0".equals(tag)) {
                        return new DescriptorSectionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dashboard_create_descriptor_section is invalid. Received: " + tag);
                }
                case  5: {
                    if ("layout/dashboard_item_0".equals(tag)) {
                        return new DashboardItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dashboard_item is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }


    /**
     * Never builds a binding. It returns null for a null or empty array and for every layout ID,
     * and throws only when a known layout's first view lacks a tag.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        // Known layouts must carry a tag on their first root view
        if (LAYOUT_IDS.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag or an unknown tag both give a null Integer, which becomes 0 here, so the
        // method never unboxes null.
        Integer layoutId = tag != null ? LAYOUT_TAGS.get(tag) : null;
        return layoutId != null ? layoutId : 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Returns null for every ID.
        return null;
    }
}
