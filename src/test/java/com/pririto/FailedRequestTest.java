package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import bartapi.BartApiStub;

import java.net.URI;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class FailedRequestTest extends AppTestBase {

    @Test
    public void aFailedRequestToastsHidesTheSpinnerAndSendsAnEvent() throws Exception {
        startAtMontgomery();
        api.stop();
        try {
            activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
            // The spinner is already visible right after the refresh is issued, before the request
            // has had time to fail.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progressSpinner).getVisibility());
            waitFor(() -> "Unable to retrieve live departures".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, activity.findViewById(R.id.progressSpinner).getVisibility());
            assertTrue(analyticsEvents().stream().anyMatch(event -> event.startsWith("failed_request / etdRequest / ")));
        } finally {
            api = BartApiStub.start(URI.create(api.baseUrl()).getPort());
        }
    }
}
