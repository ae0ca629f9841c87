/*
 * Starts MainTrainsActivity through AppTestBase and checks its first state: the application class,
 * the location permission request, and what each of the two station pickers holds before any
 * location has chosen an origin. A second test lets the start's API requests finish and checks
 * that none of them failed.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

    @Test
    public void startsFromTheManifestWithBothPickersAndAsksForLocation() {
        start();
        // The application instance comes from the manifest, so this shows the manifest names
        // AnalyticsApplication.
        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Clicking the From button shows its popup, and getLatestPopupWindow returns that popup.
        // The origin picker hides Everywhere, lists MONT and has no selection yet, because neither
        // a fix nor the fallback has run.
        activity.findViewById(R.id.fromSpinner).performClick();
        StationSelectorPopupWindow from =
                (StationSelectorPopupWindow) shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, from.getContentView().findViewById(R.id.everywhere_button).getVisibility());
        assertNotNull(from.getContentView().findViewWithTag("MONT"));
        assertNull(from.getSelectedStation());

        // Opening the To picker closes the From popup. The destination starts on the Everywhere
        // entry, which is answered as EVRY.
        activity.findViewById(R.id.toSpinner).performClick();
        StationSelectorPopupWindow to =
                (StationSelectorPopupWindow) shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertFalse(from.isShowing());
        assertEquals("EVRY", to.getSelectedStation());
        assertNotNull(to.getContentView().findViewWithTag("SFIA"));
    }

    @Test
    public void loadsTheStationListAndTheRouteColoursFromTheApi() {
        startAtMontgomery();
        assertEquals("Montgomery St.", text(R.id.fromSpinner));
        // Failed requests log events that start with failed_request, so finding none means every
        // request made during the start succeeded.
        assertTrue(analyticsEvents().stream().noneMatch(event -> event.startsWith("failed_request")));
    }
}
