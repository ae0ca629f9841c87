/*
 * Holds one predicted departure (minutes until it leaves, a color and a platform) and builds it
 * from an estimate element of the XML feed. The static parse walks the element's children, reads
 * minutes, hexcolor and platform through the shared tag-reading helpers, and skips any other
 * child.
 */
package com.pririto;

import android.graphics.Color;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BartDepartureEstimate {
    private int minutes;
    private int color;
    private String platform;

    public int getMinutes() {
        return minutes;
    }

    public int getColor() {
        return color;
    }

    public String getPlatform() {
        return platform;
    }

    public BartDepartureEstimate(int minutes, String color, String platform) {
        super();
        this.minutes = minutes;
        // Color.parseColor turns a string such as "#FF0000" into a packed ARGB int, which is the
        // form getColor returns.
        this.color = Color.parseColor(color);
        this.platform = platform;
    }

    public BartDepartureEstimate() {

    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setColor(String color) {
        this.color = Color.parseColor(color);
    }

    public static BartDepartureEstimate parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "estimate");
        BartDepartureEstimate estimate = new BartDepartureEstimate();
        // Each child handler leaves the parser on that child's end tag, so the next END_TAG seen
        // here is the closing estimate tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("minutes")) {
                String minutes =
                    BartParserUtils.readTagStringValue(parser, "minutes");
                // These words mean the train is already there, so they count as 0 minutes. A
                // number such as "7" becomes 7, and any other unparseable text also falls back to
                // 0.
                if (minutes.equalsIgnoreCase("Leaving") || minutes.equalsIgnoreCase("Arriving")) {
                    estimate.setMinutes(0);
                } else {
                    try {
                        estimate.setMinutes(Integer.parseInt(minutes));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        estimate.setMinutes(0);
                    }
                }
            } else if (name.equals("hexcolor")) {
                estimate.setColor(BartParserUtils.readTagStringValue(parser, "hexcolor"));
            } else if (name.equals("platform")) {
                estimate.setPlatform(BartParserUtils.readTagStringValue(parser, "platform"));
            } else {
                // Skipping the whole unknown child, nested tags included, keeps the loop in step
                // with the estimate element's depth.
                BartParserUtils.skip(parser);
            }
        }
        return estimate;
    }
}
