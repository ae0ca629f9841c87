/*
 * Checks how MainTrainsActivity handles pause, stop and resume. In the first test, stopping while
 * the start's requests are blocked must discard their results, and a later start and resume must
 * load the lists again. In the second, a resume must refresh the departures without first clearing
 * the rows or showing the spinner.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LifecycleTest extends AppTestBase {

    @Test
    public void onStopCancelsTheRequestsStillRunningAndResumeLoadsTheListsAgain() throws Exception {
        // Holding the API's lock keeps the start's requests running until the activity stops.
        synchronized (BartNetworkAPI.class) {
            start();
            controller.pause().stop();
        }
        // Requests run one after another: this one runs once theirs have ended.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        // get waits for the marker task and throws TimeoutException after 10 s, failing the test
        // instead of hanging it.
        drained.get(10, TimeUnit.SECONDS);
        // Idling the main looper delivers anything the ended requests posted, so the checks below
        // see exactly what the cancellation left behind.
        shadowOf(Looper.getMainLooper()).idle();
        // The denial triggers the Montgomery fallback, which finds no station to choose while the
        // station list is missing.
        denyLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // The cancelled station list never arrived, so no origin could be picked.
        assertEquals(0, results().getChildCount());
        assertEquals("From", text(R.id.fromSpinner));

        // Start and resume load the station list and route colours again. The fallback origin then
        // appears, and the first trip row to SFIA gets its #ffff33 route colour instead of a
        // placeholder.
        controller.start().resume();
        waitForResults();
        assertEquals("Montgomery St.", text(R.id.fromSpinner));
        pick(R.id.toSpinner, "SFIA");
        waitForResults();
        assertEquals(Color.parseColor("#ffff33"), background(results().getChildAt(0), R.id.originPanelBg));
    }

    @Test
    public void onResumeRefreshesWithoutClearing() {
        startAtMontgomery();
        View firstRow = results().getChildAt(0);
        // Counts the results_updated events before the resume, so the final equality shows that
        // the resume's refresh logged none.
        long updatesBefore = analyticsEvents().stream().filter(event -> event.contains("results_updated")).count();
        controller.pause().resume();
        // Right after the resume, the old first row is still shown and no spinner appears. The
        // rows are replaced only when the refreshed results arrive.
        assertSame(firstRow, results().getChildAt(0));
        assertEquals(View.GONE, activity.findViewById(R.id.progressSpinner).getVisibility());
        waitFor(() -> results().getChildAt(0) != firstRow && results().getChildCount() > 0);
        assertEquals(updatesBefore, analyticsEvents().stream().filter(event -> event.contains("results_updated")).count());
    }
}
