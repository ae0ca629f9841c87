/*
 * Display helpers that choose readable text colors and strip am/pm markers.
 */
package com.pririto;

import android.graphics.Color;

public class BartUtils {

    public static int getTextColor(int color) {
        // Weighted luminance: yellow #FFFF00 gives darkness 0.114, below 0.32, so the text is dark
        // gray.
        double darkness = 1
            - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness < 0.32) {
            return Color.DKGRAY; // It's a bright color
        } else {
            return Color.parseColor("#F0F0F0"); // It's a dark color
        }
    }

    public static String removeAMPM(String time) {
        if (time != null) {
            // " am" is tried before "am", so "5:32 PM" becomes "5:32".
            return time.replaceAll(" am| AM|am|AM| pm| PM|pm|PM", "");
        } else {
            return "";
        }
    }
}
