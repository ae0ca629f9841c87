/*
 * Tests origin selection from the device location. With the permission granted, the last known fix
 * and then each new GPS fix move the origin to the nearest station, until the user picks one.
 * Leaving before a fix removes the update listener. A denial, or a rationale that is due, falls
 * back to Montgomery. grantLocation must run before start, so the permission is already held when
 * the activity checks it.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class LocationTest extends AppTestBase {

    /**
     * Grants the permission on the application's shadow and returns the location manager whose
     * shadow the tests feed fixes into.
     */
    private LocationManager grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Waits until the From button shows the given name, then waits for the results that this
     * origin triggers.
     */
    private void waitForOrigin(String name) {
        waitFor(() -> text(R.id.fromSpinner).equals(name));
        waitForResults();
    }

    @Test
    public void grantedTheLastFixThenTheFirstGpsFixPickTheNearestStation() {
        LocationManager manager = grantLocation();
        ShadowLocationManager locations = shadowOf(manager);
        // The last fix is stored for the provider that getBestProvider picks for an empty
        // Criteria. This point lies nearest Ashby.
        locations.setLastKnownLocation(manager.getBestProvider(new Criteria(), false), at(37.8530, -122.2700));
        start();
        waitForOrigin("Ashby");
        assertEquals("Everywhere", text(R.id.toSpinner));

        // A later fix near the airport moves the origin again, because the user has not picked a
        // station yet.
        locations.simulateLocation(at(37.6160, -122.3920));
        waitForOrigin("San Francisco International Airport");
    }

    @Test
    public void aUsersOwnPickIsNeverOverriddenByALaterFix() {
        ShadowLocationManager locations = shadowOf(grantLocation());
        start();
        // With no fix available, the origin still becomes Montgomery.
        waitForOrigin("Montgomery St.");
        pick(R.id.fromSpinner, "24TH");
        waitForOrigin("24th St. Mission");

        // This Ashby fix arrives after the user's pick. Idling delivers it, and the user's choice
        // must survive it.
        locations.simulateLocation(at(37.8530, -122.2700));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("24th St. Mission", text(R.id.fromSpinner));
    }

    @Test
    public void leavingBeforeTheFirstGpsFixStopsListening() {
        ShadowLocationManager locations = shadowOf(grantLocation());
        start();
        // Starting with the permission registers exactly one update listener, and destroying the
        // activity before any fix must remove it.
        assertEquals(1, locations.getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        assertEquals(0, locations.getLocationUpdateListeners().size());
    }

    @Test
    public void deniedShowsTheToastAndTheFallbackPicksMontgomery() {
        startAtMontgomery();
        assertEquals("Montgomery St.", text(R.id.fromSpinner));
        assertEquals("Everywhere", text(R.id.toSpinner));
        assertEquals("To enable BART app to automatically determine the closest BART station, allow the "
                + "Location permissions in system settings.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDueRationaleUsesTheFallbackWithoutAsking() {
        // With a rationale due, the activity does not ask for the permission at all, so
        // getLastRequestedPermission stays null and the fallback picks Montgomery.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        start();
        waitForOrigin("Montgomery St.");
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
