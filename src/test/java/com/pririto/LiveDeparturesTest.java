/*
 * Checks the live departures view shown while the destination is Everywhere. The trip-only
 * controls (time, fare and reverse) are hidden. Departure rows are grouped under one header per
 * platform, and each row's text colour follows its route-coloured background. A second test picks
 * the Oakland airport station, for which one message replaces the estimates.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LiveDeparturesTest extends AppTestBase {

    @Test
    public void departuresAreGroupedByPlatformOneRowADestinationColouredByRoute() {
        startAtMontgomery();
        assertEquals("BART Live Departures", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.timeSpinner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fareText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.reverseButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toTextView).getVisibility());

        List<String> headers = new ArrayList<>();
        List<String> destinations = new ArrayList<>();
        // A child that holds a headerTitle view is a platform header, and any other child is a
        // departure row, so each child lands in one of the two lists.
        for (int i = 0; i < results().getChildCount(); i++) {
            View child = results().getChildAt(i);
            if (child.findViewById(R.id.headerTitle) != null) {
                headers.add(text(child, R.id.headerTitle));
                continue;
            }
            destinations.add(text(child, R.id.destinationName));
            // parseInt throws on non-numeric text, so this line checks that the next-train minutes
            // are a whole number.
            Integer.parseInt(text(child, R.id.nextTrainMinsText));
            assertTrue(text(child, R.id.moreTrainsText).matches("\\d+, \\d+ mins"));
            int color = ((ColorDrawable) child.getBackground()).getColor();
            // Expects dark grey text on the bright #ffff33 background and #F0F0F0 text on any
            // other colour, the same rule ParsersTest checks for BartUtils.getTextColor.
            int expectedText = color == Color.parseColor("#ffff33") ? Color.DKGRAY : Color.parseColor("#F0F0F0");
            assertEquals(expectedText, ((TextView) child.findViewById(R.id.destinationName)).getCurrentTextColor());
            assertEquals(expectedText, ((TextView) child.findViewById(R.id.nextTrainMinsText)).getCurrentTextColor());
        }
        assertEquals(List.of("Platform 1", "Platform 2"), headers);
        assertEquals(7, destinations.size());
        assertTrue(destinations.contains("Millbrae") && destinations.contains("Antioch"));
    }

    @Test
    public void theAirportHasNoEstimatesAndItsOwnMessage() {
        startAtMontgomery();
        pick(R.id.fromSpinner, "OAKL");
        // Waits until the first child is a plain TextView, which means the airport message has
        // replaced the departure rows.
        waitFor(() -> results().getChildAt(0) instanceof TextView);
        assertEquals(1, results().getChildCount());
        assertTrue(((TextView) results().getChildAt(0)).getText().toString()
                .startsWith("BART doesn't provide real time departure estimates from the Oakland"));
    }
}
