/*
 * Opens the settings headers with no extras and opens the header at position 1. The test then
 * picks the second theme in its spinner and checks that the theme is stored, that a restart intent
 * is started, and that a new ZModeWidgetActivity uses the stored theme.
 */
package com.dorsano.zcastle.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorsano.zcastle.R;
import com.dorsano.zcastle.activities.SettingsActivity;
import com.dorsano.zcastle.activities.ThemeHelper;
import com.dorsano.zcastle.widgets.ZModeWidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The display settings reached from the settings headers: the chosen theme stored and applied on the next start. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsFragmentTest {

    @Test
    public void chosenThemeIsStoredAndAppliedOnTheNextStart() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
        ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, 1, 1L);
        // Runs the header click's pending work so theme_list exists before it is looked up.
        ShadowLooper.idleMainLooper();

        Spinner themes = settings.findViewById(R.id.theme_list);
        assertEquals("Blue", themes.getSelectedItem());
        // Position 1 is Green; idling lets the selection listener store it.
        themes.setSelection(1);
        ShadowLooper.idleMainLooper();

        assertEquals("Green", ThemeHelper.getSelectedTheme(settings));
        // The app is started again, and its activities apply the stored theme
        assertEquals(Intent.ACTION_MAIN, shadowOf(settings).getNextStartedActivity().getAction());
        ZModeWidgetActivity next = Robolectric.buildActivity(ZModeWidgetActivity.class).create().get();
        // The theme the newly created activity set on itself.
        assertEquals(R.style.Theme_Green, (int) shadowOf(next).callGetThemeResId());
    }
}
