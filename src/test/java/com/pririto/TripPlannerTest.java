package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class TripPlannerTest extends AppTestBase {

    private void tripsTo(String destination) {
        startAtMontgomery();
        // pick opens the To picker and clicks the station, which starts a trip query that
        // waitForResults then waits out.
        pick(R.id.toSpinner, destination);
        waitForResults();
    }

    private AlertDialog openTimeDialog() {
        activity.findViewById(R.id.timeSpinner).performClick();
        // Idling lets the dialog show before ShadowDialog is asked for the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the dialog and chooses a spinner position and a time of today, without confirming. */
    private AlertDialog chooseTime(int position, int hour, int minute) {
        // The positions in the when-spinner give the modes the asserts confirm: 1 reads back as
        // Depart around and 2 as Arrive around. Position 0 disables the time and date pickers.
        AlertDialog dialog = openTimeDialog();
        ((Spinner) dialog.findViewById(R.id.departArriveSpinner)).setSelection(position);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(minute);
        return dialog;
    }

    private void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the dialog's click handling, which starts the new query that waitForResults
        // then waits for.
        shadowOf(Looper.getMainLooper()).idle();
        waitForResults();
    }

    @Test
    public void tripsShowTimesHeadingsRouteColoursTransfersAndTheFare() {
        tripsTo("SFIA");
        // Position 1 with 20:05 asks for departures around that time, and the time button later
        // reads it back as 8:05 PM.
        confirm(chooseTime(1, 20, 5));
        assertEquals("BART Scheduled Trips", activity.getTitle().toString());
        // This query gives five rows, and the first is a direct trip, so its transfer panel is
        // GONE.
        assertEquals(5, results().getChildCount());
        View direct = results().getChildAt(0);
        assertEquals("7:56", text(direct, R.id.originTime));
        assertEquals("PM", text(direct, R.id.originAmPm));
        assertEquals("8:26", text(direct, R.id.destTime));
        assertEquals("San Francisco International Airport", text(direct, R.id.originHeading));
        // The origin panel takes the route colour #ffff33, and the time text on it turns dark
        // grey, as getTextColor gives for that bright colour.
        assertEquals(Color.parseColor("#ffff33"), background(direct, R.id.originPanelBg));
        // Both coloured panels must have laid out with a non-zero height.
        assertTrue(direct.findViewById(R.id.originPanelBg).getHeight() > 0
                && direct.findViewById(R.id.destPanelBg).getHeight() > 0);
        assertEquals(Color.DKGRAY, ((TextView) direct.findViewById(R.id.originTime)).getCurrentTextColor());
        assertEquals(View.GONE, direct.findViewById(R.id.transferPanel).getVisibility());
        // The one-way fare is shown with a dollar sign and two decimals.
        assertEquals("$5.04", text(R.id.fareText));
        // The button text starts with the chosen mode and time, followed by the date.
        assertTrue(text(R.id.timeSpinner).startsWith("Depart around 8:05 PM on "));
        // In trip mode the reverse button shows and the To label hides, the opposite of the live
        // departures view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reverseButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toTextView).getVisibility());

        pick(R.id.fromSpinner, "OAKL");
        waitForResults();
        View twoTransfers = results().getChildAt(0);
        // With two transfers, the row gives the count and lists the transfer stations separated by
        // commas.
        assertEquals("2 transfers:", text(twoTransfers, R.id.transferTimes));
        assertEquals("Coliseum, 19th St. Oakland", text(twoTransfers, R.id.transferStation));
        assertEquals("Coliseum", text(twoTransfers, R.id.originHeading));
        assertEquals("San Francisco International Airport", text(twoTransfers, R.id.destHeading));
        // The two panels take different route colours, one for each end of the trip.
        assertEquals(Color.parseColor("#d5cfa3"), background(twoTransfers, R.id.originPanelBg));
        assertEquals(Color.parseColor("#ffff33"), background(twoTransfers, R.id.destPanelBg));

        pick(R.id.toSpinner, "MONT");
        waitForResults();
        View oneTransfer = results().getChildAt(0);
        // With one transfer, the row gives the arrival time and the next departure time at the
        // transfer station, 7:56 then 8:02.
        assertEquals("7:56 > 8:02", text(oneTransfer, R.id.transferTimes));
        assertEquals("Transfer at Coliseum", text(oneTransfer, R.id.transferStation));
        assertEquals("Daly City", text(oneTransfer, R.id.destHeading));

        pick(R.id.fromSpinner, "MONT");
        waitForResults();
        // An origin equal to the destination yields a single text row saying no trips were found.
        assertEquals("No scheduled trips found!", ((TextView) results().getChildAt(0)).getText().toString());
    }

    @Test
    public void tripsBeforeTheRouteListArrivesShowGreyPanels() {
        // The start's two requests are held; only the station list is let through.
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask is added to held instead of running. Running held.get(0) by hand lets
        // only the first request finish, so the route list never loads.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        start();
        held.get(0).run();
        // Restoring the serial executor lets later requests, such as the trip query, run normally
        // while the held route request stays queued.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        denyLocation();
        waitForResults();
        pick(R.id.toSpinner, "SFIA");
        waitForResults();
        // Both panels fall back to the grey Color.rgb(221, 221, 221) while no route colours are
        // known.
        assertEquals(Color.rgb(221, 221, 221), background(results().getChildAt(0), R.id.originPanelBg));
        assertEquals(Color.rgb(221, 221, 221), background(results().getChildAt(0), R.id.destPanelBg));
    }

    @Test
    public void reverseSwapsTheStationsButNotWhileEverywhereIsTheDestination() {
        startAtMontgomery();
        View firstRow = results().getChildAt(0);
        activity.findViewById(R.id.reverseButton).performClick();
        // While the destination is Everywhere, the reverse click does nothing: the same row views
        // stay in place and the origin is unchanged.
        assertSame(firstRow, results().getChildAt(0));
        assertEquals("Montgomery St.", text(R.id.fromSpinner));

        pick(R.id.toSpinner, "SFIA");
        waitForResults();
        activity.findViewById(R.id.reverseButton).performClick();
        waitForResults();
        // A real destination lets reverse swap the two stations and query again. The first row for
        // trips from the airport shows Antioch as its origin heading.
        assertEquals("San Francisco International Airport", text(R.id.fromSpinner));
        assertEquals("Montgomery St.", text(R.id.toSpinner));
        assertEquals("Antioch", text(results().getChildAt(0), R.id.originHeading));
    }

    @Test
    public void aTapOnTheFareSwitchesBetweenOneWayAndRoundTrip() {
        tripsTo("SFIA");
        activity.findViewById(R.id.fareText).performClick();
        // The first tap doubles the one-way fare, $5.04 to $10.08, and toasts which fare is shown.
        // A second tap goes back to one way.
        assertEquals("$10.08", text(R.id.fareText));
        assertEquals("Round Trip Fare", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fareText).performClick();
        assertEquals("$5.04", text(R.id.fareText));
        assertEquals("One Way Fare", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTimeDialogQueriesArrivalsAtTheChosenTimeAndCancelChangesNothing() {
        tripsTo("SFIA");
        AlertDialog dialog = chooseTime(0, 17, 7);
        // After idling, selection position 0 has disabled both the time and the date picker.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.findViewById(R.id.timePicker).isEnabled());
        assertFalse(dialog.findViewById(R.id.datePicker).isEnabled());
        ((Spinner) dialog.findViewById(R.id.departArriveSpinner)).setSelection(2);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2027, 2, 3);
        // Position 2, the time 17:07 and updateDate(2027, 2, 3) read back as Arrive around 5:07 PM
        // on Mar 3, because DatePicker counts months from 0.
        confirm(dialog);
        assertEquals("Arrive around 5:07 PM on Mar 3", text(R.id.timeSpinner));
        // The arrive-mode rows are listed by arrival time around 5:07: 4:56 first, then 5:11.
        assertEquals("4:56", text(results().getChildAt(0), R.id.destTime));
        assertEquals("5:11", text(results().getChildAt(1), R.id.destTime));

        // The reopened dialog shows the saved Arrive choice. Moving to position 0 and then
        // cancelling must leave the query and the shown rows untouched.
        View firstRow = results().getChildAt(0);
        AlertDialog reopened = openTimeDialog();
        Spinner spinner = (Spinner) reopened.findViewById(R.id.departArriveSpinner);
        assertEquals("Arrive around", spinner.getSelectedItem());
        spinner.setSelection(0);
        reopened.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(firstRow, results().getChildAt(0));
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // A refresh after the cancel still sends the saved arrive query, so the button text and
        // the first arrival time stay the same.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        waitForResults();
        assertEquals("Arrive around 5:07 PM on Mar 3", text(R.id.timeSpinner));
        assertEquals("4:56", text(results().getChildAt(0), R.id.destTime));
    }

    @Test
    public void theMenuRefreshesTheResultsAndOpensTheMap() {
        startAtMontgomery();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        View firstRow = results().getChildAt(0);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_refresh)));
        // A menu refresh clears the rows at once, unlike a resume, and then fills the list with
        // new row views.
        assertEquals(0, results().getChildCount());
        waitForResults();
        assertFalse(firstRow == results().getChildAt(0));

        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_map)));
        // The map item starts MapActivity. Building it from the captured intent shows a single
        // ImageView made from the system map drawable.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        ImageView picture = (ImageView) ((android.view.ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.bart_system_map, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
