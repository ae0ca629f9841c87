/*
 * Reads one <station> element from a pull parser into a BartStation, whose name, abbreviation and
 * GTFS coordinates can then only be read through getters. toString returns the name, so a station
 * can be shown directly wherever its string form is used. parse walks the element's direct
 * children and reads the four known ones through BartParserUtils. It skips every other child
 * whole, so nested elements such as an address can't end the loop early.
 */
package com.pririto;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One BART station as the station list gives it. toString() is its name.
 */
public class BartStation {
    private String name;
    private String abbreviation;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Precondition: the parser sits on <station>, or require throws. A child missing from the XML
     * leaves its field null or 0.0, and a coordinate that is not a number makes parseDouble throw
     * NumberFormatException.
     */
    public static BartStation parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "station");
        BartStation station = new BartStation();
        // The first END_TAG met here is </station>, because readTagStringValue and skip each
        // consume a whole child and stop on that child's own end tag. The parser is therefore left
        // on </station>.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("name")) {
                station.name = BartParserUtils.readTagStringValue(parser, "name");
            } else if (name.equals("abbr")) {
                station.abbreviation = BartParserUtils.readTagStringValue(parser, "abbr");
            } else if (name.equals("gtfs_latitude")) {
                station.latitude = Double.parseDouble(BartParserUtils.readTagStringValue(parser, "gtfs_latitude"));
            } else if (name.equals("gtfs_longitude")) {
                station.longitude = Double.parseDouble(BartParserUtils.readTagStringValue(parser, "gtfs_longitude"));
            } else {
                BartParserUtils.skip(parser);
            }
        }
        return station;
    }
}
