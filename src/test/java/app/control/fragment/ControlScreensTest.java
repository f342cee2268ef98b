package app.control.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.core.model.DeviceInfo;
import app.core.model.DeviceType;
import app.core.model.SensorReading;
import app.ui.device.DeviceDetailFragment;
import app.ui.device.ScreenHost;

import com.dorsano.zcastle.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The HomeSeer control screens that ControlLayoutBuilder puts in the detail screens (a list, a slider, a text
 * box, a multi-select list), each sending its value to the HomeSeer stand-in and the new status shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlScreensTest {

    private ScreenHost host;
    private String hub;

    @Before
    public void connect() throws Exception {
        host = new ScreenHost();
        hub = host.addHomeSeer();
    }

    @After
    public void close() {
        host.close();
    }

    /** The status of a HomeSeer device as the controller reports it. */
    private String status(String ref) {
        return ((SensorReading) host.device(hub, ref, DeviceType.GENERIC).getState()).getStatus();
    }

    /** The control fragment of a class that a detail screen holds. */
    private static <T extends ControlFragment> T control(Fragment screen, Class<T> type) {
        for (Fragment child : screen.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the detail screen of a device, as DeviceDetailFragment opens one for each device it shows. */
    private TileDetailFragment detail(String ref) {
        // Builds the tile's detail screen directly rather than through DeviceDetailFragment, so
        // the test can read its statusView.
        return host.show((TileDetailFragment) TileDetailFactory.create(host.activity.getLayoutInflater(),
                host.device(hub, ref, DeviceType.GENERIC), host.cacheDir, host.controller));
    }

    @Test
    public void listOnTheDeviceScreenOfTheTileSetsTheChoice() throws InterruptedException {
        DeviceDetailFragment screen = host.open(hub, "20", DeviceType.GENERIC);
        Spinner list = control(screen, SpinnerControlFragment.class).requireView().findViewById(R.id.listview_id);
        // Choice 1 is selected when the screen opens, and selecting 2 must move the device to
        // "Cool".
        assertEquals(1, list.getSelectedItemPosition());

        list.setSelection(2);

        ScreenHost.await(() -> "Cool".equals(status("20")));
    }

    /**
     * The slider (range 1-99) spans the range with its low bound at 0: it sends its position plus the low bound and
     * places a value there (the lamp's 0, below the range, at the start).
     */
    @Test
    public void sliderSpansTheRangeOpensAtTheValueAndSendsTheValueMovedTo() throws InterruptedException {
        DeviceDetailFragment screen = host.open(hub, "10", DeviceType.GENERIC);
        SeekBar slider = control(screen, SeekBarControlFragment.class).requireView().findViewById(R.id.seekbar_id);
        // A 1-99 range gives 98 steps, because the slider starts at 0.
        assertEquals(99 - 1, slider.getMax());
        // The lamp's value of 0 lies below the range, so the slider opens at its start.
        assertEquals(0, slider.getProgress());

        // Position 59 plus the low bound of 1 sends 60.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 60 - 1, true);
        ScreenHost.await(() -> "60".equals(status("10")));
        screen = host.open(hub, "10", DeviceType.GENERIC);
        slider = control(screen, SeekBarControlFragment.class).requireView().findViewById(R.id.seekbar_id);
        // Reopening places the saved 60 at position 60 - 1.
        assertEquals(60 - 1, slider.getProgress());

        // Position 0 sends the low bound, 1, not 0.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 0, true);
        ScreenHost.await(() -> "1".equals(status("10")));
    }

    /** The number box takes numbers and saves one; a string box takes text. */
    @Test
    public void textBoxSavesTheNumberAndEachBoxTakesItsKindOfInput() throws InterruptedException {
        TileDetailFragment screen = detail("40");
        TextInputControlFragment text = control(screen, TextInputControlFragment.class);
        EditText box = text.requireView().findViewById(R.id.edittext_id);
        // A number box accepts digits and a decimal point.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, box.getInputType());
        box.setText("72");

        host.click(text.requireView().findViewById(R.id.save_button));

        ScreenHost.await(() -> "72".equals(screen.statusView.getText().toString()));

        DeviceInfo name = new DeviceInfo();
        name.setControlType(DeviceInfo.ControlType.TEXT_BOX_STRING);
        name.setDescription("Name");
        TextInputControlFragment nameBox = new TextInputControlFragment();
        // A string box bound by hand on the same device must switch the input type to plain text.
        nameBox.bind(hub, "40", name, "Hall", host.controller);
        host.show(nameBox);
        assertEquals(InputType.TYPE_CLASS_TEXT,
                ((EditText) nameBox.requireView().findViewById(R.id.edittext_id)).getInputType());
    }

    @Test
    public void multiSelectSendsThePickedValue() throws InterruptedException {
        TileDetailFragment screen = detail("30");
        host.click(control(screen, MultiSelectControlFragment.class).requireView().findViewById(R.id.listview_id));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // Picks the second item. The positive button then sends it, and "Evening" is expected
        // back.
        dialog.getListView().performItemClick(null, 1, 1);
        host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        ScreenHost.await(() -> "Evening".equals(screen.statusView.getText().toString()));
    }
}
