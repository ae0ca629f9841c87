/*
 * Holds one leg of a trip, built entirely from the attributes of a leg element. parse copies the
 * recognised attributes into the fields through the setters, ignores the rest, and then expects
 * the element to close at once.
 */
package com.pririto;

import java.io.IOException;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BartLeg {

    private String origin;
    private String destination;
    private String origTime;
    private String destTime;
    private String headStation;
    private int routeNum;

    public String getHeadStation() {
        return headStation;
    }

    public void setHeadStation(String headStation) {
        this.headStation = headStation;
    }

    public int getRouteNum() {
        return routeNum;
    }

    public void setRouteNum(int routeNum) {
        this.routeNum = routeNum;
    }

    public BartLeg() {

    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getOrigTime() {
        return origTime;
    }

    public void setOrigTime(String origTime) {
        this.origTime = origTime;
    }

    public String getDestTime() {
        return destTime;
    }

    public void setDestTime(String destTime) {
        this.destTime = destTime;
    }

    public static BartLeg parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "leg");
        BartLeg leg = new BartLeg();
        // Attributes may come in any order. A missing attribute leaves its field null, or 0 for
        // routeNum.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attributeName = parser.getAttributeName(i);
            if (attributeName.equals("origin")) {
                leg.setOrigin(parser.getAttributeValue(i));
            } else if (attributeName.equals("destination")) {
                leg.setDestination(parser.getAttributeValue(i));
            } else if (attributeName.equals("origTimeMin")) {
                leg.setOrigTime(parser.getAttributeValue(i));
            } else if (attributeName.equals("destTimeMin")) {
                leg.setDestTime(parser.getAttributeValue(i));
            } else if (attributeName.equals("line")) {
                String line = parser.getAttributeValue(i);
                // The value is split on whitespace and the second token is parsed as the route
                // number, so "ROUTE 7" gives 7. The value must hold at least two tokens.
                StringTokenizer tokens = new StringTokenizer(line);
                tokens.nextToken();
                leg.setRouteNum(Integer.parseInt(tokens.nextToken()));
            } else if (attributeName.equals("trainHeadStation")) {
                leg.setHeadStation(parser.getAttributeValue(i));
            }
        }
        // nextTag passes over whitespace only, so the leg element must have no child elements or
        // text. Afterwards the parser sits on the closing leg tag, which is where a caller's child
        // loop expects it.
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, null, "leg");
        return leg;
    }

}
