package com.pririto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bartapi.BartApiStub;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the manifest does, against the BART API stand-in of stubs/, which is started
 * once and named by the bart.api.url setting before the app first reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static BartApiStub api;

    static {
        try {
            api = BartApiStub.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("bart.api.url", api.baseUrl());
    }

    ActivityController<MainTrainsActivity> controller;
    MainTrainsActivity activity;

    MainTrainsActivity start() {
        controller = Robolectric.buildActivity(MainTrainsActivity.class).setup();
        return activity = controller.get();
    }

    /** Starts the app and denies the location permission: the fallback location picks MONT. */
    MainTrainsActivity startAtMontgomery() {
        start();
        denyLocation();
        waitForResults();
        return activity;
    }

    void denyLocation() {
        activity.onRequestPermissionsResult(MainTrainsActivity.LOCATION_PERMISSION_REQUEST_CODE,
                new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
    }

    /** Opens a picker with its button and clicks the station with the given tag. */
    void pick(int spinnerId, String tag) {
        activity.findViewById(spinnerId).performClick();
        StationSelectorPopupWindow popup =
                (StationSelectorPopupWindow) shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewWithTag(tag).performClick();
    }

    LinearLayout results() {
        return activity.findViewById(R.id.resultsContainer);
    }

    void waitForResults() {
        waitFor(() -> results().getChildCount() > 0
                && activity.findViewById(R.id.progressSpinner).getVisibility() == View.GONE);
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int background(View row, int id) {
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    static List<String> analyticsEvents() {
        return ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
