/*
 * Tests two selection objects built directly, without the activity: a DepartureTimeDialog that is
 * never shown, and StationSelectorPopupWindow created as a destination picker and as an origin
 * picker.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectionRulesTest {

    @Test
    public void aDialogNeverShownDepartsNowAtEachQuery() throws InterruptedException {
        DepartureTimeDialog dialog = new DepartureTimeDialog();
        assertTrue(dialog.isDepart());
        assertEquals("Depart Now", dialog.getSelectionDescription());
        // A dialog that was never shown departs now and builds its selected time afresh on each
        // call, so after a 5 ms sleep a later Calendar comes back.
        Calendar firstQuery = dialog.getSelectedTime();
        Thread.sleep(5);
        assertTrue(dialog.getSelectedTime().after(firstQuery));
    }

    @Test
    public void pickersMatchTagsIgnoringCaseAnswerUpperCaseAndNullWithoutAMatch() {
        // Built with true, this is the destination picker, the one that accepts Everywhere. Tags
        // match regardless of case and come back upper case, so mont reads back as MONT.
        StationSelectorPopupWindow to = new StationSelectorPopupWindow(RuntimeEnvironment.getApplication(), true, 700, 900);
        to.selectStation("mont");
        assertEquals("MONT", to.getSelectedStation());
        to.selectStation(MainTrainsActivity.EVERYWHERE_ABBR);
        assertEquals("EVRY", to.getSelectedStation());
        // An unknown tag sets the selection to null rather than keeping the previous station.
        to.selectStation("nowhere");
        assertNull(to.getSelectedStation());

        StationSelectorPopupWindow from = new StationSelectorPopupWindow(RuntimeEnvironment.getApplication(), false, 700, 900);
        // The origin picker, built with false, does not accept Everywhere, so selecting it leaves
        // null.
        from.selectStation(MainTrainsActivity.EVERYWHERE_ABBR);
        assertNull(from.getSelectedStation());
    }
}
