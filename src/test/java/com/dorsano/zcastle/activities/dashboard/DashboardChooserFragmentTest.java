package com.dorsano.zcastle.activities.dashboard;

import static hubs.Hubs.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.core.model.DeviceDescriptor;
import app.core.model.DeviceFilter;
import app.core.model.DeviceScope;
import app.dashboard.service.DeviceController;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.FilteredDeviceFragment;
import com.dorsano.zcastle.activities.MainControlActivity;

import hubs.Hubs;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Dashboards made, edited, disabled and deleted through the chooser and the editor as a user does, with the demo
 * account's devices, and seen in the filters the controller hands the main grid.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardChooserFragmentTest {

    private Hubs hubs;
    private DeviceController controller;
    private ActivityController<MainControlActivity> app;
    private MainControlActivity activity;

    /** Connects with the demo account added, starts the app and opens the chooser with its dashboards button. */
    @Before
    public void showChooser() throws InterruptedException {
        // The demo devices must show in the ALL filter before the activity starts, because every
        // test's editor rows are made from them.
        hubs = new Hubs(null);
        controller = hubs.controller;
        hubs.addDemo();
        List<String> picked = List.of("Ceiling Light", "Front Door Lock");
        await(() -> deviceNames(new DeviceFilter(DeviceScope.ALL)).containsAll(picked));

        app = Robolectric.buildActivity(MainControlActivity.class).setup();
        activity = app.get();
        // The main grid comes up first; the dashboards button is clicked only after it is there.
        await(() -> current() instanceof FilteredDeviceFragment);
        activity.findViewById(R.id.dashboards_button).performClick();
        await(() -> current() instanceof DashboardChooserFragment);
    }

    @After
    public void disconnect() {
        app.pause().stop().destroy();
        hubs.close();
    }

    /**
     * A made dashboard is listed and filters just its devices; after Home and back the chooser still lists it and
     * its + opens the editor.
     */
    @Test
    public void createdDashboardIsListedAndFiltersJustItsDevices() throws InterruptedException {
        create("Evening", "Ceiling Light", "Front Door Lock");

        assertTrue(rowsInChooser().contains("Evening"));
        DeviceFilter filter = filter("Evening");
        assertTrue(filter.isEnabled());
        assertEquals(List.of("Ceiling Light", "Front Door Lock"), deviceNames(filter));

        // Pause then resume stands for going Home and coming back.
        app.pause().resume();
        await(() -> rowsInChooser().contains("Evening"));
        openEditor();
    }

    @Test
    public void editedDashboardKeepsItsNewNameAndDevices() throws InterruptedException {
        create("Evening", "Ceiling Light", "Front Door Lock");

        // In a chooser row, child 0 is the name, 1 the enabled toggle, 2 edit and 3 delete, as
        // these tests use them.
        click(row(chooserList(), "Evening"), 2);
        await(() -> row(editorList(), "Front Door Lock") != null);
        TextView name = activity.findViewById(R.id.dashboard_name);
        assertEquals("Evening", name.getText().toString());
        // In an editor row, child 0 is the device's check box.
        assertTrue(((CompoundButton) row(editorList(), "Ceiling Light").getChildAt(0)).isChecked());
        click(row(editorList(), "Front Door Lock"), 0);
        name.setText("Night");
        save();

        await(() -> rowsInChooser().contains("Night"));
        // After a rename, the old name no longer names any filter.
        assertNull(filter("Evening"));
        assertEquals(List.of("Ceiling Light"), deviceNames(filter("Night")));
    }

    /**
     * Edits made in the editor before a pause (Home and back) are still there after it, Save keeps them, and the
     * chooser it returns to lists them and opens the editor again.
     */
    @Test
    public void editsMadeBeforeAPauseAreKeptAndSaved() throws InterruptedException {
        create("Weekend", "Ceiling Light", "Front Door Lock");

        click(row(chooserList(), "Weekend"), 2);
        await(() -> row(editorList(), "Front Door Lock") != null);
        click(row(editorList(), "Front Door Lock"), 0);
        ((TextView) activity.findViewById(R.id.dashboard_name)).setText("Away");
        app.pause().resume();
        // The editor's controller reconnects after the resume, so the rows are read only once it
        // is connected again.
        DashboardCreateFragment editor = (DashboardCreateFragment) current();
        await(() -> editor.controller.isConnected());

        assertEquals("Away", ((TextView) activity.findViewById(R.id.dashboard_name)).getText().toString());
        assertFalse(((CompoundButton) row(editorList(), "Front Door Lock").getChildAt(0)).isChecked());
        save();
        await(() -> rowsInChooser().contains("Away"));
        assertEquals(List.of("Ceiling Light"), deviceNames(filter("Away")));
        openEditor();
    }

    @Test
    public void dashboardIsDisabledThenDeleted() throws InterruptedException {
        create("Evening", "Ceiling Light", "Front Door Lock");

        click(row(chooserList(), "Evening"), 1);
        assertFalse(filter("Evening").isEnabled());
        click(row(chooserList(), "Evening"), 3);
        // Lets the delete's posted work run before the list and filters are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(rowsInChooser().contains("Evening"));
        assertNull(filter("Evening"));
    }

    /** The editor has no check of its own on the name: an empty one is saved, once, like any other. */
    @Test
    public void emptyNameIsSavedOnceThenTaken() throws InterruptedException {
        // create's wait holds for an empty name, because any list of names contains "".
        create("", "Front Door Lock");
        assertEquals(List.of("Front Door Lock"), deviceNames(filter("")));

        openEditor();
        // A second dashboard with the same empty name is refused, so the editor stays the current
        // fragment.
        save();
        ShadowLooper.idleMainLooper();
        assertTrue(current() instanceof DashboardCreateFragment);
    }

    /** Makes a dashboard in the editor as a user does: name, enabled switch, device check boxes, save. */
    private void create(String name, String... devices) throws InterruptedException {
        openEditor();
        ((TextView) activity.findViewById(R.id.dashboard_name)).setText(name);
        // One click leaves the new dashboard enabled, as the first test checks.
        activity.findViewById(R.id.enabled_switch).performClick();
        for (String device : devices) {
            click(row(editorList(), device), 0);
        }
        save();
        await(() -> rowsInChooser().contains(name));
    }

    private void openEditor() throws InterruptedException {
        activity.findViewById(R.id.dashboard_add_btn).performClick();
        // The editor counts as ready once a demo device's row is shown.
        await(() -> row(editorList(), "Front Door Lock") != null);
    }

    private void save() {
        activity.findViewById(R.id.save_btn).performClick();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.data_area);
    }

    private RecyclerView chooserList() {
        // Null unless the chooser is the current fragment, so another screen's list is never read
        // as the chooser's.
        return current() instanceof DashboardChooserFragment ? activity.findViewById(R.id.dashboard_list) : null;
    }

    private RecyclerView editorList() {
        return current() instanceof DashboardCreateFragment
                ? activity.findViewById(R.id.dashboard_descriptor_list) : null;
    }

    /** The shown row of a list whose text view reads the given text, or null. */
    private static ViewGroup row(RecyclerView list, String text) {
        // Only laid-out rows are searched. Check boxes are skipped because a CompoundButton is
        // also a TextView, and its label could match the text.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View view = row.getChildAt(j);
                if (!(view instanceof CompoundButton) && view instanceof TextView
                        && text.equals(((TextView) view).getText().toString())) {
                    return row;
                }
            }
        }
        return null;
    }

    private static void click(ViewGroup row, int child) {
        row.getChildAt(child).performClick();
        // Lets the click's posted work run before the next read.
        ShadowLooper.idleMainLooper();
    }

    private List<String> rowsInChooser() {
        List<String> names = new ArrayList<>();
        RecyclerView list = chooserList();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return names;
    }

    /** The filter of that name among those the controller hands the main grid as tabs, or null. */
    private DeviceFilter filter(String name) {
        for (DeviceFilter filter : controller.getFilters()) {
            if (filter.getName().equals(name)) {
                return filter;
            }
        }
        return null;
    }

    private List<String> deviceNames(DeviceFilter filter) {
        List<String> names = new ArrayList<>();
        for (DeviceDescriptor device : controller.getDevices(filter)) {
            names.add(device.getName());
        }
        // Sorted, so the comparisons do not depend on the order the controller returns.
        names.sort(null);
        return names;
    }

}
