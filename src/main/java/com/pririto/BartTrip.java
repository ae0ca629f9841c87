/*
 * Builds a BartTrip from one <trip> element. Origin time, destination time and fare come from the
 * element's attributes. Each <leg> child becomes a BartLeg, appended to legs in document order,
 * and other children such as <fares> are skipped whole. The getters hand out the fields as read,
 * including the legs list itself.
 */
package com.pririto;

import java.io.IOException;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One scheduled trip: times and fare from the attributes of <trip>, legs from its <leg> children.
 */
public class BartTrip {
    private String originTime;
    private String destTime;
    private double fare;
    private LinkedList<BartLeg> legs = new LinkedList<BartLeg>();

    public String getOriginTime() {
        return originTime;
    }

    public String getDestTime() {
        return destTime;
    }

    public double getFare() {
        return fare;
    }

    public LinkedList<BartLeg> getLegs() {
        return legs;
    }

    /**
     * Leaves the parser on </trip>.
     */
    public static BartTrip parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "trip");
        BartTrip trip = new BartTrip();
        // Attributes are read while the parser is still on the start tag, before next() moves past
        // it. A missing fare attribute passes null to parseDouble, which then throws.
        trip.originTime = parser.getAttributeValue(null, "origTimeMin");
        trip.destTime = parser.getAttributeValue(null, "destTimeMin");
        trip.fare = Double.parseDouble(parser.getAttributeValue(null, "fare"));
        // Each child is consumed whole, so the first END_TAG met is </trip>. One nextTag then
        // reaches a following sibling trip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("leg")) {
                trip.legs.add(BartLeg.parse(parser));
            } else {
                BartParserUtils.skip(parser);
            }
        }
        return trip;
    }
}
