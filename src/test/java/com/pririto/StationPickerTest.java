/*
 * Checks a click on a station in the destination picker: the popup closes, exactly one radio
 * button stays checked, and the screen switches to scheduled trips for the new destination.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.RadioButton;

import org.junit.Test;

public class StationPickerTest extends AppTestBase {

    @Test
    public void aClickedStationIsCheckedAloneClosesThePopupAndRefreshes() {
        startAtMontgomery();
        pick(R.id.toSpinner, "SFIA");
        StationSelectorPopupWindow to =
                (StationSelectorPopupWindow) shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertFalse(to.isShowing());
        assertEquals("SFIA", to.getSelectedStation());
        // The radio buttons are the children of the Everywhere button's parent group.
        ViewGroup buttons = (ViewGroup) to.getContentView().findViewById(R.id.everywhere_button).getParent();
        // Counting the checked buttons shows the click moved the check off Everywhere instead of
        // adding a second checked choice.
        int checked = 0;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            checked += ((RadioButton) buttons.getChildAt(i)).isChecked() ? 1 : 0;
        }
        assertEquals(1, checked);
        // The title switches to BART Scheduled Trips once a real station replaces Everywhere as
        // the destination.
        waitFor(() -> "BART Scheduled Trips".contentEquals(activity.getTitle()));
        assertEquals("San Francisco International Airport", text(R.id.toSpinner));
    }
}
