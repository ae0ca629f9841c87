/*
 * Unit tests of the XML parse methods and the BartUtils helpers, each fed a small literal
 * document. The parser helper returns a pull parser already on the root's start tag, which is the
 * position each parse method requires. The cases pin down where each parser leaves the stream, how
 * missing, empty or non-numeric values are read, and how text colours and clock strings are
 * derived.
 */
package com.pririto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Color;
import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    static XmlPullParser parser(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // nextTag passes over the document start and any whitespace and stops on the root
        // element's START_TAG.
        parser.nextTag();
        return parser;
    }

    @Test
    public void skipConsumesNestedElementsAndEmptyElementsReadAsEmptyText() throws Exception {
        XmlPullParser parser = parser("<a><b><c>x</c><c/></b><d></d></a>");
        // This moves onto <b>. skip must consume both <c>x</c> and the empty <c/> and then stop on
        // </b>, not on an inner end tag.
        parser.nextTag();
        BartParserUtils.skip(parser);
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("b", parser.getName());
        // From </b>, nextTag reaches <d>. An element with no text reads as an empty string, not
        // null.
        parser.nextTag();
        assertEquals("", BartParserUtils.readTagStringValue(parser, "d"));
        // readTagStringValue left the parser on </d>, so nextTag lands on </a>. Calling skip on
        // anything other than a start tag throws IllegalStateException.
        parser.nextTag();
        assertThrows(IllegalStateException.class, () -> BartParserUtils.skip(parser));
    }

    @Test
    public void estimateMinutesCountLeavingArrivingAndNonNumbersAsZero() throws Exception {
        // Each pair holds the minutes text and the count expected for it. Leaving, arriving and
        // any other non-numeric text count as 0, and 12 parses as 12.
        String[][] cases = {{"Leaving", "0"}, {"arriving", "0"}, {"soon", "0"}, {"12", "12"}};
        for (String[] c : cases) {
            BartDepartureEstimate estimate = BartDepartureEstimate.parse(parser("<estimate><minutes>" + c[0]
                    + "</minutes><direction>North</direction><platform>2</platform><hexcolor>#ff0000</hexcolor></estimate>"));
            // The input text is the assertion message, so a failure names the case that failed.
            assertEquals(c[0], Integer.parseInt(c[1]), estimate.getMinutes());
            assertEquals("2", estimate.getPlatform());
            // The hexcolor #ff0000 becomes Color.RED, which shows the colour is kept as an ARGB
            // int.
            assertEquals(Color.RED, estimate.getColor());
        }
    }

    @Test
    public void etdTakesPlatformAndColourFromItsFirstEstimate() throws Exception {
        // The two estimates disagree on platform and colour, and the ETD reports the first
        // estimate's values: platform 1 and #0099cc.
        BartETD etd = BartETD.parse(parser("<etd><destination>Millbrae</destination><abbreviation>MLBR</abbreviation>"
                + "<estimate><minutes>3</minutes><platform>1</platform><hexcolor>#0099cc</hexcolor></estimate>"
                + "<estimate><minutes>9</minutes><platform>2</platform><hexcolor>#ff0000</hexcolor></estimate></etd>"));
        assertEquals("Millbrae", etd.getDestinationName());
        assertEquals(2, etd.getEstimates().size());
        assertEquals("1", etd.getPlatform());
        assertEquals(Color.parseColor("#0099cc"), etd.getColor());

        // With no estimate at all, the platform is null and the colour is -1.
        BartETD none = BartETD.parse(parser("<etd><destination>Antioch</destination></etd>"));
        assertNull(none.getPlatform());
        assertEquals(-1, none.getColor());
    }

    @Test
    public void legReadsItsAttributesAndTheRouteNumberOfItsLine() throws Exception {
        // The self-closing <leg/> carries all its data in attributes, and its line value ROUTE 7
        // yields route number 7.
        BartLeg leg = BartLeg.parse(parser("<leg order=\"1\" origin=\"MONT\" destination=\"WOAK\" origTimeMin=\"8:05 PM\""
                + " destTimeMin=\"8:12 PM\" line=\"ROUTE 7\" trainHeadStation=\"RICH\"/>"));
        assertEquals(7, leg.getRouteNum());
        assertEquals("MONT", leg.getOrigin());
        assertEquals("WOAK", leg.getDestination());
        assertEquals("8:05 PM", leg.getOrigTime());
        assertEquals("8:12 PM", leg.getDestTime());
        assertEquals("RICH", leg.getHeadStation());
    }

    @Test
    public void stationReadsNameAbbreviationAndPositionSkippingTheRest() throws Exception {
        // <address> and its nested <city> sit between the two coordinates and are skipped whole,
        // so the longitude after them is still read.
        BartStation station = BartStation.parse(parser("<station><name>Ashby</name><abbr>ASHB</abbr>"
                + "<gtfs_latitude>37.85</gtfs_latitude><address><city>Berkeley</city></address>"
                + "<gtfs_longitude>-122.27</gtfs_longitude></station>"));
        assertEquals("Ashby", station.getName());
        assertEquals("Ashby", station.toString());
        assertEquals("ASHB", station.getAbbreviation());
        assertEquals(37.85, station.getLatitude(), 1e-9);
        assertEquals(-122.27, station.getLongitude(), 1e-9);
    }

    @Test
    public void tripReadsTimesFareAndLegsAndEndsOnItsClosingTag() throws Exception {
        XmlPullParser parser = parser("<request><trip origin=\"OAKL\" destination=\"MONT\" fare=\"3.45\""
                + " origTimeMin=\"7:50 PM\" destTimeMin=\"8:26 PM\"><fares><fare amount=\"3.45\"/></fares>"
                + "<leg origin=\"OAKL\" destination=\"COLS\" line=\"ROUTE 20\"/>"
                + "<leg origin=\"COLS\" destination=\"MONT\" line=\"ROUTE 11\"/></trip><trip fare=\"1\"/></request>");
        // This moves from <request> onto the first <trip>. parse must skip <fares>, read both
        // legs, and end on that trip's </trip>.
        parser.nextTag();
        BartTrip trip = BartTrip.parse(parser);
        assertEquals(XmlPullParser.END_TAG, parser.getEventType());
        assertEquals("trip", parser.getName());
        assertEquals("7:50 PM", trip.getOriginTime());
        assertEquals("8:26 PM", trip.getDestTime());
        assertEquals(3.45, trip.getFare(), 1e-9);
        assertEquals(2, trip.getLegs().size());
        // The first leg's ROUTE 20 becomes 20 and the last leg ends at MONT, so the legs keep
        // document order.
        assertEquals(20, trip.getLegs().getFirst().getRouteNum());
        assertEquals("MONT", trip.getLegs().getLast().getDestination());
        // One nextTag from </trip> reaches the self-closing second trip, whose fare 1 reads as 1.0
        // even though it has no times or legs.
        parser.nextTag();
        assertEquals(1.0, BartTrip.parse(parser).getFare(), 1e-9);
    }

    @Test
    public void textIsDarkOnBrightColoursAndLightOnDarkOnesAndAmPmIsRemoved() {
        // The bright #ffff33 gets dark grey text, and the darker #0099cc gets #F0F0F0 text.
        assertEquals(Color.DKGRAY, BartUtils.getTextColor(Color.parseColor("#ffff33")));
        assertEquals(Color.parseColor("#F0F0F0"), BartUtils.getTextColor(Color.parseColor("#0099cc")));
        // removeAMPM drops a trailing AM or PM with or without a space and in either case, so
        // 11:30am becomes 11:30. It turns null into an empty string.
        assertEquals("8:05", BartUtils.removeAMPM("8:05 PM"));
        assertEquals("11:30", BartUtils.removeAMPM("11:30am"));
        assertEquals("", BartUtils.removeAMPM(null));
    }
}
