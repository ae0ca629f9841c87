/*
 * Groups departure estimates under one destination name, parsed from an etd element. Estimates are
 * appended in document order, and the platform and color getters report the values of the first
 * estimate.
 */
package com.pririto;

import java.io.IOException;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BartETD {
    private String destinationName;
    private LinkedList<BartDepartureEstimate> estimates;

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public BartETD() {
        super();
        // The list is created here, so add and both getters never meet a null list.
        estimates = new LinkedList<BartDepartureEstimate>();
    }

    public BartETD(String destinationName) {
        this();
        this.destinationName = destinationName;
    }

    public boolean add(BartDepartureEstimate object) {
        return estimates.add(object);
    }

    public String getDestinationName() {
        return destinationName;
    }

    public LinkedList<BartDepartureEstimate> getEstimates() {
        return estimates;
    }

    public static BartETD parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "etd");
        BartETD etd = new BartETD();
        // Destination and estimate children are read up to their own end tags and other children
        // are skipped, so the loop stops at the closing etd tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("destination")) {
                etd.setDestinationName(BartParserUtils.readTagStringValue(parser, "destination"));
            } else if (name.equals("estimate")) {
                etd.add(BartDepartureEstimate.parse(parser));
            } else {
                BartParserUtils.skip(parser);
            }
        }
        return etd;
    }

    public String getPlatform() {
        // Only the first estimate is consulted. With no estimates the result is null.
        if (estimates.size() > 0) {
            return estimates.get(0).getPlatform();
        } else {
            return null;
        }
    }

    public int getColor() {
        // An empty list gives -1 rather than a parsed color.
        if (estimates.size() > 0) {
            return estimates.get(0).getColor();
        } else {
            return -1;
        }
    }
}
